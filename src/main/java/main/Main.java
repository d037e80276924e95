package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CameraScreen;

public class Main extends MIDlet {
    private boolean started;

    public void startApp () {
        // startApp runs again when the MIDlet resumes: the camera screen is still there
        if (this.started) {
            return;
        }
        this.started = true;
        SplashCanvas splash = new SplashCanvas();
        Display.getDisplay(this).setCurrent(splash);
        // run() is called on this thread, so startApp waits out the splash's three 100 ms steps
        // before CameraScreen takes over.
        splash.run();
    new CameraScreen(this, Display.getDisplay(this));
  }

    public void pauseApp() {
  }

    public void destroyApp(boolean unconditional) {
  }

}

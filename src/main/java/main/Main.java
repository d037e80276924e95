package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CameraScreen;

public class Main extends MIDlet {
    public void startApp () {
        SplashCanvas splash = new SplashCanvas();
        Display.getDisplay(this).setCurrent(splash);
        splash.run();
    new CameraScreen(this, Display.getDisplay(this));
  }

    public void pauseApp() {
  }

    public void destroyApp(boolean unconditional) {
  }

}

// Stand-in for MMAPI's VideoControl, which MicroEmulator's media subset lacks: only the members
// FotoIT! calls. The stand-in camera, javax.microedition.media.Camera, implements it.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height);

    void setVisible(boolean visible);
}

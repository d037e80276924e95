// Stand-in for MMAPI's VideoControl, which MicroEmulator's media subset lacks: only the members
// FotoIT! uses. The stand-in camera, javax.microedition.media.Camera, implements it.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height);

    void setVisible(boolean visible);
}

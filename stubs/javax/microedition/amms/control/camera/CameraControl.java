// Stand-in for JSR-234's CameraControl (the phone's camera API, which no registry serves):
// only the members FotoIT! calls. The stand-in camera, javax.microedition.media.Camera, implements it.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface CameraControl extends Control {
    int[] getSupportedStillResolutions();

    void setStillResolution(int index);

    void enableShutterFeedback(boolean enable);
}

// Stand-in for JSR-234's ZoomControl (the phone's camera API, which no registry serves):
// only the members FotoIT! uses. The stand-in camera, javax.microedition.media.Camera, implements it.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface ZoomControl extends Control {
    int NEXT = -1001;

    int PREVIOUS = -1002;

    int setDigitalZoom(int level);
}

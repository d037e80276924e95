// Stand-in for JSR-234's SnapshotControl (the phone's camera API, which no registry serves):
// only the members FotoIT! calls. The stand-in camera, javax.microedition.media.Camera, implements it.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface SnapshotControl extends Control {
    void setDirectory(String directory);

    void setFilePrefix(String prefix);

    void setFileSuffix(String suffix);

    void start(int count);
}

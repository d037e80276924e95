// Stand-in for the phone's javax.microedition.media.Manager: MicroEmulator's own returns null for
// every locator. It comes before MicroEmulator's jar on the classpath and opens the stand-in camera.
package javax.microedition.media;

public final class Manager {
    public static Player createPlayer(String locator) throws MediaException {
        // A null locator throws NullPointerException here, unlike MMAPI's
        // IllegalArgumentException.
        if (!locator.equals("capture://video")) {
            throw new MediaException("no player for " + locator);
        }
        return new Camera();
    }
}

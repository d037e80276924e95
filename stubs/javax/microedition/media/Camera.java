// Stand-in for the phone's camera, a device MicroEmulator lacks: the capture://video Player and its
// CameraControl, SnapshotControl, ZoomControl and VideoControl in one. It takes pictures of a plain
// drawn scene at the zoom's magnification and writes them as JPEG to the memory card through JSR-75;
// it shows no live picture, so the VideoControl calls only keep their values.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VideoControl;

final class Camera implements Player, CameraControl, SnapshotControl, ZoomControl, VideoControl {
    private static final int[] STILL_RESOLUTIONS = {160, 120, 320, 240, 640, 480};
    private static final int MIN_ZOOM = 100;
    private static final int MAX_ZOOM = 400;
    private static final int ZOOM_STEP = 100;

    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private int state = UNREALIZED;
    private int width = STILL_RESOLUTIONS[0];
    private int height = STILL_RESOLUTIONS[1];
    private int zoom = MIN_ZOOM;
    private String directory = "";
    private String prefix = "";
    private String suffix = "";
    private int displayX;
    private int displayY;
    private int displayWidth;
    private int displayHeight;
    private boolean visible;

    // Player

    public void realize() {
        // State changes are set here whatever the current state, unlike MMAPI, which ignores
        // realize on a realized, prefetched or started player and throws IllegalStateException
        // once the player is closed.
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/jpeg";
    }

    /**
     * The count is ignored in this stub, unlike MMAPI, which throws IllegalArgumentException for a
     * count of zero.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        try {
            // Only a fully qualified name matches in this stub, so a bare "VideoControl" gives
            // null, unlike MMAPI, which assumes the javax.microedition.media.control package for a
            // name without one.
            return Class.forName(name).isInstance(this) ? this : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // CameraControl: resolutions are width, height pairs

    public int[] getSupportedStillResolutions() {
        return STILL_RESOLUTIONS.clone();
    }

    public void setStillResolution(int index) {
        width = STILL_RESOLUTIONS[2 * index];
        height = STILL_RESOLUTIONS[2 * index + 1];
    }

    public void enableShutterFeedback(boolean enable) {
    }

    // ZoomControl: 100 is no magnification

    public int setDigitalZoom(int level) {
        if (level == NEXT) {
            level = zoom + ZOOM_STEP;
        } else if (level == PREVIOUS) {
            level = zoom - ZOOM_STEP;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        return zoom;
    }

    // SnapshotControl

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFilePrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setFileSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void start(final int count) {
        new Thread() {
            public void run() {
                shoot(count);
            }
        }.start();
    }

    private synchronized void shoot(int count) {
        String event = "SHOOTING_STOPPED";
        Object data = null;
        try {
            for (int i = 0; i < count; i++) {
                data = save(takePicture());
            }
        } catch (IOException e) {
            event = "STORAGE_ERROR";
            data = e.getMessage();
        }
        for (PlayerListener listener : new Vector<PlayerListener>(listeners)) {
            listener.playerUpdate(this, event, data);
        }
    }

    private BufferedImage takePicture() {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        double magnification = zoom / 100.0;
        g.translate(width / 2, height / 2);
        g.scale(magnification, magnification);
        g.translate(-width / 2, -height / 2);
        g.setColor(new Color(0x87CEEB));
        g.fillRect(0, 0, width, height / 2);
        g.setColor(new Color(0x3C8C3C));
        g.fillRect(0, height / 2, width, height - height / 2);
        g.setColor(Color.YELLOW);
        g.fillOval(width / 8, height / 8, width / 5, width / 5);
        g.dispose();
        return picture;
    }

    // the next free name in the directory: prefix, number, suffix
    private String save(BufferedImage picture) throws IOException {
        FileConnection file;
        String name;
        int number = 0;
        while (true) {
            name = prefix + String.format("%04d", ++number) + suffix;
            file = (FileConnection) Connector.open("file://" + directory + "/" + name);
            if (!file.exists()) {
                break;
            }
            file.close();
        }
        try {
            file.create();
            OutputStream out = file.openOutputStream();
            ImageIO.write(picture, "jpeg", out);
            out.close();
        } finally {
            file.close();
        }
        return name;
    }

    // VideoControl

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        displayX = x;
        displayY = y;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

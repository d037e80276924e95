/*
 * Builds a settings form for still resolution, start delay and save folder, and opens the camera
 * as a player whose live video is drawn onto a PreviewCanvas. Choosing OK creates the folder if it
 * is missing, applies the folder, delay and resolution to the snapshot and camera controls, and
 * shows the preview. startCapture begins a burst on the snapshot control. When the player reports
 * SHOOTING_STOPPED, playerUpdate adds that burst to shotsTaken and repaints the preview. The
 * package-visible fields hold shared state that PreviewCanvas and IntervalTask read or change.
 */
package unnamed;

import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import main.Main;

public final class CameraScreen implements CommandListener, PlayerListener {
        Form form = new Form(null);
        private TextField folderField;
        private ChoiceGroup resolutionGroup;
        private ChoiceGroup delayGroup;
        private Command exitCommand;
        private Command okCommand;
        /**
         * Start delays in milliseconds, indexed by the delay choice's selected position, so the
         * entries must keep the order of the three choices.
         */
        private int[] delayValues;
        long intervalMs;
        long shotsTaken;
        private String folderName;
        int delayMs;
        private int pendingShots;
        private Main midlet;
        private Player player;
        private CameraControl cameraControl;
        ZoomControl zoomControl;
        private SnapshotControl snapshotControl;
        VideoControl videoControl;
        Display display;
        PreviewCanvas previewCanvas;
        private int[] resolutions;

        public CameraScreen(Main midlet, Display display) {
            this.folderField = new TextField("Папка для сохранения", "e:/picture/FotoIT!", 100, TextField.ANY);
            this.resolutionGroup = new ChoiceGroup("Разрешение снимков", Choice.EXCLUSIVE);
            this.delayGroup = new ChoiceGroup("Задержка перед съёмкой", Choice.EXCLUSIVE);
            this.exitCommand = new Command("Выход", Command.EXIT, 2);
            this.okCommand = new Command("OK", Command.OK, 1);
            this.delayValues = new int[]{0, 2000, 10000};
            // 300000 ms is five minutes, which matches the initial interval label painted on the
            // preview.
            this.intervalMs = 300000L;
            this.shotsTaken = 0L;
            this.folderName = "";
            this.display = display;
            this.form.append(this.resolutionGroup);
            this.delayGroup.append("0 сек", null);
            this.delayGroup.append("2 сек", null);
            this.delayGroup.append("10 сек", null);
            this.form.append(this.delayGroup);
            this.delayGroup.setSelectedIndex(1, true);
            this.form.append(this.folderField);
            this.form.addCommand(this.okCommand);
            this.form.addCommand(this.exitCommand);
            this.form.setCommandListener(this);

            try {
                this.player = Manager.createPlayer("capture://video");
                this.player.realize();
                this.player.addPlayerListener(this);
                this.cameraControl = (CameraControl)this.player.getControl("javax.microedition.amms.control.camera.CameraControl");
                this.zoomControl = (ZoomControl)this.player.getControl("javax.microedition.amms.control.camera.ZoomControl");
                this.snapshotControl = (SnapshotControl)this.player.getControl("javax.microedition.amms.control.camera.SnapshotControl");
                this.snapshotControl.setFilePrefix("PICT");
                this.snapshotControl.setFileSuffix(".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The canvas has to exist before initDisplayMode, which binds the direct video to
                // it.
                this.previewCanvas = new PreviewCanvas(this);
                this.videoControl = (VideoControl)this.player.getControl("javax.microedition.media.control.VideoControl");
                this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.previewCanvas);
                // The video starts 15 pixels down and is 15 pixels shorter, which leaves the top
                // strip free for the status bar that PreviewCanvas paints.
                this.videoControl.setDisplayLocation(0, 15);
                this.videoControl.setDisplaySize(this.previewCanvas.getWidth(), this.previewCanvas.getHeight() - 15);
                this.videoControl.setVisible(true);
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.display.setCurrent(this.form);
            this.midlet = midlet;
            // The resolutions come as a flat array of width and height pairs. Choice i therefore
            // matches pair i, and that index is later passed to setStillResolution.
            this.resolutions = this.cameraControl.getSupportedStillResolutions();

            // pairs of width, height
            for(int i = 0; i < this.resolutions.length; i += 2) {
                this.resolutionGroup.append("" + this.resolutions[i] + "x" + this.resolutions[i + 1], null);
            }

            // Selects the last pair. With four pairs the array holds 8 ints, and 8/2-1 = 3.
            this.resolutionGroup.setSelectedIndex(this.resolutions.length / 2 - 1, true);
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command == this.exitCommand) {
                this.midlet.notifyDestroyed();
            } else if (command == this.okCommand) {
                try {
                    this.folderName = this.folderField.getString();
                    FileConnection connection = (FileConnection)Connector.open("file:///" + this.folderName);
                    if (!connection.exists()) {
                        connection.mkdir();
                    }

                    // The connection is used only to check for and create the folder, so it is
                    // closed before the snapshot control is pointed at that folder.
                    connection.close();
                    this.snapshotControl.setDirectory("/" + this.folderName);
                    // Choice position 1, the preselected one, gives a 2000 ms delay.
                    this.delayMs = this.delayValues[this.delayGroup.getSelectedIndex()];
                    this.cameraControl.enableShutterFeedback(false);
                    this.cameraControl.setStillResolution(this.resolutionGroup.getSelectedIndex());
                    this.display.setCurrent(this.previewCanvas);
                    this.previewCanvas.repaint();
                } catch (Exception e) {
                    // Any failure above, such as a folder that cannot be created, is printed and
                    // leaves the form on screen.
                    e.printStackTrace();
                }
            }

        }

        /**
         * Stores the burst size so that playerUpdate can add it to the count once the snapshot
         * control reports the burst as finished.
         */
        public final void startCapture(int shots) {
            this.pendingShots = shots;
            this.snapshotControl.start(shots);
        }

        public final void playerUpdate(Player player, String event, Object eventData) {
            // Only the end-of-burst event changes the count. Every other player event is ignored.
            if (event.equals("SHOOTING_STOPPED")) {
                this.shotsTaken += this.pendingShots;

                this.previewCanvas.repaint();
            }
        }
    }

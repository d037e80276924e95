/*
 * Starts the MIDlet main.Main once in MicroEmulator's headless mode, with its memory card under a
 * fresh temporary home directory, and checks the camera app through what it shows: the settings
 * form, the preview canvas and the CameraScreen found as the form's command listener. Each test
 * brings the app to the state it needs with ok, which goes back to the form with the pound key
 * when the canvas shows, then sends key and command events and waits for their effects with sync.
 * Pictures are counted through shotsTaken and checked as files in FOLDER, so pictures from earlier
 * tests stay there, and tests that change intervalMs set it back to 300000.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.Main;

// The MIDlet runs once, headless in MicroEmulator, and is driven by keys and commands as on the phone.
// Tests run in name order: the last one exits the MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FotoITTest {
    /**
     * The form's default folder, as a1 checks; as a card path it names the folder the pictures
     * tests read.
     */
    private static final String FOLDER = "e:/picture/FotoIT!";
    /**
     * The root of MicroEmulator's file system under the temporary home: new File(card, "e:/...")
     * is where the MIDlet's e:/... paths end up.
     */
    private static File card;
    /**
     * Shared by every test; they read and even set its fields (intervalMs) directly, so one test's
     * changes reach the next.
     */
    private static CameraScreen screen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // user.home must be set before Headless.main, so that the emulator's file system lies in
        // this temporary directory, and e:/picture exists before start so that the default folder
        // and a2's e:/picture/made have a parent.
        File home = Files.createTempDirectory("fotoit").toFile();
        card = new File(home, ".microemulator/filesystem");
        assertTrue(new File(card, "e:/picture").mkdirs());
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "main.Main"});
        waitFor(() -> display().getCurrent() instanceof Form);
        // getCommandListener is reached through Displayable by reflection in call.
        screen = (CameraScreen) call(display().getCurrent(), "getCommandListener");
    }

    @Test
    public void a1StartShowsTheSettingsFormWithTheCamerasChoices() throws Exception {
        assertSame(screen.form, display().getCurrent());
        ChoiceGroup resolutions = (ChoiceGroup) screen.form.get(0);
        assertEquals(Arrays.asList("160x120", "320x240", "640x480"), strings(resolutions));
        // Index 2 is 640x480, the largest, chosen at start.
        assertEquals(2, resolutions.getSelectedIndex());
        ChoiceGroup delays = (ChoiceGroup) screen.form.get(1);
        assertEquals(Arrays.asList("0 сек", "2 сек", "10 сек"), strings(delays));
        assertEquals(1, delays.getSelectedIndex());
        assertEquals(FOLDER, ((TextField) screen.form.get(2)).getString());
        // Pausing and starting again must not replace the form; sync lets whatever startApp queued
        // run first.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp(); // resumed, as after a call
        sync();
        assertSame(screen.form, display().getCurrent());
    }

    @Test
    public void a2OkMakesTheFolderAndShowsTheViewfinder() throws Exception {
        ok(0, 2, "e:/picture/made");
        assertTrue(new File(card, "e:/picture/made").isDirectory());
        assertSame(screen.previewCanvas, display().getCurrent());
        // Delay index 2, "10 сек", gives 10000 ms.
        assertEquals(10000, screen.delayMs);
    }

    @Test
    public void a3FolderThatCannotBeMadeKeepsTheForm() throws Exception {
        ok(0, 0, "nocard:/picture");
        assertSame(screen.form, display().getCurrent());
        // Nothing named nocard: is made on the card either.
        assertFalse(new File(card, "nocard:").exists());
    }

    @Test
    public void b1BurstTakesAsManyPicturesAsTheKeyAtTheChosenResolution() throws Exception {
        ok(1, 0, FOLDER);
        long before = screen.shotsTaken;
        press(Canvas.KEY_NUM3);
        waitFor(() -> screen.shotsTaken == before + 3);
        // Numbering starts at 0001 because the a tests used other folders, so FOLDER was empty.
        assertEquals(Arrays.asList("PICT0001.jpg", "PICT0002.jpg", "PICT0003.jpg"), pictures());
        BufferedImage picture = ImageIO.read(new File(card, FOLDER + "/PICT0003.jpg"));
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
    }

    @Test
    public void b2CentreKeyShootsEachIntervalUntilTheCameraKeyStopsIt() throws Exception {
        ok(0, 0, FOLDER);
        screen.intervalMs = 200; // the keys stop at 10 s: a shorter interval keeps the test short
        long before = screen.shotsTaken;
        // Starts the interval timer; at 200 ms at least two shots follow within waitFor's 5 s.
        press(-5);
        assertTrue(screen.previewCanvas.timerRunning);
        waitFor(() -> screen.shotsTaken >= before + 2);
        press(-24);
        assertFalse(screen.previewCanvas.timerRunning);
        // Lets a shot already under way finish before the count is read; the next 600 ms, three
        // intervals, must then add none.
        Thread.sleep(300);
        long stopped = screen.shotsTaken;
        Thread.sleep(600);
        assertEquals(stopped, screen.shotsTaken);
        // 300000 ms, five minutes, is the value c1 steps from.
        screen.intervalMs = 300000;
    }

    @Test
    public void c1RightAndLeftChangeTheIntervalByMinutes() throws Exception {
        // From 300000, -4 adds one minute and a held -4 does the same, then -3 pressed and held
        // takes both minutes off again.
        press(-4);
        assertInterval(360000, "6 мин");
        hold(-4);
        assertInterval(420000, "7 мин");
        press(-3);
        hold(-3);
        assertInterval(300000, "5 мин");
    }

    @Test
    public void c2IntervalStepsBy2SecondsBelowAMinuteAndStopsAt10Seconds() throws Exception {
        // The same steps are checked once with presses and once with held keys.
        for (boolean held : new boolean[] {false, true}) {
            screen.intervalMs = 120000;
            key(-3, held);
            assertInterval(60000, "1 мин");
            key(-3, held);
            assertInterval(58000, "58 сек");
            key(-4, held);
            // At 60000 the label keeps seconds when reached from below, yet the next step up is a
            // whole minute: 60000 becomes 120000, "2 мин".
            assertInterval(60000, "60 сек");
            key(-4, held);
            assertInterval(120000, "2 мин");
            screen.intervalMs = 12000;
            key(-3, held);
            // 12000 less 2000 is 10000, the floor, so the second step leaves it there.
            assertInterval(10000, "10 сек");
            key(-3, held);
            assertInterval(10000, "10 сек");
        }
        screen.intervalMs = 300000;
    }

    @Test
    public void d1ZoomInChangesThePictureAndZoomOutRestoresIt() throws Exception {
        ok(2, 0, FOLDER);
        byte[] plain = takePicture();
        press(-1);
        byte[] zoomed = takePicture();
        assertFalse(Arrays.equals(plain, zoomed));
        press(-36);
        // Byte equality works because the scene is drawn the same way each time, so equal zoom
        // gives equal JPEG files.
        assertArrayEquals(plain, takePicture());
        hold(-37);
        assertArrayEquals(zoomed, takePicture());
        hold(-2);
        assertArrayEquals(plain, takePicture());
    }

    @Test
    public void e1StarShowsTheHelpAndAnyKeyHidesItOnly() throws Exception {
        ok(0, 0, FOLDER);
        int white = 0xFFFFFF;
        press(Canvas.KEY_STAR);
        assertEquals(white, helpLinePixel());
        press(-4);
        // The key only hides the help: the interval stays at 300000.
        assertNotEquals(white, helpLinePixel());
        assertEquals(300000, screen.intervalMs);
    }

    @Test
    public void f1PoundShowsTheSettingsAgain() throws Exception {
        ok(0, 0, FOLDER);
        press(Canvas.KEY_POUND);
        assertSame(screen.form, display().getCurrent());
    }

    @Test
    public void z9ExitEndsTheMidlet() throws Exception {
        display().commandAction(command("Выход"), screen.form);
        // Last by name order, since the MIDlet cannot be started again here.
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // waits until the MIDlet's event queue has handled what was put in it before, twice over so that
    // what the handlers put in it in turn (a new screen) is handled too
    private static void sync() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // callSerially runs the latch after every event queued before it.
            display().getDisplay().callSerially(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 100 times 50 ms, 5 s; the last check turns a timeout into a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void press(int keyCode) throws InterruptedException {
        key(keyCode, false);
    }

    private static void hold(int keyCode) throws InterruptedException {
        key(keyCode, true);
    }

    private static void key(int keyCode, boolean held) throws InterruptedException {
        if (held) {
            // keyRepeated stands for a held key, keyPressed for one press.
            display().keyRepeated(keyCode);
        } else {
            display().keyPressed(keyCode);
        }
        sync();
    }

    // chooses the settings on the form's own items, then OK
    private static void ok(int resolution, int delay, String folder) throws Exception {
        // The form is shown again only through the pound key when the canvas is current.
        if (display().getCurrent() != screen.form) {
            press(Canvas.KEY_POUND);
        }
        ((ChoiceGroup) screen.form.get(0)).setSelectedIndex(resolution, true);
        ((ChoiceGroup) screen.form.get(1)).setSelectedIndex(delay, true);
        ((TextField) screen.form.get(2)).setString(folder);
        // Sent as the form's command; sync then lets the screen that the handler sets be shown.
        display().commandAction(command("OK"), screen.form);
        sync();
    }

    private static Command command(String label) throws Exception {
        // getCommands is also reached by reflection; labels are matched exactly, as "OK" and
        // "Выход".
        for (Object command : (Vector<?>) call(screen.form, "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static Object call(Displayable displayable, String method) throws Exception {
        // Only methods declared on Displayable itself are found, whatever the subclass.
        Method accessor = Displayable.class.getDeclaredMethod(method);
        accessor.setAccessible(true);
        return accessor.invoke(displayable);
    }

    private static List<String> strings(ChoiceGroup group) {
        String[] strings = new String[group.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = group.getString(i);
        }
        return Arrays.asList(strings);
    }

    private static List<String> pictures() {
        // Sorted because File.list gives no order; a missing folder gives null and sort then
        // throws NullPointerException.
        String[] names = new File(card, FOLDER).list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    // the newest picture's bytes, after one press of key 1
    private static byte[] takePicture() throws Exception {
        long before = screen.shotsTaken;
        int count = pictures().size();
        press(Canvas.KEY_NUM1);
        waitFor(() -> screen.shotsTaken == before + 1);
        assertEquals(count + 1, pictures().size());
        // The newest picture sorts last: with PICT0001 to PICT0003 there, count is 3 and get(3) is
        // PICT0004.jpg.
        return Files.readAllBytes(new File(card, FOLDER + "/" + pictures().get(count)).toPath());
    }

    private static void assertInterval(long intervalMs, String label) throws Exception {
        assertEquals(intervalMs, screen.intervalMs);
        // timerLabel is private to PreviewCanvas, so it is read by reflection.
        Field timerLabel = PreviewCanvas.class.getDeclaredField("timerLabel");
        timerLabel.setAccessible(true);
        assertEquals(label, timerLabel.get(screen.previewCanvas));
    }

    // the help page draws a white line across the screen at y = 4, in the status bar's place
    private static int helpLinePixel() {
        PreviewCanvas canvas = screen.previewCanvas;
        // The canvas paints into an image of its own size so one pixel can be read back.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, canvas.getWidth() / 2, 4, 1, 1);
        // The alpha byte is masked off before comparing with 0xFFFFFF.
        return pixel[0] & 0xFFFFFF;
    }
}

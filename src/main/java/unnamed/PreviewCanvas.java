/*
 * A full-screen canvas under the live camera video that paints either a 15-pixel status strip or a
 * help screen, and turns keys into camera actions. The strip shows an active or inactive timer
 * icon, the interval label, and the owner's shot count next to a camera icon. keyPressed zooms,
 * starts or stops a repeating IntervalTask on a Timer, steps the owner's intervalMs together with
 * the label, opens the owner's form, shows help, or starts a burst of 1 to 9 shots. keyRepeated
 * repeats only the zoom and interval steps. Both handlers end with a repaint so the strip shows
 * the new state.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PreviewCanvas extends Canvas {
        private CameraScreen owner;
        /**
         * Stays null until the first start key and is reset to null after each stop, because a
         * cancelled TimerTask cannot be scheduled again.
         */
        private IntervalTask timerTask;
        private Font font;
        private Image inactiveIcon;
        private Image activeIcon;
        private Image cameraIcon;
        /**
         * The text next to the timer icon. It must change together with the owner's intervalMs,
         * and its start value matches the initial 300000 ms.
         */
        private String timerLabel;
        private int screenWidth;
        private int screenHeight;
        boolean timerRunning;
        private boolean showHelp;

        public PreviewCanvas(CameraScreen owner) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.timerLabel = "5 мин";
            this.timerRunning = false;
            this.showHelp = false;
            this.owner = owner;

            try {
                this.activeIcon = Image.createImage("/timerActiveIcon.png");
                this.inactiveIcon = Image.createImage("/timerInactiveIcon.png");
                this.cameraIcon = Image.createImage("/camIcon.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.setFullScreenMode(true);
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
        }

        public final void paint(Graphics g) {
            g.setColor(0);
            // Clears only the top 15 pixels. In normal mode, the video placed below this strip
            // covers the rest of the screen.
            g.fillRect(0, 0, this.screenWidth, 15);
            g.setFont(this.font);
            int i;
            int x;
            if (this.showHelp) {
                for(i = 0; i < this.screenHeight; ++i) {
                    // Draws a fan of lines from the left edge to the top edge, with green and blue
                    // rising from 0 towards 155 down the screen. On a 240x320 screen, i=160 draws
                    // from (0,160) to (120,0) in colour (0,77,77).
                    g.setColor(0, i * 155 / this.screenHeight, i * 155 / this.screenHeight);
                    x = i * this.screenWidth / this.screenHeight;
                    g.drawLine(0, i, x, 0);
                }

                for(i = 0; i < this.screenHeight; ++i) {
                    // The mirrored fan joins the right edge to the bottom edge and fades from 155
                    // at the top to nearly 0 at the bottom.
                    g.setColor(0, (this.screenHeight - i) * 155 / this.screenHeight, (this.screenHeight - i) * 155 / this.screenHeight);
                    x = i * this.screenWidth / this.screenHeight;
                    g.drawLine(this.screenWidth, i, x, this.screenHeight);
                }

                // Help text is drawn in two 15-pixel rows per entry, with separator lines every 35
                // pixels from y=4 down to y=214.
                g.setColor(0xFFFFFF);
                g.drawLine(0, 4, this.screenWidth, 4);
                g.drawString("Кнопка камеры, центр.кнопка:", 5, 5, Graphics.TOP | Graphics.LEFT);
                g.drawString("начало съёмки", 5, 20, Graphics.TOP | Graphics.LEFT);
                g.drawLine(0, 39, this.screenWidth, 39);
                g.drawString("Вверх/вниз (и клавиши сбоку):", 5, 40, Graphics.TOP | Graphics.LEFT);
                g.drawString("увеличение/уменьшение", 5, 55, Graphics.TOP | Graphics.LEFT);
                g.drawLine(0, 74, this.screenWidth, 74);
                g.drawString("Влево/вправо:", 5, 75, Graphics.TOP | Graphics.LEFT);
                g.drawString("пауза между снимками", 5, 90, Graphics.TOP | Graphics.LEFT);
                g.drawLine(0, 109, this.screenWidth, 109);
                g.drawString("Решётка (#):", 5, 110, Graphics.TOP | Graphics.LEFT);
                g.drawString("настройки", 5, 125, Graphics.TOP | Graphics.LEFT);
                g.drawLine(0, 144, this.screenWidth, 144);
                g.drawString("Звёздочка (*):", 5, 145, Graphics.TOP | Graphics.LEFT);
                g.drawString("эта помощь", 5, 160, Graphics.TOP | Graphics.LEFT);
                g.drawLine(0, 179, this.screenWidth, 179);
                g.drawString("Клавиши с цифрами:", 5, 180, Graphics.TOP | Graphics.LEFT);
                g.drawString("сделать 1-9 снимков сразу", 5, 195, Graphics.TOP | Graphics.LEFT);
                g.drawLine(0, 214, this.screenWidth, 214);
            } else {
                g.setColor(0xFFFFFF);
                if (this.timerRunning) {
                    g.drawImage(this.activeIcon, 0, 0, 0);
                } else {
                    g.drawImage(this.inactiveIcon, 0, 0, 0);
                }

                g.drawString(this.timerLabel, 16, 0, 0);
                // The camera icon is right-anchored at the left end of the count text, which is
                // measured in the same font, so the two sit side by side at the right edge.
                x = this.font.stringWidth("" + this.owner.shotsTaken);
                g.drawImage(this.cameraIcon, this.screenWidth - x, 0, Graphics.TOP | Graphics.RIGHT);
                g.drawString("" + this.owner.shotsTaken, this.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            }

        }

        /**
         * Hides the direct video while help is shown, because it would otherwise be drawn over the
         * canvas content.
         */
        private void setHelpVisible(boolean visible) {
            this.showHelp = visible;
            this.owner.videoControl.setVisible(!visible);
            this.repaint();
        }

        protected final void keyPressed(int keyCode) {
            // While help is visible, any key only closes it and is not otherwise acted on.
            if (this.showHelp) {
                this.setHelpVisible(false);
            } else {
                switch (keyCode) {
                    case -37: // боковая клавиша
                    case -1: // вверх
                        this.owner.zoomControl.setDigitalZoom(ZoomControl.NEXT);
                        break;
                    case -36: // боковая клавиша
                    case -2: // вниз
                        this.owner.zoomControl.setDigitalZoom(ZoomControl.PREVIOUS);
                        break;
                    case -24: // кнопка камеры
                    case -5: // центр
                        if (this.timerTask == null) {
                            this.timerTask = new IntervalTask();
                        }

                        // On start, the owner is set on the task before scheduling; the first shot
                        // comes after delayMs and then one follows every intervalMs. The period is
                        // fixed when the task is scheduled, so interval changes apply only after a
                        // stop and a new start.
                        if (!this.timerRunning) {
                            this.timerTask.owner = this.owner;
                            this.timerRunning = true;
                            (new Timer()).schedule(this.timerTask, this.owner.delayMs, this.owner.intervalMs);
                        } else {
                            this.timerRunning = false;
                            this.timerTask.cancel();
                            this.timerTask = null;
                        }
                        break;
                    case -4: // вправо
                        // Steps are one minute from 60 s upward and 2 s below that. For example,
                        // 58000 goes to 60000 shown as "60 сек", then to 120000 shown as "2 мин",
                        // and 300000 goes to 360000 shown as "6 мин".
                        if (this.owner.intervalMs >= 60000L) {
                            this.owner.intervalMs += 60000L;
                            this.timerLabel = this.owner.intervalMs / 1000L / 60L + " мин";
                        } else {
                            this.owner.intervalMs += 2000L;
                            this.timerLabel = this.owner.intervalMs / 1000L + " сек";
                        }
                        break;
                    case -3: // влево
                        // Going down uses minute steps while the value is at least 120000, then 2
                        // s steps with a floor of 10 s. For example, 120000 gives 60000 as "1
                        // мин", then 58000 as "58 сек", and nothing changes at 10000.
                        if (this.owner.intervalMs >= 120000L) {
                            this.owner.intervalMs -= 60000L;
                            this.timerLabel = this.owner.intervalMs / 1000L / 60L + " мин";
                        } else if (this.owner.intervalMs > 10000L) {
                            this.owner.intervalMs -= 2000L;
                            this.timerLabel = this.owner.intervalMs / 1000L + " сек";
                        }
                        break;
                    case Canvas.KEY_POUND: // решётка (#)
                        // Shows the settings form. Its OK command switches back to this canvas.
                        this.owner.display.setCurrent(this.owner.form);
                        break;
                    case Canvas.KEY_STAR: //звёздочка (*)
                        this.setHelpVisible(true);
                        break;
                    // Digit key codes are consecutive from KEY_NUM0, so KEY_NUM3 requests a burst
                    // of 3 shots.
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM7:
                    case Canvas.KEY_NUM8:
                    case Canvas.KEY_NUM9:
                        // цифра = количество снимков
                        this.owner.startCapture(keyCode - Canvas.KEY_NUM0);
                        break;
                    default:
                        break;
                }

            }
            repaint();
         }

        /**
         * Held keys repeat only the zoom and interval steps, using the same rules as keyPressed.
         * No other key repeats.
         */
        protected final void keyRepeated(int keyCode) {
            switch (keyCode) {
                case -37:
                case -1:
                    this.owner.zoomControl.setDigitalZoom(ZoomControl.NEXT);
                    break;
                case -36:
                case -2:
                    this.owner.zoomControl.setDigitalZoom(ZoomControl.PREVIOUS);
                    break;
                case -4:
                    if (this.owner.intervalMs >= 60000L) {
                        this.owner.intervalMs += 60000L;
                        this.timerLabel = this.owner.intervalMs / 1000L / 60L + " мин";
                    } else {
                        this.owner.intervalMs += 2000L;
                        this.timerLabel = this.owner.intervalMs / 1000L + " сек";
                    }
                    break;
                case -3:
                    if (this.owner.intervalMs >= 120000L) {
                        this.owner.intervalMs -= 60000L;
                        this.timerLabel = this.owner.intervalMs / 1000L / 60L + " мин";
                    } else if (this.owner.intervalMs > 10000L) {
                        this.owner.intervalMs -= 2000L;
                        this.timerLabel = this.owner.intervalMs / 1000L + " сек";
                    }
                    break;
                default:
                    break;
            }
            this.repaint();
        }
    }

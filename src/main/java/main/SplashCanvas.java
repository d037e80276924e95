/*
 * Shows a full-screen splash image with a row of six progress dots whose red part grows in short
 * steps. run does all the work on its calling thread: it loads the image, scales it unless the
 * screen is 240x320, then repaints and sleeps three times, blocking about 300 ms. paint draws
 * using the image, screen size and progress that run has stored.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    private Image splash;
    private int progress;
    private int screenWidth;
    private int screenHeight;

    public final void run() {
        try {
            this.setFullScreenMode(true);
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            if (this.screenWidth == 240 && this.screenHeight == 320) {
                this.splash = Image.createImage("/splash.jpg");
            } else {
                // scale the splash image to the screen size (nearest neighbour)
                Image source = Image.createImage("/splash.jpg");
                int[] sourcePixels = new int[source.getWidth() * source.getHeight()];
                source.getRGB(sourcePixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                int sourceWidth = source.getWidth();
                int sourceHeight = source.getHeight();
                int targetWidth = this.screenWidth;
                int targetHeight = this.screenHeight;
                int[] scaled = new int[targetWidth * targetHeight];

                for (int index = 0; index < scaled.length; ++index) {
                    int y = index / targetWidth;
                    int x = index % targetWidth;
                    // Integer scaling maps each target pixel back to a source pixel. With a
                    // 240-wide source on a 176-wide screen, x=175 gives 175*240/176=238, so
                    // indices stay inside the source.
                    y = y * sourceHeight / targetHeight;
                    x = x * sourceWidth / targetWidth;
                    scaled[index] = sourcePixels[y * sourceWidth + x];
                }

                this.splash = Image.createRGBImage(scaled, this.screenWidth, this.screenHeight, true);
            }

            // Progress takes the values 0, 2 and 4 and the loop ends at 6, so the last frame shows
            // five red dots, not six.
            for(this.progress = 0; this.progress <= 5; this.progress += 2) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(100L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        g.drawImage(this.splash, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        int i;
        int x;
        for(i = 0; i <= 5; ++i) {
            x = 10 + (this.screenWidth - 30) * i / 5;
            g.fillRoundRect(x, 10, 10, 10, 5, 5);
        }

        g.setColor(0xBB0000);

        // The first pass draws all six dots in the current colour, then this pass covers dots 0 to
        // progress in red. On a 240-wide screen, dot 5 sits at 10+210=220.
        for(i = 0; i <= this.progress; ++i) {
            x = 10 + (this.screenWidth - 30) * i / 5;
            g.fillRoundRect(x, 10, 10, 10, 5, 5);
        }

    }
}

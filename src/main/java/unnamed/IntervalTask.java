/*
 * A timer task that takes one snapshot through its owner on each run.
 */
package unnamed;

import java.util.TimerTask;

public final class IntervalTask extends TimerTask {
     CameraScreen owner;

     public final void run() {
       owner.startCapture(1);
     }
   }

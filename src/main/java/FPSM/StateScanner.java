/*
 * Background polling loop for the trigger window. Every 500 ms, while that window is showing and
 * the port is connected, it sends "get status" under the serial lock. Each reply line has the form
 * "<hex device number> <state>" and marks that device active and passes it the state. Reading
 * stops when no further line arrives within about 100 ms. Device slots numbered above the last
 * reported one are then marked inactive.
 */
package FPSM;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StateScanner implements Runnable {

    private static String[] stmstates;

    @Override
    public void run() {
        while (true) {
            if (MainWindowController.TriggerStage.isShowing() && serial.isConnected()) {
                try {
                    serial.lock();
                    serial.writeString("get status\r\n");
                    int devNr;
                    do {
                        stmstates = serial.GetFullLine(2000).split(" ");

                        // The device number is hexadecimal: a line "0A 3" selects device 10 and
                        // passes "3" to updateTrigger.
                        devNr = Integer.parseUnsignedInt(stmstates[0], 16);
                        Fpsm.controller.device[devNr].setInactive(false);
                        Fpsm.controller.device[devNr].updateTrigger(stmstates[1]);
                    } while (serial.IsFullLineAviable());
                    // Only slots numbered above the last reported device, up to 15, are cleared.
                    // This relies on devices answering in ascending order.
                    for (int i = devNr + 1; i < 16; i++) {
                        if (Fpsm.controller.device[i] != null) {
                            Fpsm.controller.device[i].setInactive(true);
                        }
                    }
                } catch (Exception ex) {
                    System.err.print(ex.getMessage());
                } finally {
                    serial.unlock();
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(TriggerPannelController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}

package FPSM;

import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

// class to read data form the device
public class DataReciever implements Runnable {

    /**
     * Static, so it carries over between runs. It is reset only when a device answers "ok".
     */
    static int errcount = 0;

    @Override
    public void run() {
        try {
            // The port is held for the whole scan. The finally block releases it even after an
            // error.
            serial.lock();
            // iterate over devices to read data from
            for (int devNr = 0; devNr <= 0x10; devNr++) {
                double status;
                Fpsm.controller.updatePbSave(status = devNr / 16.0);
                // set device to be adreessed
                serial.writeString("set dev " + devNr + "\r\n");
                // read answer from device
                if (serial.GetFullLine(2000).equals("ok")) {
                    errcount = 0;
                    // read and set device name
                    serial.writeString("get name\r\n");
                    // if device already exists in memory, do not create it new
                    // but generate it if it didn't exist before
                    if (Fpsm.controller.device[devNr] != null) {
                        Fpsm.controller.device[devNr].setDevicename(serial.GetFullLine());
                        Fpsm.controller.device[devNr].setInactive(false);
                        // Data just read is unchanged, so DataSender will not write it back.
                        Fpsm.controller.device[devNr].txtChanged = false;
                    } else {
                        Fpsm.controller.device[devNr] = new Device(serial.GetFullLine(), devNr);
                        Fpsm.controller.device[devNr].txtChanged = false;
                    }

                    // ieterate misubs scripts
                    for (int ScrNr = 0; ScrNr < 10; ScrNr++) {
                        //read script name
                        serial.writeString("get stm " + ScrNr + " name\r\n");
                        Fpsm.controller.device[devNr].scripts[ScrNr].setName(serial.GetFullLine());
                        Fpsm.controller.device[devNr].scripts[ScrNr].txtChanged = false;
                        //read script data/content
                        serial.writeString("get stm " + ScrNr + " data\r\n");
                        int linenum = 0;
                        try {
                            //read all commands of script
                            for (; linenum < 10; linenum++) {
                                String line = serial.GetFullLine();
                                if (!line.isEmpty()) {
                                    // split comand text into command itself and data byte
                                    String[] cmddata = line.split(" ");
                                    int cmd = Integer.parseInt(cmddata[0], 16);
                                    String data = cmddata[1];
                                    // set comand class data
                                    Fpsm.controller.device[devNr].scripts[ScrNr].Cmd[linenum].Data = Integer.parseUnsignedInt(
                                            data, 16);
                                    Fpsm.controller.device[devNr].scripts[ScrNr].Cmd[linenum].updateText(cmd, data);
                                    Fpsm.controller.device[devNr].scripts[ScrNr].Cmd[linenum].changed = false;
                                }
                                Fpsm.controller.updatePbSave(status += 0);

                            }
                            // read trailing linebreak
                            serial.GetFullLine(1000);

                        } catch (TimeoutException e) {
                            System.err.print("timeout\n");
                            // The check uses the old value, so the seventh timeout since the last
                            // "ok" aborts the whole scan.
                            if (errcount++ > 5) {
                                throw new Exception();
                            }
                            // Offsets the loop increment, so the same script is requested again.
                            ScrNr--;
                            // Drops any late lines until the port has been quiet for 1000 ms, so
                            // they do not shift the retried replies.
                            while(serial.IsFullLineAviable(1000)){
                                serial.EmptyLineBuffer();
                            }
                        }
                    }
                    // set device to be inactive if it already exists
                } else if (Fpsm.controller.device[devNr] != null) {
                    // A device that stops answering stays in memory but is marked inactive.
                    Fpsm.controller.device[devNr].setInactive(true);
                }
            }
        } catch (Exception ex) {
            Fpsm.controller.showAlert("error", "An Error occured while data loading");
            while(serial.IsFullLineAviable(1000)){
                serial.EmptyLineBuffer();
            }
            serial.closePort();
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            serial.unlock();
        }
        // update device selection menu
        Fpsm.controller.updateLabel();
        //reset progress bars
        Fpsm.controller.updatePbSave(1);
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(DataReciever.class.getName()).log(Level.SEVERE, null, ex);
        }
        Fpsm.controller.updatePbSave(0);
    }
}

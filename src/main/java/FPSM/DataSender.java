/*
 * Writes edited device data back over the serial link and has each changed device save it. A first
 * pass counts every set change flag (device name, script names, commands) so each sent item
 * advances the progress bar by an equal share. A second pass, per active device, locks the port,
 * addresses the device, sends each changed item and waits for "ok", clears each flag only after
 * that reply, and finally sends save if anything was sent. Any failure shows an alert and closes
 * the port.
 */
package FPSM;

import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

// class to update memory on device
public class DataSender implements Runnable {

    @Override
    public void run() {

        double status = 0;
        int changes = 0;
        // determine number of changes to adapt status bar
        for (Device dev : Fpsm.controller.device) {
            if (dev != null) {
                if (dev.txtChanged) {
                    changes++;
                }
                for (int ScriptNo = 0; ScriptNo < 10; ScriptNo++) {
                    if (dev.scripts[ScriptNo].txtChanged) {
                        changes++;
                    }
                    for (int CmdNo = 0; CmdNo < 10; CmdNo++) {
                        if (dev.scripts[ScriptNo].Cmd[CmdNo].changed) {
                            changes++;
                        }
                    }
                }
            }

        }

        // iterate over all devices. One that the last scan marked inactive is skipped, and its
        // changes stay marked until it answers again.
        for (Device dev : Fpsm.controller.device) {
            if (dev != null && !dev.getTriggerTab().isDisable()) {
                try {
                    // The port is locked per device and always released in the finally block, also
                    // after a failed reply.
                    serial.lock();
                    // check if device has changes
                    boolean anyChange = false;
                    // adress device
                    serial.writeString("set dev " + dev.devNr + "\r\n");
                    // Only this first reply waits with a limit of 1000; any answer other than "ok"
                    // throws and ends this device's transfer through the generic catch.
                    if ("ok".equals(serial.GetFullLine(1000))) {
                    } else {
                        throw new Exception();
                    }
                    // change device name if necessary
                    if (dev.txtChanged) {
                        serial.writeString("set name " + dev.getDevicename() + "\r\n");
                        //check for answer "ok"
                        if ("ok".equals(serial.GetFullLine())) {
                        } else {
                            throw new Exception();
                        }
                        anyChange = true;
                        // A flag is cleared only after the device answered "ok", so an item that
                        // failed stays marked for the next transfer.
                        dev.txtChanged = false;
                        Fpsm.controller.updatePbSave(status += 1. / changes);
                    }

                    //iterate over submodule scripts
                    for (int ScriptNo = 0; ScriptNo < 10; ScriptNo++) {
                        // change script name if changed
                        if (dev.scripts[ScriptNo].txtChanged) {
                            serial.writeString("set stm " + ScriptNo
                                    + " name " + dev.scripts[ScriptNo].getName() + "\r\n");
                            if ("ok".equals(serial.GetFullLine())) {
                            } else {
                                throw new Exception();
                            }
                            dev.scripts[ScriptNo].txtChanged = false;
                            anyChange = true;
                            Fpsm.controller.updatePbSave(status += 1. / changes);
                        }
                        // change script commands if changed
                        for (int CmdNo = 0; CmdNo < 10; CmdNo++) {
                            if (dev.scripts[ScriptNo].Cmd[CmdNo].changed) {
                                anyChange = true;
                                // The command line is sent in three writes, e.g. script 2, command
                                // 5, code 0x0a, Data 0x104 becomes "set stm 2 5 0a 00000104".
                                serial.writeString("set stm " + ScriptNo + " " + CmdNo + " ");
                                serial.writeString(String.format("%02x ", dev.scripts[ScriptNo].Cmd[CmdNo].Cmd));

                                // %08x prints Data as unsigned hex, so ramp data with the top bit
                                // set is sent as e.g. "fa640003".
                                serial.writeString(String.format("%08x\r\n", dev.scripts[ScriptNo].Cmd[CmdNo].Data));
                                if ("ok".equals(serial.GetFullLine())) {
                                } else {
                                    throw new Exception();
                                }
                                dev.scripts[ScriptNo].Cmd[CmdNo].changed = false;
                                Fpsm.controller.updatePbSave(status += 1. / changes);
                            }

                        }
                    }
                    // save changes to flash if something changed
                    if (anyChange) {
                        serial.writeString("save " + dev.devNr + "\r\n");
                        serial.IsFullLineAviable(1000);
                        if ("ok".equals(serial.GetFullLine())) {
                        } else {
                            throw new Exception();
                        }
                    }
                } catch (TimeoutException ex) {
                    Fpsm.controller.showAlert("timeout", "Überprüfe, ob das Gerät richtig angeschossen ist");
                    serial.closePort();
                } catch (Exception ex) {
                    Fpsm.controller.showAlert("Fehler bei der Übertragung", "starte die Übertragung erneut");
                    while (serial.IsFullLineAviable()) {
                        serial.EmptyLineBuffer();
                    }
                    Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                    serial.closePort();
                } finally {
                    serial.unlock();
                }
            }
        }

        //reset status bars
        Fpsm.controller.updatePbSave(1);
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(DataSender.class.getName()).log(Level.SEVERE, null, ex);
        }
        Fpsm.controller.updatePbSave(0);

        Fpsm.controller.updateLabel();
    }

}

/*
 * FXML controller of the trigger panel. It adds one tab per existing device and makes sure exactly
 * one daemon StateScanner thread is polling the hardware status.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;

public class TriggerPannelController implements Initializable {

    /**
     * The initial Thread is never started, so the first initialize finds it not alive and replaces
     * it. Reopening the panel while a scanner still runs starts no second one.
     */
    public static Thread StatescanThread = new Thread(new StateScanner());

    @FXML
    private AnchorPane apTrig;
    @FXML
    private TabPane tpTrig;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        for (Device device : Fpsm.controller.device) {
            if (device != null) {
                tpTrig.getTabs().add(device.getTriggerTab());
            }
        }
        selectFirstTab();

        if (!StatescanThread.isAlive()) {
            StatescanThread = new Thread(new StateScanner());
            // A daemon thread does not keep the JVM running after the UI closes.
            StatescanThread.setDaemon(true);
            StatescanThread.start();
        }
    }

    public void selectFirstTab() {
        SingleSelectionModel<Tab> selectionModel = tpTrig.getSelectionModel();
        // Selecting index 1 before 0 makes the first tab a real selection change when a second tab
        // exists, so selection listeners fire even if tab 0 was already selected.
        selectionModel.select(1);
        selectionModel.select(0);
    }
}

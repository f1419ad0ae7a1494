/*
 * Wait-command dialog. It prefills the time field in seconds from the selected Command's Data, and
 * OK stores the entered seconds as milliseconds in Data and refreshes that step's label.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TextField;

public class ConfigDelayController implements Initializable {

    public static Command cmd;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if(cmd.getText().equals("Warten")){
            // Data holds milliseconds, so 2500 shows as "2.5".
            tfTime.setText(String.valueOf(cmd.Data/1000.0));
        }
    }
    @FXML
    private TextField tfTime;

    @FXML
    private void handleBtnOk(ActionEvent event) {
        try {
            // Seconds are scaled to milliseconds and truncated, so "1.5" becomes 1500 and
            // "000005dc" is passed to updateText.
            int data = (int) (Float.parseFloat(tfTime.getText()) * 1000);
            cmd.Data = data;
            cmd.updateText("Warten", String.format("%08x", data));
            MainWindowController.ConfigStage.close();
        } catch (NumberFormatException e) {
            Alert alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("Dauer einstellen");
            alert.setContentText("Bitte geben Sie eine gültige Zahl ein");
            alert.setHeaderText(null);
            alert.showAndWait();
        }
    }
    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }

}

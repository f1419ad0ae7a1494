/*
 * Dim-command dialog with an output choice, a brightness slider and a relative checkbox that lets
 * the slider go below zero. Initialize prefills these from the Command in the static cmd field. OK
 * packs them into the word 0x00SSRRLL, stores it in Data and refreshes the step's label.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

public class ConfigDimController implements Initializable {

    public static Command cmd;
    @FXML
    private ChoiceBox cbOutput;
    @FXML
    private Slider sBrightness;
    @FXML
    private Label lblBrightness;
    
    @FXML
    private CheckBox cbRelativ;

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        cbOutput.setItems(Definitions.OUTPUTS);
        cbOutput.setValue(Definitions.OUTPUTS.get(0));
        // The listener below keeps the label in step with the slider; this line sets its first
        // value before any change.
        lblBrightness.setText(String.format("%.0f%%", sBrightness.getValue()));
        sBrightness.valueProperty().addListener(l -> {
            handleSBrightness();
        });
        if (cmd.getText().equals("Dimmen")) {
            // Byte 0 stores the pin minus one, and OUTPUTS has an entry at index 0 that OK
            // rejects, hence the +1.
            cbOutput.setValue(Definitions.OUTPUTS.get((cmd.Data & 255) + 1));

            if (((cmd.Data >> 16) & 255) > 0) {
                cbRelativ.setSelected(true);
                // The lower bound is widened before setValue below, so a negative stored step is
                // not clamped to 0 by the slider.
                sBrightness.setMin(-100);
            } else {
                cbRelativ.setSelected(false);
            }
            
            int brightness = ((cmd.Data >> 8) & 255);
            // Decodes the signed byte: 0xCE (206) becomes -50.
            if(brightness > 127){
                brightness = -256 + brightness;
            }
            sBrightness.setValue(brightness);            
        }
    }

    @FXML
    private void handleBtnOk(ActionEvent event) {
        //DIMM-EASY: 0x00SSRRLL (LL = PIN - 1,RR=Helligkeit,SS=rel)
        if (Definitions.OUTPUTS.indexOf(cbOutput.getValue()) == 0) {
            Alert alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("Ausgng wählen");
            alert.setContentText("Bitte wählen sie einen Ausgang");
            alert.setHeaderText(null);
            alert.showAndWait();
        } else {
            String data;
            int outputpin = Definitions.OUTPUTS.indexOf(cbOutput.getValue()) - 1;
            float brightness = (float) sBrightness.getValue();
            // Rounds half away from zero before the int cast truncates: 42.6 becomes 43.1 and then
            // 43, while -42.6 becomes -43.1 and then -43.
            brightness = (brightness >= 0) ? (float) (brightness + 0.5) : (float) (brightness - 0.5);
            // The mask keeps only the low byte of a negative value, so -43 is written as "d5".
            data = String.format("00%02x%02x%02x", (cbRelativ.isSelected()? 1 : 0), ((int)brightness)&255, outputpin);
            //DIMM-EASY: 0x00SSRRLL (LL = PIN - 1,RR=Helligkeit,SS=rel)
            cmd.Data = Integer.parseInt(data, 16);
            cmd.updateText("Dimmen", data);
            MainWindowController.ConfigStage.close();
        }
    }

    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }

    private void handleSBrightness() {
        lblBrightness.setText(String.format("%.0f%%", sBrightness.getValue()));
    }

    @FXML
    private void handleCbRelativ(ActionEvent event) {
        // Relative mode allows steps down to -100. Switching back to absolute clamps any negative
        // slider value to 0.
        if (cbRelativ.isSelected()) {
            sBrightness.setMin(-100);
        } else {
            sBrightness.setMin(0);            
        }
    }
    

}

/*
 * Blink-command dialog controller. It reads the Command in the static cmd field to prefill an
 * output choice, an on/off choice and the on and off durations. OK validates the input, packs it
 * into that Command's Data, refreshes its label and closes the shared ConfigStage only on success.
 * Cancel always closes the stage.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class ConfigBlinkController implements Initializable {

    /**
     * Command.handleMbEffect sets this before loading the FXML; initialize dereferences it, so it
     * must not be null at that point.
     */
    public static Command cmd;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        cbOutput.setItems(Definitions.OUTPUTS);
        cbOutput.setValue(Definitions.OUTPUTS.get(0));
        cbEinAus.setItems(Definitions.EINAUS);
        // Index 1 is the choice for which handleBtnOk reads the times, so a new step starts with
        // blinking on.
        cbEinAus.setValue(Definitions.EINAUS.get(1));
        cbEinAus.setOnAction((event) -> {
            handleCbEinaus(event);
        });
        // Prefills only when the step already is a blink command; otherwise the defaults set above
        // stay.
        if(cmd.getText().equals("Blinken")){
            // Byte 0 stores the output index minus one, and OUTPUTS has an extra entry at index 0
            // that handleBtnOk rejects, hence the +1.
            cbOutput.setValue(Definitions.OUTPUTS.get((cmd.Data & 255) + 1));
            if(((cmd.Data >> 8) & 1) == 1){
                cbEinAus.setValue(Definitions.EINAUS.get(1));
                // Bytes 2 and 3 hold the on and off times in tenths of a second, so a stored 25
                // shows as "2.5".
                tfOntime.setText(String.valueOf(((cmd.Data >> 16) & 255)/10.0));
                tfOfftime.setText(String.valueOf(((cmd.Data >> 24) & 255)/10.0));
            }else{
                cbEinAus.setValue(Definitions.EINAUS.get(0));
            }
        }
    }
    
    /**
     * Disables the time fields when switching off is chosen, because no times are read for that
     * case.
     */
    private void handleCbEinaus(Event event){
        if(cbEinAus.getValue() == "Ausschalten"){
            //Blinken aus, keine Zeiten
            apTime.setDisable(true);
        }else{
            //Blinken an, Zeiten einstellbar
            apTime.setDisable(false);
        }        
    }
    @FXML
    private ChoiceBox cbOutput;
    @FXML
    private ChoiceBox cbEinAus;
    @FXML
    private Button btnOk;
    @FXML
    private Button btnCancel;

    
    @FXML
    private void handleBtnOk(ActionEvent event) {
        if (Definitions.OUTPUTS.indexOf(cbOutput.getValue()) == 0) {
            Alert alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("Ausgng wählen");
            alert.setContentText("Bitte wählen sie einen Ausgang");
            alert.setHeaderText(null);
            alert.showAndWait();
        } else {
            String data;
            // Subtracting one turns the list index into the pin number stored in byte 0, undoing
            // the +1 in initialize.
            int outputpin = Definitions.OUTPUTS.indexOf(cbOutput.getValue()) - 1;
            int einaus = Definitions.EINAUS.indexOf(cbEinAus.getValue());
            int offtime = 0;  
            int ontime = 0;
            try {
                if (einaus == 1) {
                    // Converts seconds to tenths and truncates, so "2.57" becomes 25.
                    offtime = ((int) (Float.parseFloat(tfOfftime.getText()) * 10));
                    ontime = ((int) (Float.parseFloat(tfOntime.getText()) * 10));
                }
                // When blinking is on, both times must be at least one tenth. When off, both stay
                // 0 and skip this check.
                if ((offtime == 0 || ontime == 0) && einaus == 1) {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Dauer einstellen");
                    alert.setContentText("Die kürzeste einstellbare Zeit ist 0.1 Sekunden");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                } else if (offtime > 250 || ontime > 250) {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Dauer einstellen");
                    alert.setContentText("Die maximale einstellbare Zeit ist 25 Sekunden");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                } else {
                    // Packs off time, on time, on/off flag and pin from the most to the least
                    // significant byte. For example, off 10, on 5, on and pin 2 give "0a050102".
                    data = String.format("%02x%02x%02x%02x", offtime, ontime,einaus,outputpin);
                    // parseUnsignedInt accepts words with the top bit set, which off times above
                    // 127 produce and plain parseInt would reject.
                    cmd.Data = Integer.parseUnsignedInt(data,16);
                    cmd.updateText("Blinken",data);
                    MainWindowController.ConfigStage.close();
                }
            } catch (NumberFormatException e) {
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Dauer einstellen");
                alert.setContentText("Bitte geben Sie eine gültige Zahl ein");
                alert.setHeaderText(null);
                alert.showAndWait();
            }
        }
    }

    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }    

    @FXML
    private AnchorPane apTime;
    @FXML
    private TextField tfOfftime;
    @FXML
    private TextField tfOntime;

}

/*
 * Dialog controller that edits a dimming ramp command ("Dimmen Rampe") from an output, start and
 * end brightness sliders and a duration field. The static cmd must be set before loading;
 * initialize restores the controls from its Data when it already is a ramp, and slider listeners
 * keep the percent labels current. OK validates the output and duration, packs all four values one
 * per byte into Data, updates the command text and closes the shared config stage.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

public class ConfigRampController implements Initializable{
    
    public static Command cmd;
    
    @FXML
    private ChoiceBox cbOutput;
    @FXML
    private Slider sStartBrightness;
    @FXML
    private Slider sEndBrightness;
    @FXML
    private TextField tfTime;
    @FXML
    private Label lblStartBrightness;
    @FXML
    private Label lblEndBrightness;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
                
        // set csontent and standard selection
        cbOutput.setItems(Definitions.OUTPUTS);
        cbOutput.setValue(Definitions.OUTPUTS.get(0));
        
        // register listeners to slider
        sStartBrightness.valueProperty().addListener((l) -> {
                    handleSStartBrightness();
                });
        sEndBrightness.valueProperty().addListener((l) -> {
                    handleSEndBrightness();
                });
                
        // update selection if content has been modified
        if(cmd.getText().equals("Dimmen Rampe")){
            // Data layout: byte 0 output index minus one, byte 1 start brightness, byte 2 end
            // brightness, byte 3 duration in tenths of a second.
            cbOutput.setValue(Definitions.OUTPUTS.get((cmd.Data & 0xFF)+1));
            sStartBrightness.setValue((cmd.Data >> 8) & 0xFF);
            sEndBrightness.setValue((cmd.Data >> 16) & 0xFF);
            // A stored duration byte of 25 is shown as "2.5" seconds.
            tfTime.setText(String.valueOf(((cmd.Data >> 24) & 0xFF)/10.0));
            // Called directly so the labels show the loaded values even when setValue leaves a
            // slider unchanged and no listener fires.
            handleSStartBrightness();
            handleSEndBrightness();
        }
    }
    
    @FXML
    private void handleBtnOk(ActionEvent event) {
        try{
            if(Definitions.OUTPUTS.indexOf(cbOutput.getValue()) == 0){
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Ausgng wählen");
                alert.setContentText("Bitte wählen sie einen Ausgang");
                alert.setHeaderText(null);
                alert.showAndWait();
            }else{
                

                // calculate data for new command
                
                int outputpin = Definitions.OUTPUTS.indexOf(cbOutput.getValue()) - 1;
                int startBrightness = (int) sStartBrightness.getValue();
                int endBrightness = (int) sEndBrightness.getValue();
                // The seconds text is scaled to tenths and truncated: "2.55" gives 25, "0.05"
                // gives 0 and is refused below, "25.1" gives 251 and is refused as over the limit.
                int time = (int) (Float.parseFloat(tfTime.getText()) * 10);
                
                if(time == 0){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Dauer einstellen");
                    alert.setContentText("Die kürzeste einstellbare Zeit ist 0.1 Sekunden");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                }else if(time > 250){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Dauer einstellen");
                    alert.setContentText("Die maximale einstellbare Zeit ist 25 Sekunden");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                }else{
                
                    // Byte order from high to low is time, end, start, output; e.g. 2.5 s, end
                    // 100, start 0, output 3 gives "19640003".
                    String data = String.format("%02x%02x%02x%02x", time, endBrightness, startBrightness, outputpin);

                    // parseUnsignedInt is needed because a duration byte of 0x80 or more, up to
                    // 250, sets the sign bit of the int.
                    cmd.Data = Integer.parseUnsignedInt(data, 16);
                    cmd.updateText("Dimmen Rampe", data);
                    MainWindowController.ConfigStage.close();
                }
            }
        }catch(NumberFormatException e){        
                // Reached when the duration text is not a number for parseFloat; the dialog stays
                // open.
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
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
    
    private void handleSStartBrightness(){
        // Shows the slider value rounded to a whole percent, e.g. 42.6 as "43%".
        lblStartBrightness.setText(String.format("%.0f%%", sStartBrightness.getValue()));
    }
    
    private void handleSEndBrightness(){
        lblEndBrightness.setText(String.format("%.0f%%", sEndBrightness.getValue()));
    }
    
}

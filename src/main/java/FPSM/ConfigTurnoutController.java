/*
 * Dialog controller that edits a turnout command ("Weiche") from an output and a left/right
 * choice. The static cmd must be set before loading; initialize offers only part of the outputs
 * and restores both choices from Data when the command already is a turnout. OK stores the
 * left/right index in byte 1 and the output index minus one in byte 0, then closes the shared
 * config stage.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;

public class ConfigTurnoutController implements Initializable {
    public static final ObservableList LINKSRECHTS = FXCollections.observableArrayList("Links", "Rechts"); 
    public static Command cmd;
    
    @FXML
    private ChoiceBox cbOutput;
    @FXML
    private ChoiceBox cbLeftRight;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // only turnout-suitable outputs are listed
        ObservableList lOutputs = FXCollections.observableArrayList();
        // The list keeps OUTPUTS entry 0 and then OUTPUTS entries 1, 3, ..., 19, so a choice made
        // here stores an even output number from 0 to 18.
        lOutputs.add(Definitions.OUTPUTS.get(0));
        for(int i = 1; i <= 19; i += 2){
            lOutputs.add(Definitions.OUTPUTS.get(i));
        }
        
        //set pn items oin choiceboxes
        cbOutput.setItems(lOutputs);
        cbLeftRight.setItems(LINKSRECHTS);
        
        // set preselection
        if(cmd.getText().equals("Weiche")){
            cbOutput.setValue(Definitions.OUTPUTS.get((cmd.Data & 0xFF)+1));
            // Byte 1 must be 0 or 1 here, as it picks from the two-entry LINKSRECHTS.
            cbLeftRight.setValue(LINKSRECHTS.get((cmd.Data >> 8) & 0xFF));
        }else{
            cbOutput.setValue(lOutputs.get(0));
            cbLeftRight.setValue(LINKSRECHTS.get(0));
        }
    }
    
    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }
        
    @FXML
    private void handleBtnOk(ActionEvent event) {
        
        // The index is looked up in OUTPUTS, not in the shortened list, so e.g. the list's third
        // entry, OUTPUTS.get(3), stores output 2.
        if(Definitions.OUTPUTS.indexOf(cbOutput.getValue()) == 0){
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Ausgng wählen");
            alert.setContentText("Bitte wählen sie einen Ausgang");
            alert.setHeaderText(null);
            alert.showAndWait();
        }else{
                      
            // generate new command data
            String data = String.format("0000%02x%02x", 
                    ConfigTurnoutController.LINKSRECHTS.indexOf(cbLeftRight.getValue()), 
                    Definitions.OUTPUTS.indexOf(cbOutput.getValue()) - 1);
            cmd.Data = Integer.parseInt(data, 16);
            cmd.updateText("Weiche", data);
            MainWindowController.ConfigStage.close();
        }
    }
}

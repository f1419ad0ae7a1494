/*
 * Dialog controller that edits a repeat command ("Wiederholen"): how many commands to repeat and
 * how often. Data keeps the command count in byte 0 and the repetition count in byte 1, where 0xFF
 * in either byte means all commands or forever. The static cmd must be set before loading;
 * initialize restores checkboxes and fields from it, the checkbox handlers hide the field a
 * checkbox overrides, and OK validates, writes Data and text, and closes the shared config stage.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ConfigRepeatController implements Initializable {
    
    public static Command cmd;
    
    @FXML
    private Label lblTitle;
    @FXML
    private TextField tfRepCmds;
    @FXML
    private CheckBox cbAll;
    @FXML
    private CheckBox cbForever;
    @FXML
    private TextField tfRepetitions;
    @FXML
    private Label lblCmds;
    @FXML
    private Label lblRep;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // set preselection
        if(cmd.getText().equals("Wiederholen")){
            // 0xFF in the low byte marks "all", so the count field and its label are hidden just
            // as handleCbAll does.
            if((cmd.Data & 0xFF) == 0xFF){
                cbAll.setSelected(true);
                tfRepCmds.setVisible(false);
                lblCmds.setVisible(false);
            }else{
                cbAll.setSelected(false);
                tfRepCmds.setText(String.valueOf(cmd.Data & 0xFF));
            }
            
            if(((cmd.Data >> 8) & 0xFF) == 0xFF){
                cbForever.setSelected(true);
                tfRepetitions.setVisible(false);
                lblRep.setVisible(false);
            }else{
                cbForever.setSelected(false);
                tfRepetitions.setText(String.valueOf((cmd.Data >> 8) & 0xFF));
            }
            
        }
    }
    
    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }
    
    @FXML
    private void handleBtnOk(ActionEvent event) {
        try{
            // read  and check for repetition certain repetition count 
            int repetitions;
            // When forever is ticked the text field is ignored and 0xFF is stored.
            if(cbForever.isSelected()){
                repetitions = 0xFF;
            }else{
                // parseUnsignedInt throws NumberFormatException on empty text or a minus sign,
                // which the catch below turns into an alert.
                repetitions = Integer.parseUnsignedInt(tfRepetitions.getText());
                // The allowed range is 1 to 250, which also keeps a typed count from equalling the
                // forever marker 0xFF; each rejection returns and leaves the dialog open.
                if(repetitions == 0){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Wiederholungen");
                    alert.setContentText("Es muss mindestens eine  Wiederholung eingestellt werden");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                    return;
                }else if(repetitions > 250){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Wiederholungen");
                    alert.setContentText("Es sind maximal 250 Wiederholungen einstellbar");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                    return;
                }
            }
            
            // read ans check repeat commands
            int repeatCmds;
            if(cbAll.isSelected()){
                repeatCmds = 0xff;
            }else{
                // Same parsing as above; a typed command count must lie in 1 to 10, while 0xFF is
                // only set through the all checkbox.
                repeatCmds = Integer.parseUnsignedInt(tfRepCmds.getText());
                if(repeatCmds == 0){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Wiederholungen");
                    alert.setContentText("Es muss mindestens ein  Befehl wiederholt werden");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                    return;
                }else if(repeatCmds > 10){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Wiederholungen");
                    alert.setContentText("Es sind maximal 10 Befehle zu wiederholen");
                    alert.setHeaderText(null);
                    alert.showAndWait();
                    return;
                }
            }
            
            
            // genereate new command
            String data = String.format("0000%02x%02x", repetitions,repeatCmds);
            cmd.Data = Integer.parseUnsignedInt(data, 16);
            cmd.updateText("Wiederholen", data);
            MainWindowController.ConfigStage.close();
            
        }catch(NumberFormatException e){
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Ungültige Zahl");
            alert.setContentText("Bitte geben Sie eine gültige Zahl ein");
            alert.setHeaderText(null);
            alert.showAndWait();
        }
                
    }
        
    @FXML
    private void handleCbAll(ActionEvent event) {
        // Only visibility follows the checkbox; handleBtnOk decides from isSelected, so hidden
        // text is ignored rather than cleared.
        if(cbAll.isSelected()){
            tfRepCmds.setVisible(false);
            lblCmds.setVisible(false);
        }else{
            tfRepCmds.setVisible(true);
            lblCmds.setVisible(true);
        }
    }
    
    @FXML
    private void handleCbForever(ActionEvent event) {
        if(cbForever.isSelected()){
            tfRepetitions.setVisible(false);
            lblRep.setVisible(false);
        }else{
            tfRepetitions.setVisible(true);
            lblRep.setVisible(true);
        }
    }
}

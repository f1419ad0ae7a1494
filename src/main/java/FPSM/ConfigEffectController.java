/*
 * Dialog controller that edits one script command's output and on/off setting. Before the dialog
 * loads, the static cmd and cmd_s must be set; initialize fills the choice boxes and, when the
 * command's text equals cmd_s, decodes its Data into them. OK packs the choices into cmd.Data and
 * the command text, then closes the shared config stage; Cancel only closes it.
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

public class ConfigEffectController implements Initializable {

    public static Command cmd;
    public static String cmd_s;

    @FXML
    private ChoiceBox cbOutput;
    @FXML
    private Label lblTitle;
    @FXML
    private ChoiceBox cbEinAus;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        cbOutput.setItems(Definitions.OUTPUTS);
        cbOutput.setValue(Definitions.OUTPUTS.get(0));
        lblTitle.setText(cmd_s);
        cbEinAus.setItems(Definitions.EINAUS);

        // update selection if content has been modified
        if (cmd.getText().equals(cmd_s)) {
            // The low byte holds the output index minus one, since OUTPUTS entry 0 is refused on
            // OK; e.g. Data 0x0103 selects OUTPUTS.get(4) and, with bit 8 set, EINAUS entry 1.
            cbOutput.setValue(Definitions.OUTPUTS.get((cmd.Data & 0xFF) + 1));
            if (((cmd.Data >> 8) & 0x01) == 1) {
                cbEinAus.setValue(Definitions.EINAUS.get(1));
            } else {
                cbEinAus.setValue(Definitions.EINAUS.get(0));
            }
        }
    }

    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }

    @FXML
    private void handleBtnOk(ActionEvent event) {

        if (Definitions.OUTPUTS.indexOf(cbOutput.getValue()) == 0) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Ausgng wählen");
            alert.setContentText("Bitte wählen sie einen Ausgang");
            alert.setHeaderText(null);
            alert.showAndWait();
        } else {
            // Bit 8 holds the on/off index and the low byte the output index minus one: on/off 1
            // with OUTPUTS index 5 gives "00000104", Data 260.
            String data = String.format("0000%02x%02x",
                    Definitions.EINAUS.indexOf(cbEinAus.getValue()),
                    Definitions.OUTPUTS.indexOf(cbOutput.getValue()) - 1);
            cmd.Data = Integer.parseInt(data, 16);
            cmd.updateText(cmd_s, data);
            MainWindowController.ConfigStage.close();
        }
    }

}

/*
 * Dialog controller that edits an input command, labelled "Eingang", from an input choice and a
 * polarity choice. initialize reads the static cmd, which must be set before the dialog loads, and
 * restores both choices from its Data when it already is an input command. OK refuses INPUTS entry
 * 0, packs the polarity index into bit 8 and the input index minus one into the low byte, then
 * closes the shared config stage.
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
import javafx.scene.control.Label;

public class ConfigInputController implements Initializable {

    public static Command cmd;
    /**
     * Negativ is stored as 0 and Positiv as 1 in bit 8 of Data.
     */
    private static final ObservableList POLARITY = FXCollections.observableArrayList("Negativ", "Positiv");
    @FXML
    private Label lblTitle;
    @FXML
    private ChoiceBox cbInput;
    @FXML
    private ChoiceBox cbPolarity;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        cbInput.setItems(Definitions.INPUTS);
        cbInput.setValue(Definitions.INPUTS.get(0));
        cbPolarity.setItems(POLARITY);
        cbPolarity.setValue(POLARITY.get(0));
        if (cmd.getText().equals("Eingang")) {
            cbInput.setValue(Definitions.INPUTS.get((cmd.Data & 0xFF) + 1));
            if (((cmd.Data >> 8) & 0x01) == 1) {
                cbPolarity.setValue(POLARITY.get(1));
            } else {
                cbPolarity.setValue(POLARITY.get(0));
            }
        }
    }

    @FXML
    private void handleBtnCancel(ActionEvent event) {
        MainWindowController.ConfigStage.close();
    }

    @FXML
    private void handleBtnOk(ActionEvent event) {

        if (Definitions.INPUTS.indexOf(cbInput.getValue()) == 0) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Eingang wählen");
            alert.setContentText("Bitte wählen sie einen Eingang");
            alert.setHeaderText(null);
            alert.showAndWait();
        } else {
            // E.g. Positiv with INPUTS index 3 gives "00000102", Data 258.
            String data = String.format("0000%02x%02x", ConfigInputController.POLARITY.indexOf(cbPolarity.getValue()),
                    Definitions.INPUTS.indexOf(cbInput.getValue()) - 1);
            cmd.Data = Integer.parseInt(data, 16);
            cmd.updateText("Eingang", data);
            MainWindowController.ConfigStage.close();
        }
    }

}

/*
 * Fills the about dialog's two labels with a fixed title and a German release-notes text when the
 * FXML loader initializes the controller. Its close button shuts the window the dialog was shown
 * in.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class AboutController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Both texts are hard-coded here, and the ResourceBundle passed in is not consulted, so
        // the dialog shows the same wording in every locale.
        LblTitle.setText("Muster PolyNet version 1.1");
        LblInfo.setText("Entwickelt für Muster Modelleisenbahnen\nvon Max Beispiel: entwickler@mail.example\n\n"
                        + "Neu in version1.1\n->TriggerPannel direkt über Taste erreichbar\n"
                        + "Neu in Version 1.0\n"
                        + "->Erstes Release\n"
                        + "->Neue Funktion für relatives Dimmen\n"
                        + "->Modul kann umbenannt werden\n"
                        + "->Nummerierungen bei 1 starten\n"
                        + "New in Version 0.5\n"
                        + "-> Fehlerbehebung bei Datenübertragung\n"
                        + "New in Version 0.4.2:\n"
                        + "->Skripts in File speichern\n"
                        + "->Ganze Skripts löschen\n"
                        + "->Nächsten Befehl im Manuellen Modus anzeigen");
    }    
    
    @FXML
    private Label LblInfo;
    @FXML
    private Label LblTitle;
    @FXML
    private Button BtnClose;
    
    @FXML
    private void handleBtnClose(ActionEvent event) {
        // The stage is reached through the button's scene, so this closes whichever window the
        // dialog was loaded into without keeping a stored reference to it.
        Stage stage = (Stage) BtnClose.getScene().getWindow();
        stage.close();
    }

}

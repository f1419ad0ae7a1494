/*
 * Controller for a dialog whose initialize needs no setup and that touches no command.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class ConfigManualController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // nothing to init here
    }
}

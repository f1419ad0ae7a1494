/*
 * Backs the rename dialog that Device.rename opens: Device sets device and stage, then calls the
 * no-argument initialize to show the current name.
 */
package FPSM;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * FXML Controller class
 *
 */
public class RenameTabController implements Initializable
{
    public Device device;
    public Stage stage;

    @FXML
    private TextField TfName;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }    
    
    public void initialize()
    {
        if(device != null)
            TfName.setText(device.getDevicename());
    }
    
    @FXML
    private void handleBtnOk(ActionEvent event)
    {
        // Spaces are replaced by underscores before renaming, so "Block A" becomes "Block_A"; both
        // buttons then close the dialog's stage.
        device.setDevicename(TfName.getText().replace(" ", "_"));
        stage.close();
    }

    @FXML
    private void handleBtnCancel(ActionEvent event)
    {
        stage.close();
    }
    
}

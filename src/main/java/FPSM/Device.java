/*
 * Builds the user interface for one addressed device. It creates ten Script objects: their tables
 * fill a tab in the main window, and their triggers fill a separate trigger tab. The constructor
 * hands the main tab and the per-device delete and rename menu entries to Fpsm.controller, so
 * Fpsm.controller must be assigned before any Device is created. Renaming goes through a dialog
 * driven by RenameTabController, which calls back into setDevicename. updateTrigger pushes state
 * values into the scripts, and setInactive disables both tabs.
 */
package FPSM;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class Device
{

    private Tab devicetab;
    private String devicename;

    /**
     * Starts true so that a freshly built device counts as unsynchronised in the trigger panel
     * check; setDevicename and file loading raise it again.
     */
    public Boolean txtChanged = true;
    public int devNr;

    /**
     * Holds exactly ten scripts, numbered 0 to 9 and filled in the constructor; other code indexes
     * scripts[0] to scripts[9] directly.
     */
    public Script[] scripts = new Script[10];
    /**
     * Submenu titled with the device name that collects each script's MiLoeschen item; it is added
     * to the main window's delete menu.
     */
    private Menu mLoeschen = new Menu();
    private MenuItem miUmbenennen = new MenuItem();

    private Tab triggerTab;

    public Device(String name, int address)
    {
        GridPane gpScripts = new GridPane();
        gpScripts.setGridLinesVisible(true);
        devNr = address;

        devicename = name;
        // Script i goes into column i of the script grid, so the tab shows the ten script tables
        // side by side.
        for(int scriptNr = 0; scriptNr < 10; scriptNr++)
        {
            scripts[scriptNr] = new Script(scriptNr, devNr);
            gpScripts.addColumn(scriptNr, scripts[scriptNr].getTable());
        }

        devicetab = new Tab(devicename, gpScripts);

        MenuItem umbennen = new MenuItem("Umbenennen");
        umbennen.setOnAction(e -> rename());
        devicetab.setContextMenu(new ContextMenu(umbennen));
        Fpsm.controller.addTab(devicetab);
        for (int i = 0; i < 10; i++)
        {
            mLoeschen.getItems().add(scripts[i].MiLoeschen);
        }

        // Menu titles and insertion into the main window's menus are queued with
        // Platform.runLater, so they happen on the JavaFX application thread, as addTab does for
        // the tab.
        Platform.runLater(() ->
        {
            mLoeschen.setText(devicename);
            Fpsm.controller.addMiLoeschen(mLoeschen);
            miUmbenennen.setText(devicename);
            Fpsm.controller.addMiUmbenennen(miUmbenennen);
        });

        GridPane gpTriggers = new GridPane();
        gpTriggers.setGridLinesVisible(true);
        gpTriggers.addColumn(0);
        gpTriggers.addColumn(1);
        // Lays the ten triggers out two per row: script i goes in column 0 and script i+1 in
        // column 1 of row i, which gives rows 0, 2, 4, 6 and 8.
        for (int i = 0; i < 10; i = i + 2)
        {
            gpTriggers.addRow(i);
            gpTriggers.add(scripts[i].getTrigger(), 0, i);
            gpTriggers.add(scripts[i+1].getTrigger(), 1, i);
        }

        triggerTab = new Tab();
        triggerTab.setContent(gpTriggers);
        triggerTab.setText(name);

        miUmbenennen.setOnAction(e ->
        {
            rename();
        });
    }

    /**
     * Expects at least ten characters, each a single hex digit giving the state of the script at
     * that position. For example, "0A00000000" sets script 1 to 10 and the rest to 0. A shorter
     * string throws StringIndexOutOfBoundsException, and a non-hex character throws
     * NumberFormatException.
     */
    public void updateTrigger(String stmstates)
    {
        for (int stmNr = 0; stmNr < 10; stmNr++)
        {
            scripts[stmNr].setState(Integer.parseInt(stmstates.substring(stmNr, stmNr + 1),16));
        }
    }
    
    public Tab getTriggerTab()
    {
        return triggerTab;
    }
    
  
    public String getDevicename() { return devicename; }

    public void setDevicename(String devicename)
    {
        // Does nothing when the name is unchanged, so txtChanged is raised only by a real rename.
        if ( !this.devicename.equals(devicename))
        {
            this.devicename = devicename;
            // The field changes at once, while the tab and menu texts are queued through
            // Platform.runLater and change on the JavaFX application thread.
            Platform.runLater(() ->
            {
                devicetab.setText(devicename);
                triggerTab.setText(devicename);
            });
            txtChanged = true;
            Platform.runLater(() ->
            {
                mLoeschen.setText(devicename);
                miUmbenennen.setText(devicename);
            });

        }
    }

    /**
     * FXML's own initialize runs during load, before the controller knows the device. The fields
     * are therefore set afterwards, and the no-argument initialize is called to fill in the
     * current name.
     */
    private void rename()
    {
        Stage stage = new Stage();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("RenameTab.fxml"));
        try
        {
            stage.setScene(new Scene(loader.load()));
        } catch (IOException ex)
        {
            Logger.getLogger(Device.class.getName()).log(Level.SEVERE, null, ex);
        }

        RenameTabController controller = loader.getController();
        controller.device = this;
        controller.stage = stage;
        controller.initialize();

        stage.show();
    }
    
    /**
     * When disabling, both the main window and the trigger panel are switched to their first tab.
     * TriggerController stays null until the trigger panel has been opened once.
     */
    public void setInactive(boolean inactive)
    {
        devicetab.setDisable(inactive);
        triggerTab.setDisable(inactive);
        if(inactive)
        {
            Fpsm.controller.selectFirstTab();
            if(Fpsm.controller.TriggerController != null)
                Fpsm.controller.TriggerController.selectFirstTab();
        }
    }
    

}

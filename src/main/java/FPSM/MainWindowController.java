/*
 * Controls the main window. It holds the device array, owns the tab pane plus the delete and
 * rename menus that Device objects register into, and shows the connection status and save
 * progress. initialize starts a background PortScanner, and start, called from Fpsm after loading,
 * creates device 0. The buttons start DataReciever and DataSender threads for transfers. The menu
 * handlers save all devices to a .poly properties file or load them from one, and open the trigger
 * panel and about windows. Methods that other threads call pass their UI work to
 * Platform.runLater.
 */
package FPSM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class MainWindowController implements Initializable
{

    public static Stage ConfigStage = new Stage();
    /**
     * One shared window whose scene is replaced each time the trigger panel is opened.
     */
    public final static Stage TriggerStage = new Stage();

    /**
     * Used as the window title, in the status text, and by Fpsm as the config folder name.
     */
    final static String PRODUCTNAME = "HAG PolyNet";

    private GridPane GpStm; //Grid Pane für STMs
    @FXML
    private Label LBLStatus;
    @FXML
    private Button BTNLoad;
    @FXML
    private Button BTNSave;
    private GridPane GpScripts; //Grid für Scripts
    @FXML   
    private ProgressBar pbSave;

    @FXML
    private Menu MLoeschen;
    @FXML
    private VBox VbMain;
    @FXML
    private TabPane TpMain = new TabPane();

    /**
     * Indexed by device address 0 to 16. Unused addresses stay null, so every loop over the array
     * here checks for null. The file loader fills entries by the DEV keys it finds.
     */
    public Device[] device = new Device[17];
    private Thread RecieverThread;
    private Thread SenderThread;
    @FXML
    private Menu mUmbenennen;

    public TriggerPannelController TriggerController;
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Started in initialize, after the @FXML fields are injected. It is marked as a daemon so
        // it does not keep the JVM running after the window closes.
        Thread PortscanThread = new Thread(new PortScanner());
        PortscanThread.setDaemon(true);
        PortscanThread.start();
    }

    public void start()
    {
        // Address 0 is the main module; the file loader fills other entries when a file names
        // them.
        device[0] = new Device("Hauptmodul",0);
    }
    
    public void addTab(Tab tab)
    {
        Platform.runLater(() -> TpMain.getTabs().add(tab));
    }
    
    /**
     * Selecting index 1 before index 0 makes the final select(0) a real selection change, even
     * when tab 0 was already selected.
     */
    public void selectFirstTab()
    {
        SingleSelectionModel<Tab> selectionModel = TpMain.getSelectionModel();
        selectionModel.select(1);
        selectionModel.select(0);
    }

    public void addMiLoeschen(Menu mDevice)
    {
        MLoeschen.getItems().add(mDevice);
    }

    public void addMiUmbenennen(MenuItem mDevice)
    {
        mUmbenennen.getItems().add(mDevice);
    }

    /**
     * Reads serial.isConnected when the queued update runs, colours the status green or red, and
     * enables the load and save buttons only while connected.
     */
    public void updateLabel()
    {
        Platform.runLater(() ->
        {
            if (serial.isConnected())
            {
                LBLStatus.setTextFill(Paint.valueOf("green"));
                LBLStatus.setText(PRODUCTNAME + " Verbunden");
                BTNLoad.disableProperty().setValue(false);
                BTNSave.disableProperty().setValue(false);
            } else
            {
                LBLStatus.setTextFill(Paint.valueOf("red"));
                LBLStatus.setText(PRODUCTNAME + " nicht verbunden");
                BTNLoad.disableProperty().setValue(true);
                BTNSave.disableProperty().setValue(true);
            }
        });
    }

    public void updatePbSave(double status)
    {
        Platform.runLater(() -> pbSave.setProgress(status));
    }

    @FXML
    private void handleBTNLoad()
    {
        // Both buttons are disabled before the loader thread starts, so they cannot start a second
        // transfer while this one runs.
        BTNLoad.disableProperty().setValue(true);
        BTNSave.disableProperty().setValue(true);
        RecieverThread = new Thread(new DataReciever());
        RecieverThread.start();
    }

    @FXML
    private void handleBtnSave()
    {
        BTNSave.disableProperty().setValue(true);
        BTNLoad.disableProperty().setValue(true);
        SenderThread = new Thread(new DataSender());
        SenderThread.start();
    }

    public void showAlert(String title, String content)
    {
        Platform.runLater(() ->
        {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle(title);
            alert.setContentText(content);
            alert.setHeaderText(null);
            alert.show();
        });
    }

    public void askToLoad()
    {
        // Runs on the application thread because showAndWait requires it. PortScanner calls this
        // after a connection succeeds.
        Platform.runLater(() ->
        {
            Alert ask = new Alert(Alert.AlertType.INFORMATION);
            ask.setTitle("Verbunden");
            ask.setContentText("Daten von der Steuerung laden?");
            ask.getButtonTypes().clear();
            ask.getButtonTypes().addAll(ButtonType.NO, ButtonType.YES);
            ask.setHeaderText(null);
            Optional<ButtonType> btnGet = ask.showAndWait();
            if (btnGet.get() == ButtonType.YES)
            {
                handleBTNLoad();
            } else
            {
                // Answering no marks every script and command of each existing device as changed,
                // so the trigger panel check sees unsynchronised data and asks to load or save
                // first.
                for(Device d: device)
                {
                    if (d != null)
                    {
                        for(Script s: d.scripts)
                        {
                            s.txtChanged = true;
                            for(Command c: s.Cmd)
                                c.changed = true;
                        }    
                    }
                }
            }
        });
    }

    @FXML
    private void handlleMiTriggerPanel ( ActionEvent event)
    {
        // Counts dirty flags: the device name flag, plus, for each of the ten scripts, its name
        // flag and its ten command flags. One device therefore contributes at most 1 + 10 + 100 =
        // 111. A single changed command gives changes = 1, which is enough to show the prompt.
        int changes = 0;
        
        for(Device dev: Fpsm.controller.device)
        {
            if (dev != null)
            {
                if (dev.txtChanged)
                    changes++;
                
                for(int ScriptNo = 0; ScriptNo < 10; ScriptNo++)
                {
                    if(dev.scripts[ScriptNo].txtChanged)
                        changes++;
                    
                    for(int CmdNo = 0; CmdNo < 10; CmdNo++)
                    {
                        if(dev.scripts[ScriptNo].Cmd[CmdNo].changed)
                            changes++;
                    }
                    
                }
            }
        }
        
        if(changes > 0)
        {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("HAG PolyNet synchronisieren");
            alert.setContentText("Damit das Trigger Pannel korrekt funktionniert, muss zuerst synchronisiert werden");
            ButtonType btnLoad = new ButtonType("Laden");
            ButtonType btnSave = new ButtonType("Speichern");
            alert.getButtonTypes().clear();
            alert.getButtonTypes().addAll(ButtonType.CANCEL, btnLoad, btnSave);
            alert.setHeaderText(null);
            Optional<ButtonType> btnGet = alert.showAndWait();
            // Cancel returns without opening the panel.
            if (btnGet.get() == ButtonType.CANCEL)
                return;
            if (btnGet.get() == btnLoad)
            {
                handleBTNLoad();
                // Polls every 100 ms until the loader thread has finished, so the panel opens only
                // after loading is done.
                while (RecieverThread.isAlive())
                {
                    try
                    {
                        Thread.sleep(100);
                    } catch (InterruptedException ex)
                    {
                        Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            if (btnGet.get() == btnSave)
            {
                handleBtnSave();
                // Polls the same way until the sender thread has finished writing.
                while (SenderThread.isAlive())
                {
                    try
                    {
                        Thread.sleep(100);
                    } catch (InterruptedException ex)
                    {
                        Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
       
        }
        
        // A fresh scene and controller are loaded on every open and replace the previous ones in
        // TriggerStage.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("TriggerPannel.fxml"));
        try
        {
            TriggerStage.setScene(new Scene(loader.load()));
        } catch (IOException ex)
        {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Kept so that Device.setInactive can switch the trigger panel back to its first tab.
        TriggerController = loader.getController();
        
        TriggerStage.setTitle("Trigger Pannel");
        TriggerStage.setMinHeight(300.0);
        TriggerStage.setMinWidth(400);

        TriggerStage.show();
    }   

    @FXML
    private void handleMiAbout ( ActionEvent event)
    {
        Stage AboutStage = new Stage();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("About.fxml"));
        try
        {
            AboutStage.setScene(new Scene(loader.load()));
        } catch (IOException ex)
        {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        AboutStage.setTitle("About");
        AboutStage.setMinHeight(300.0);
        AboutStage.setMinWidth(400);

        // Returns only after the About window has been closed.
        AboutStage.showAndWait();
    }

    @FXML
    private void handleMiSaveFile(ActionEvent event)
    {
        try
        {
            FileChooser chooser = new FileChooser();
            chooser.setTitle("Wähle den Speicherort für die Skripts");
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("HAG PolyNet File", "*.poly"));
            chooser.setInitialFileName("Scripts.poly");
            // A cancelled dialog returns null, and nothing is written.
            File saveFile = chooser.showSaveDialog(Fpsm.scene.getWindow());
            if (saveFile == null)
                return;
            // Appends the extension when the chosen name lacks it; for example, Scripts becomes
            // Scripts.poly.
            if(!saveFile.getName().endsWith(".poly"))
            {
                saveFile = new File(saveFile.getAbsolutePath() + ".poly");
            }

            // Builds a properties-style text: a Date line first, then a DEV key for each non-null
            // device, an SCR key for each script, and CMD and DAT keys for each command, with
            // every index in hex. For device 1, script 2, command 3 with Cmd 5 and Data 255, this
            // writes CMD123=05 and DAT123=FF; device 16 is written as DEV10. handleMiLoadFile
            // reads the same keys back.
            String FileText = "Date=" + LocalDateTime.now().toString();
            for(Device d: device)
            {
                if (d != null)
                {
                    // The blank lines only separate devices for reading; Properties.load skips
                    // them.
                    FileText += String.format("\n\n\n\nDEV%X=%s", d.devNr, d.getDevicename());
                    for(Script s: d.scripts)
                    {
                        FileText += String.format("\n\nSCR%X%X=%s", d.devNr, s.scrNr, s.getName());
                        for(Command c: s.Cmd)
                        {
                            FileText += String.format("\nCMD%X%X%X=%02X", d.devNr, s.scrNr, c.CmdNr, c.Cmd);
                            FileText += String.format("\nDAT%X%X%X=%02X", d.devNr, s.scrNr, c.CmdNr, c.Data);
                        }
                    }
                }
            }

            try (FileWriter outputfile = new FileWriter(saveFile))
            {
                outputfile.write(FileText);
            }
        } catch (IOException ex)
        {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void handleMiLoadFile(ActionEvent event)
    {
        // Declared outside the try so the finally block can close it on every path.
        FileReader fileReader = null;
        try
        {
            FileChooser chooser = new FileChooser();
            chooser.setTitle("Wähle ein HAG PolyNet File");
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("HAG PolyNet File", "*.poly"));
            chooser.setInitialFileName("Scripts.poly");
            File loadFile = chooser.showOpenDialog(Fpsm.scene.getWindow());
            Properties prop = new Properties();
            // If the dialog is cancelled, loadFile is null and the FileReader constructor throws
            // NullPointerException. The generic catch below logs it, and nothing is loaded.
            fileReader = new FileReader(loadFile);
            prop.load(fileReader);


            // Addresses run from 0 to 16 to match the 17 slots of device. A slot is touched only
            // when its DEV key exists, and devices the file does not name keep their current
            // contents.
            for (int devNr = 0; devNr <= 16; devNr++)
            {
                if (prop.getProperty(String.format("DEV%X", devNr)) != null)
                {
                    // A missing address gets a new Device, which also adds its tabs and menus. An
                    // existing one is renamed and is flagged as changed even when the name is the
                    // same, because setDevicename skips equal names.
                    if (device[devNr] == null)
                    {
                        device[devNr] = new Device(prop.getProperty(String.format("DEV%X", devNr)), devNr);
                    } else
                    {
                        device[devNr].setDevicename(prop.getProperty(String.format("DEV%X", devNr)));
                        device[devNr].txtChanged = true;
                    }
                        
                    for(int scrNr = 0; scrNr < 10; scrNr++)
                    {
                        device[devNr].scripts[scrNr].setName(prop.getProperty(String.format("SCR%X%X", devNr, scrNr)));
                        device[devNr].scripts[scrNr].txtChanged = true;
                        for(int CmdNr = 0; CmdNr < 10; CmdNr++)
                        {
                            // Values are parsed as hex, with "0" as the default for missing keys,
                            // so "FF" becomes 255 and an absent command becomes 0. A malformed
                            // value throws NumberFormatException, which stops the loop and leaves
                            // the entries read so far applied.
                            device[devNr].scripts[scrNr].Cmd[CmdNr].Cmd = Integer.parseUnsignedInt(prop.getProperty(String.format("CMD%X%X%X", devNr, scrNr, CmdNr), "0"), 16);
                            device[devNr].scripts[scrNr].Cmd[CmdNr].Data = Integer.parseUnsignedInt(prop.getProperty(String.format("DAT%X%X%X", devNr, scrNr, CmdNr), "0"), 16);
                            device[devNr].scripts[scrNr].Cmd[CmdNr].changed = true;
                            device[devNr].scripts[scrNr].Cmd[CmdNr].updateText();
                        }
                    }
                }
            }
            
        } catch (FileNotFoundException ex)
        {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex)
        {
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        } finally
        {
            try
            {
                if (fileReader != null)
                    fileReader.close();
            } catch (IOException ex)
            {
                Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}

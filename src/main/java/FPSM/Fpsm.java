/*
 * Starts the JavaFX application. start loads a properties file from a product folder under the
 * user's Library directory into the shared config, loads the main window from MainWindow.fxml and
 * publishes its controller through the static controller field. main resumes only after the
 * application has exited. It then closes the serial port and writes config back to the same file,
 * so changes made to config while running are kept.
 */
package FPSM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Fpsm extends Application
{
    public static MainWindowController controller;
    public static Scene scene;
    public static Properties config = new Properties();
    
    private static final String FILENAME = "config.properties";
    private static final String DIRNAME =  MainWindowController.PRODUCTNAME;
    
    /**
     * Resolves to user.home/Library/HAG PolyNet/config.properties; start reads this same file and
     * main stores to it.
     */
    private static final File CONFIGFILE = new File (System.getProperty("user.home") + "/Library/" + DIRNAME + "/" + FILENAME);
   
    @Override
    public void start(Stage stage) throws Exception
    {
        File configDir = new File(System.getProperty("user.home") + "/Library/" + DIRNAME);
        if (configDir.exists() == false)
        {
            configDir.mkdirs();
        }
        // Makes sure the file exists so the FileReader below never fails on a first run; an empty
        // file loads as an empty config.
        CONFIGFILE.createNewFile(); //Erstellt es falls noch nicht exisisitert!
        FileReader fileReader = new FileReader(CONFIGFILE.getAbsolutePath());
        config.load(fileReader);
        fileReader.close();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("MainWindow.fxml"));
        Parent root = loader.load();
        // Assigned before controller.start(), because start() builds the first Device and its
        // constructor calls Fpsm.controller.addTab.
        controller = loader.getController();
        controller.start();
        scene = new Scene(root);
        stage.setScene(scene);
        stage.setTitle(MainWindowController.PRODUCTNAME);
        stage.setMinHeight(650);
        stage.setMinWidth(750);
        stage.show();
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        // launch returns only once the JavaFX application has exited, so the port close and config
        // store below run at shutdown.
        launch(args);
        serial.closePort();
        try (OutputStream output = new FileOutputStream(CONFIGFILE))
        {
            config.store(output, null);
        } catch (FileNotFoundException ex)
        {
            Logger.getLogger(Fpsm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(Fpsm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   
}

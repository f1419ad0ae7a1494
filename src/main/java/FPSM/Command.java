/*
 * Represents one script step as a menu button above a small label in a grid pane. The chosen menu
 * item sets a numeric command code, and a 32-bit data word holds that command's parameters.
 * Choosing an item opens a matching configuration dialog in the shared
 * MainWindowController.ConfigStage, after first storing this instance in that dialog controller's
 * static cmd field. The dialog later writes Data and calls updateText, which decodes the word,
 * written as eight hex digits, into a short readable summary on the label.
 */
package FPSM;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;

public class Command {

    private MenuButton Mb;
    private Label Lbl;
    /**
     * Index of the selected menu item; 0 is the empty item, meaning no command.
     */
    public int Cmd = 0;
    /**
     * Packed parameter word whose byte layout depends on Cmd; updateText() renders it as eight
     * uppercase hex digits before decoding.
     */
    public int Data = 0;
    public int CmdNr;
    private GridPane GpLbl = new GridPane();
    
    /**
     * Set to true before any dialog opens, so it is already true even if that dialog is later
     * cancelled.
     */
    public Boolean changed = true;

    public Command(int CmdNr) {
        this.CmdNr = CmdNr;        
        // The item order defines the command codes, because Cmd is the item's index: "" is 0,
        // "Warten" 1, and so on up to "Manuell" 13. Inserting or reordering items changes what
        // every stored Cmd means.
        Mb = new MenuButton("",
                null,
                new MenuItem(""),
                new MenuItem("Warten"),
                new MenuItem("Eingang"),
                new MenuItem("Ausgang"),
                new MenuItem("Weiche"),
                new MenuItem("Dimmen"),
                new MenuItem("Dimmen Rampe"),
                new MenuItem("Blinken"),
                new MenuItem("FL-Röhre"),
                new MenuItem("Flackern"),
                new MenuItem("Inst.Netz"),
                new MenuItem("Feuer"),
                new MenuItem("Wiederholen"),
                new MenuItem("Manuell")
        );
        Mb.setPrefWidth(500);
        
        // Three blank lines give the label its initial multi-line text until updateText replaces
        // it.
        Lbl = new Label("\n\n\n");
        Lbl.setFont(new Font(10));
        GpLbl.addRow(1);
        Lbl.setLineSpacing(0);
        Lbl.setPadding(new Insets(0, 0, 0, 10));
        Lbl.setPrefHeight(500);
        // The menu button sits in row 0 and the summary label directly below it in row 1 of the
        // same column.
        GpLbl.add(Mb, 0, 0);
        GpLbl.add(Lbl, 0, 1);
        
        // Wires every item, including the empty one, to handleMbEffect.
        enableMbAction();
    }
    
    public GridPane getTable(){
        return GpLbl;
    }
    public String getText(){
        return Mb.getText();
    }
    public String getLblText(){
        return Lbl.getText();
    }
    
    private void enableMbAction() {
        // Each item gets its own handler; the lambda captures the item so handleMbEffect can
        // switch on its text.
        Mb.getItems().forEach((item) -> {
            item.setOnAction((ActionEvent event) -> {
                handleMbEffect(item);
            });
        });
    }

    /**
     * Dispatches on the item text, so these strings must match the menu items exactly. The empty
     * item clears the step at once, and "Manuell" is applied directly with zero data. "Ausgang",
     * "FL-Röhre", "Flackern", "Inst.Netz" and "Feuer" fall to the default and share the generic
     * effect dialog, which also receives the item text through cmd_s. All dialogs load into the
     * one shared config stage, so opening another replaces its scene.
     */
    private void handleMbEffect(MenuItem Mi) {
        changed = true;
        try {
            FXMLLoader loader;
            switch (Mi.getText()) {
                case "":
                    Lbl.setText("");
                    Data = 0;
                    Cmd = 0;
                    Mb.setText("");
                    break;
                case "Warten":
                    // The static cmd must be set before load(), because the dialog controllers'
                    // initialize methods read it while loading to prefill their fields.
                    ConfigDelayController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigDelay.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(300);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                case "Blinken":
                    ConfigBlinkController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigBlink.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(300);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                    case "Dimmen":
                    ConfigDimController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigDim.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(300);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                case "Dimmen Rampe":
                    ConfigRampController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigRamp.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    // The ramp and repeat dialogs get a taller minimum height of 400; the others
                    // use 300.
                    MainWindowController.ConfigStage.setMinHeight(400);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                case "Wiederholen":
                    ConfigRepeatController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigRepeat.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(400);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                    case "Weiche":
                    ConfigTurnoutController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigTurnout.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(300);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                case "Eingang":
                    ConfigInputController.cmd = this;
                    loader = new FXMLLoader(getClass().getResource("ConfigInput.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(300);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
                case "Manuell":
                    // Cmd is not set here; updateText looks up the index of "Manuell" (13) in the
                    // menu and stores it.
                    updateText("Manuell", "00000000");
                    break;
                default:
                    ConfigEffectController.cmd = this;
                    ConfigEffectController.cmd_s = Mi.getText();
                    loader = new FXMLLoader(getClass().getResource("ConfigEffect.fxml"));
                    MainWindowController.ConfigStage.setScene(new Scene(loader.load()));
                    MainWindowController.ConfigStage.setMinHeight(300);
                    MainWindowController.ConfigStage.setMinWidth(400);
                    MainWindowController.ConfigStage.show();
                    break;
            }
        } catch (IOException ex) {
            // A failed FXML load is only logged, so the step keeps its previous Cmd and Data,
            // although changed is already true.
            Logger.getLogger(MainWindowController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Re-renders from the stored fields. For example, Data 1500 becomes "000005DC", which the
     * "Warten" case shows as "1.5 Sekunden".
     */
    public void updateText() {
        updateText(Cmd, String.format("%08X", Data));
    }

    /**
     * cmd must be a valid menu index from 0 to 13, or get throws.
     */
    public void updateText(int cmd, String data) {
        // Turns the numeric code into its item text, then delegates to the string overload.
        updateText(Mb.getItems().get(cmd).getText(),data);
    }
    
    public void updateText(String cmd_s, String data) {
        // Everything runs later on the FX thread, so callers on other threads may use this. Cmd is
        // therefore updated only after this method has returned. The byte helpers slice fixed
        // positions, so data must have at least eight hex digits.
        Platform.runLater(() -> {
            Mb.setText(cmd_s);
            // Recovers Cmd from the text. The empty string matches item 0, and text that matches
            // no item leaves Cmd unchanged.
            Mb.getItems().forEach((item) -> {
                if (item.getText().equals(cmd_s)) {
                    Cmd = Mb.getItems().indexOf(item);
                }
            });
            switch (cmd_s) {
                case "Warten":
                    // Data is in milliseconds; "00000BB8" (3000) shows "3.0 Sekunden".
                    Lbl.setText(data32(data, 1000) + " Sekunden");
                    break;
                case "Eingang":
                    //0x0000PPEE (EE = Eingang - 1, PP = Polarität)
                    Lbl.setText("Eing.: " + (data8(data,0) + 1) + "\n"
                    + ((data8(data,1) == 0) ? "Negativ" : "Positiv"));
                    break;
                case "Ausgang":            
                    EffectText(data);
                    break;
                case "Weiche":
                    //0x0000RRAA (AA = erster Ausgang - 1, RR = Richtung)
                    Lbl.setText(OutputString(data) + " - " + (((data8(data,0)) + 2) + "\n"
                    + ((0 == data8(data,1)) ? "links" : "rechts")));
                    break;
                case "Dimmen":
                    //DIMM-EASY: 0x00SSRRLL (LL = PIN - 1,RR=Helligkeit,SS=rel)
                    if (data8(data,2) == 0){                        
                        Lbl.setText(OutputString(data) + "\n" + data8(data,1) + "%");
                    }else{
                        int brightness = data8(data,1);
                        // Two's-complement decoding: 0xE2 (226) becomes 226 - 256 = -30 and shows
                        // "rel. -30%". Non-negative steps get an explicit "+".
                        if(brightness > 127){
                            brightness-=256;
                            Lbl.setText(OutputString(data) + "\nrel. " + brightness + "%");
                        }else{
                            Lbl.setText(OutputString(data) + "\nrel. +" + brightness + "%");
                        }
                    }
                    break;
                case "Dimmen Rampe":
                    //0xTTZZSSLL (LL = Ausgang - 1, SS = Start-, ZZ = Zielhelligkeit, TT = Zeit in 0.1 s)
                    Lbl.setText(OutputString(data) + "\n"
                            + data8(data,1) + "% -" + data8(data,2) + "%, "
                            + data8(data,3,10) + "s");
                    break;
                case "Blinken":
                    //0xAAEESSLL (LL = Ausgang - 1, SS = Ein/Aus, EE = Ein-, AA = Aus-Zeit in 0.1 s)
                    if (data8(data,1,1) == 1) {
                        Lbl.setText(OutputString(data) + "\n" 
                                + data8(data,2,10) + "s Ein, " + data8(data,3,10) + "s Aus");
                    }else{
                        Lbl.setText(OutputString(data) + "\nAusschalten");
                    }
                    break;
                case "FL-Röhre":
                    EffectText(data);
                    break;
                case "Flackern":
                    EffectText(data);
                    break;
                case "Inst.Netz":
                    EffectText(data);
                    break;
                case "Feuer":
                    EffectText(data);
                    break;
                case "Wiederholen":
                    //0x0000WWBB (BB = Anzahl Befehle, WW = Wiederholungen, FF = alle bzw. unendlich)
                    if(data8(data,0) == 255){
                        Lbl.setText("Alle Befehle\n");
                    }else{
                        Lbl.setText("Letzte " + data8(data,0) + " Befehle\n");
                    }                    
                    if(255 == data8(data,1)){
                        // Appends to the first line set just above, which already ends with a
                        // newline.
                        Lbl.setText(Lbl.getText() + "unendlich");
                    }else{
                        Lbl.setText(Lbl.getText() + data8(data,1) + " mal");
                    }
                    break;
                case "Manuell":                    
                    Lbl.setText("Über Trigger-Pannel\nstarten");
                    break;
                default:
                    Lbl.setText("");
                    break;
            }
        });
    }
    /**
     * Shared summary for the simple on/off effects: byte 0 is the output, and byte 1 equal to 1
     * means switch on, any other value off.
     */
    private void EffectText(String data){
        String einaus = "Ausschalten";
        if (data8(data,1) == 1){
            einaus = "Einschalten";
        }
        Lbl.setText(OutputString(data)+ "\n" + einaus);
    }
    /**
     * Byte 0 holds the output number minus one; shown numbers above 20 become "LED". Raw 0x13 (19)
     * shows "Ausg.:20", while raw 0x14 (20) shows "Ausg.: LED".
     */
    private String OutputString(String data){
        int data_i = data8(data,0) + 1;
        if(data_i > 20){
            return ("Ausg.: LED");
        }else{
            return ("Ausg.:" + data_i);
        }
    }
    
    /**
     * Index 0 is the least significant byte, the last two hex digits, and index 3 is the first
     * two. An index outside 0 to 3 yields 0. A divisor above 1 scales the byte, so "0A" with
     * divisor 10 gives 1.0.
     */
    private float data8(String data, int index, int divisor) {
        int value = 0;
        switch (index) {
            case 0:
                value = Integer.parseInt(data.substring(6, 8), 16);
                break;
            case 1:
                value = Integer.parseInt(data.substring(4, 6), 16);
                break;
            case 2:
                value = Integer.parseInt(data.substring(2, 4), 16);
                break;
            case 3:
                value = Integer.parseInt(data.substring(0, 2), 16);
                break;
        }
        if (divisor > 1) {
            return ((float) value / divisor);
        }

        return value;
    }

    /**
     * Same fixed-position byte slicing as the float overload, without scaling.
     */
    private int data8(String data, int index) {
        int value = 0;
        switch (index) {
            case 0:
                value = Integer.parseInt(data.substring(6, 8), 16);
                break;
            case 1:
                value = Integer.parseInt(data.substring(4, 6), 16);
                break;
            case 2:
                value = Integer.parseInt(data.substring(2, 4), 16);
                break;
            case 3:
                value = Integer.parseInt(data.substring(0, 2), 16);
                break;
        }
        return value;
    }

    /**
     * 16-bit variant: index 0 reads the low four hex digits and index 1 the high four. The result
     * is returned as a string, scaled when the divisor is above 1.
     */
    private String data16(String data, int index, int divisor) {
        int value = 0;
        switch (index) {
            case 0:
                value = Integer.parseInt(data.substring(4, 8), 16);
                break;
            case 1:
                value = Integer.parseInt(data.substring(0, 4), 16);
                break;
        }
        if (divisor > 1) {
            return String.valueOf((float) value / divisor);
        }
        return String.valueOf(value);
    }

    /**
     * Parses the whole string as one hex number. With a divisor above 1 the result is printed as a
     * float, so "000001F4" with divisor 1000 gives "0.5".
     */
    private String data32(String data, int divisor) {
        if (divisor > 1) {
            return String.valueOf((float) Integer.parseInt(data, 16) / divisor);
        } else {
            return String.valueOf(Integer.parseInt(data, 16));
        }
    }

    /**
     * These two setters write raw text through runLater without decoding anything, and they leave
     * Cmd and Data untouched.
     */
    public void updateLbl(String text) {
        Platform.runLater(() -> {
            Lbl.setText(text);
        });
    }
    public void updateMb(String text) {
        Platform.runLater(() -> {
            Mb.setText(text);
        });
    }

}

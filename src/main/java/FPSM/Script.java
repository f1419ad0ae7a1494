/*
 * Holds one script of a device: an editable name and ten Command rows shown in a grid, plus a
 * trigger panel whose button runs the script on the hardware over the serial link. A text listener
 * on the name field keeps the delete menu item and the trigger button labelled with the name, and
 * the name is normalized when focus changes. txtChanged and each Command's changed flag are raised
 * whenever the name or commands change. setState takes a step index and either dims the button or
 * shows that step's command under "Next:".
 */
package FPSM;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

public class Script {

    public int scrNr;
    private int devNr;
    private int state;

    private TextField TfName;
    private String OldScriptName;
    private GridPane GpScript = new GridPane();

    /**
     * Starts true, so a freshly built script already counts as changed.
     */
    public boolean txtChanged = true;

    public MenuItem MiLoeschen = new MenuItem();

    /**
     * Always ten rows. The constructor, the delete action and setState index into this array by
     * step number 0 to 9.
     */
    public Command[] Cmd = new Command[10];

    private Label TrigLbl;
    private Button TrigBtn;
    private GridPane TrigGp;

    public Script(int scriptnumber, int devicenumber) {
        devNr = devicenumber;
        scrNr = scriptnumber;
        TfName = new TextField("Skript_" + scriptnumber);
        OldScriptName = TfName.getText();
        MiLoeschen.setText(TfName.getText());

        GpScript.setGridLinesVisible(true);
        GpScript.addRow(0, TfName);

        // Row 0 of the grid holds the name field, so command line n goes into grid row n + 1.
        for (int line = 0; line < 10; line++) {
            Cmd[line] = new Command(line);
            GpScript.addRow(0);
            GpScript.add(Cmd[line].getTable(), 0, line + 1);
        }
        // The text listener uses TrigBtn, which only exists once initTrig has run. No text change
        // happens between these calls, so the order is harmless.
        enableTfNameAction();
        enableMiLoeschenAction();
        initTrig();
    }

    private void initTrig() {
        // The button sits in an AnchorPane with 20/5 px insets so it stretches to fill its cell.
        // Column 1 holds "Next:" above TrigLbl, which setState fills.
        TrigBtn = new Button(TfName.getText());
        AnchorPane.setTopAnchor(TrigBtn, 20d);
        AnchorPane.setLeftAnchor(TrigBtn, 5d);
        AnchorPane.setRightAnchor(TrigBtn, 5d);
        AnchorPane.setBottomAnchor(TrigBtn, 20d);
        AnchorPane ap = new AnchorPane();
        ap.setPrefSize(500, 500);
        ap.getChildren().add(TrigBtn);
        enableBtnTrigAction();
        TrigLbl = new Label("");
        TrigLbl.setPadding(new Insets(0, 0, 0, 10));
        TrigLbl.setPrefSize(500, 500);
        Label next = new Label("Next:");
        next.setPadding(new Insets(0, 0, 0, 10));
        GridPane NextGp = new GridPane();
        NextGp.setPrefSize(500, 500);
        NextGp.add(next, 0, 0);
        NextGp.add(TrigLbl, 0, 1);

        TrigGp = new GridPane();
        TrigGp.add(ap, 0, 0);
        TrigGp.add(NextGp, 1, 0);

    }

    public GridPane getTrigger() {
        return TrigGp;
    }

    public GridPane getTable() {
        return GpScript;
    }

    private void enableTfNameAction() {
        // Fires on both focus gain and loss, but only acts when the text differs from
        // OldScriptName. Storing the cleaned name there stops the listener from acting again until
        // the next edit.
        TfName.focusedProperty().addListener(event -> {
            if (!TfName.getText().equals(OldScriptName)) {
                TfName.setText(TfName.getText().trim());
                TfName.setText(TfName.getText().replace(" ", "_"));
                // Example: "  my long script name " is trimmed to "my long script name", becomes
                // "my_long_script_name", then is cut to 15 characters, giving "my_long_script_".
                if (TfName.getText().length() > 15) {
                    TfName.setText(TfName.getText().substring(0, 15));
                }
                txtChanged = true;
                OldScriptName = TfName.getText();
            }
        });
        // Each setText in the focus listener passes through here too, so the menu item and button
        // always show the normalized name.
        TfName.textProperty().addListener(event -> {
            MiLoeschen.setText(TfName.getText()); // keep menu item and trigger button in sync with the script name
            TrigBtn.setText(TfName.getText());
        });
    }

    void setState(int state) {
        this.state = state;
        // 15 means no active step: the button is dimmed to half opacity and the label is cleared.
        // Any other value is used as an index into Cmd.
        if (state == 15) {
            TrigBtn.setOpacity(0.5);
        } else {
            TrigBtn.setOpacity(1.0);
        }
        // The label text is deferred to the FX application thread through Platform.runLater.
        Platform.runLater(() -> {
            if (state == 15) {
                TrigLbl.setText("");
            } else {
                TrigLbl.setText(Cmd[state].getText() + "\n" + Cmd[state].getLblText());
            }
        });
    }

    private void enableBtnTrigAction() {
        // Runs on the FX application thread, which waits there up to 2000 ms for the reply. The
        // serial lock keeps this request and its "ok" from interleaving with the status polling.
        TrigBtn.setOnAction(event -> {
            try {
                serial.lock();
                serial.writeString(String.format("set run %d %d\r\n", devNr, scrNr));
                if (!serial.GetFullLine(2000).equals("ok")) {
                    throw new Exception("timeout waiting on \"ok\" from FPSM");
                }
            } catch (Exception ex) {
                // Any failure, including a reply other than "ok", closes the port. The finally
                // block still releases the lock.
                System.err.print(ex);
                serial.closePort();
            } finally{
                serial.unlock();
            }
        });
    }

    private void enableMiLoeschenAction() {
        MiLoeschen.setOnAction(event -> {
            // Resets the name to its default and clears all ten commands. Every Command is marked
            // changed, so the whole script counts as modified.
            TfName.setText("Skript_" + scrNr);
            txtChanged = true;
            for (int CmdNr = 0; CmdNr < 10; CmdNr++) {
                Cmd[CmdNr].updateMb("");
                Cmd[CmdNr].Data = 0;
                Cmd[CmdNr].changed = true;
                Cmd[CmdNr].updateText("", "0");
            }
        });

    }

    public void setName(String text) {
        // OldScriptName is set first, so the focus listener later sees the text as unchanged and
        // does not normalize an externally supplied name.
        if (!TfName.getText().equals(text)) {
            OldScriptName = text;
            txtChanged = true;
            Platform.runLater(() -> TfName.setText(text));
        }

    }

    public String getName() {
        return TfName.getText();
    }
}

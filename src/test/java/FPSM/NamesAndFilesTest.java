/*
 * Checks module and script renaming, clearing a script through the delete menu, and saving scripts
 * to and loading them from a .poly file, including how the file's extra module affects later
 * transfers. All tests share one program run after the load prompt has been declined, and each
 * edits a different script slot. File dialogs are native GTK choosers, so fileMenu and chooser
 * drive them by keystrokes and notice them only through the main window's focus.
 */
package FPSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Renaming modules and scripts, clearing scripts, and keeping scripts in .poly files. */
class NamesAndFilesTest extends ProgramTest {

    @BeforeAll
    static void declineLoad() throws Exception {
        answerLoadPrompt(ButtonType.NO);
    }

    @Test
    void renameModuleFromItsTabOrItsMenuEntry() throws Exception {
        robot.rightClickOn((Node) robot.lookup(".tab").query());
        clickMenuEntry("Umbenennen");
        TextField name = openedRenameField();
        assertEquals(Fpsm.controller.device[0].getDevicename(), name.getText());
        // The space becomes an underscore, and the tab and the first entries of both module menus
        // follow the new name.
        typeInto(name, "Modul A").push(KeyCode.ENTER);
        waitUntil(() -> renameField() == null && "Modul_A".equals(mainTab().getText()));
        assertEquals("Modul_A", menu("Löschen").getItems().get(0).getText());
        assertEquals("Modul_A", menu("Umbenennen").getItems().get(0).getText());

        robot.clickOn("Umbenennen");
        clickMenuEntry("Modul_A");
        typeInto(openedRenameField(), "Nicht").push(KeyCode.ESCAPE);
        waitUntil(() -> renameField() == null);
        assertEquals("Modul_A", Fpsm.controller.device[0].getDevicename());
        assertEquals("Modul_A", mainTab().getText());
    }

    @Test
    void scriptNameIsNormalisedWhenItsFieldLosesFocus() throws Exception {
        // The expected result equals the input with its outer spaces dropped, inner spaces turned
        // into underscores and cut to 15 characters; the script's delete-menu entry shows the same
        // text.
        renameScript(0, 1, " my long script name ");
        waitUntil(() -> "my_long_script_".equals(nameField(0, 1).getText()));
        assertEquals("my_long_script_", script(0, 1).MiLoeschen.getText());
    }

    @Test
    void loeschenResetsTheNameAndEmptiesTheSteps() throws Exception {
        renameScript(0, 3, "Weg");
        setWarten(script(0, 3).Cmd[2], "3");
        robot.clickOn("Löschen");
        // The delete menu nests scripts under their module, so the module's current name is
        // clicked first, then the script's.
        clickMenuEntry(Fpsm.controller.device[0].getDevicename(), "Weg");
        waitUntil(() -> "Skript_3".equals(nameField(0, 3).getText()) && "".equals(script(0, 3).Cmd[2].getText()));
        for (Command c : script(0, 3).Cmd) {
            assertEquals(0, c.Data);
            assertEquals(0, c.Cmd);
            assertEquals("", c.getLblText());
        }
    }

    @Test
    void scriptsGoToAPolyFileAndComeBack() throws Exception {
        // The file is deleted first so that the exists check below proves this save wrote it.
        File file = new File(System.getProperty("user.home"), "skripte.poly");
        file.delete();
        renameScript(0, 5, "Datei");
        setWarten(script(0, 5).Cmd[1], "1.5");
        fileMenu("Skripts in Datei speichern");
        // The save chooser gets the path without the extension, yet the wait is for the .poly
        // name, so the save adds it.
        chooser(file.getPath().replace(".poly", ""), false);
        waitUntil(file::exists);

        renameScript(0, 5, "Anders");
        setWarten(script(0, 5).Cmd[1], "9");
        Files.writeString(file.toPath(), "\nDEV2=Zusatz\n", StandardOpenOption.APPEND);
        fileMenu("Skripts aus Datei laden");
        chooser(file.getPath(), true);
        waitUntil(() -> "Datei".equals(nameField(0, 5).getText()) && "1.5 Sekunden".equals(script(0, 5).Cmd[1].getLblText()));
        assertEquals("Warten", script(0, 5).Cmd[1].getText());
        assertEquals(1, script(0, 5).Cmd[1].Cmd);
        assertEquals(1500, script(0, 5).Cmd[1].Data);
        waitUntil(() -> Fpsm.controller.device[2] != null && "Zusatz".equals(tabs().getTabs().get(1).getText()));

        // The controller lacks that module: saving reports the failure and drops the connection,
        // and the port scanner connects again.
        robot.clickOn("#BTNSave");
        // After the failure alert the scanner reconnects and the load prompt shows again; the
        // unsaved module stays marked changed.
        answer(alert("starte die Übertragung erneut"), ButtonType.OK);
        answerLoadPrompt(ButtonType.NO);
        assertTrue(Fpsm.controller.device[2].txtChanged);

        // A load marks that module inactive, and saving then passes it by and keeps the connection.
        robot.clickOn("#BTNLoad");
        // The disabled trigger tab marks the module inactive, and a free lock permit shows that
        // the load's exchange has ended.
        waitUntil(() -> Fpsm.controller.device[2].getTriggerTab().isDisable() && serial.lock.availablePermits() == 1);
        renameScript(0, 6, "Danach");
        robot.clickOn("#BTNSave");
        ProgressBar bar = robot.lookup("#pbSave").queryAs(ProgressBar.class);
        waitUntil(() -> !script(0, 6).txtChanged && bar.getProgress() == 0);
        // No alert is showing, the connection holds, and the inactive module is still marked
        // changed because the save passed it by.
        assertFalse(onFx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane)));
        assertTrue(serial.isConnected());
        assertTrue(Fpsm.controller.device[2].txtChanged);
    }

    @Test
    void aCancelledChooserChangesNothing() throws Exception {
        // Counts the entries in the home directory so that a file written by a cancelled save
        // would show up as a difference.
        File before = new File(System.getProperty("user.home"));
        int files = before.list().length;
        String name = nameField(0, 7).getText();
        fileMenu("Skripts in Datei speichern");
        robot.push(KeyCode.ESCAPE);
        waitUntil(() -> Fpsm.scene.getWindow().isFocused());
        fileMenu("Skripts aus Datei laden");
        robot.push(KeyCode.ESCAPE);
        waitUntil(() -> Fpsm.scene.getWindow().isFocused());
        assertEquals(files, before.list().length);
        assertEquals(name, nameField(0, 7).getText());
        assertTrue(Fpsm.scene.getWindow().isShowing());
    }

    /** Opens a file chooser from the file menu and waits until it has the focus. */
    private static void fileMenu(String entry) throws Exception {
        robot.clickOn("Datei");
        clickMenuEntry(entry);
        // Losing focus only shows that the chooser has opened; the fixed pause follows before any
        // keys are sent.
        waitUntil(() -> !Fpsm.scene.getWindow().isFocused());
        Thread.sleep(500);
    }

    /** Types a full path into GTK's file chooser, then Enter. */
    private static void chooser(String path, boolean open) throws Exception {
        // Ctrl+L opens the open chooser's location field; in the save chooser Ctrl+A selects the
        // name text so that typing replaces it.
        robot.push(KeyCode.CONTROL, open ? KeyCode.L : KeyCode.A);
        // Letters and digits map to their key codes, with Shift for capitals, and an underscore is
        // Shift+minus; any other character is typed as slash, period or, failing those, minus, so
        // only paths made of these characters come through intact.
        for (char c : path.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                KeyCode key = KeyCode.getKeyCode(String.valueOf(Character.toUpperCase(c)));
                if (Character.isUpperCase(c)) {
                    robot.push(KeyCode.SHIFT, key);
                } else {
                    robot.type(key);
                }
            } else if (c == '_') {
                robot.push(KeyCode.SHIFT, KeyCode.MINUS);
            } else {
                robot.type(c == '/' ? KeyCode.SLASH : c == '.' ? KeyCode.PERIOD : KeyCode.MINUS);
            }
        }
        // Enter may first close the location's completion list; it is pressed until the chooser closes.
        for (int i = 0; i < 5 && !Fpsm.scene.getWindow().isFocused(); i++) {
            robot.type(KeyCode.ENTER);
            Thread.sleep(1000);
        }
    }

    private static TextField openedRenameField() throws Exception {
        waitUntil(() -> renameField() != null);
        return renameField();
    }

    /**
     * Searches every showing window for the rename field and returns null when none is open, so
     * callers can wait for it to appear or to disappear.
     */
    private static TextField renameField() throws Exception {
        return onFx(() -> {
            for (Window w : Window.getWindows()) {
                Node field = w.isShowing() ? w.getScene().getRoot().lookup("#TfName") : null;
                if (field != null) {
                    return (TextField) field;
                }
            }
            return null;
        });
    }

    private static TabPane tabs() {
        return robot.lookup("#TpMain").queryAs(TabPane.class);
    }

    private static Tab mainTab() {
        return tabs().getTabs().get(0);
    }
}

package FPSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Connect, load and save through the controller stand-in, in this order, in one program run. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControllerTest extends ProgramTest {

    @Test
    @Order(1)
    void connectEnablesTransfersAndDecliningTheLoadMarksEverythingChanged() throws Exception {
        Label status = robot.lookup("#LBLStatus").queryAs(Label.class);
        waitUntil(() -> status.getText().equals(MainWindowController.PRODUCTNAME + " Verbunden"));
        assertEquals(Color.GREEN, status.getTextFill());
        assertFalse(robot.lookup("#BTNLoad").queryButton().isDisabled());
        assertFalse(robot.lookup("#BTNSave").queryButton().isDisabled());
        // One exchange with the controller at a time: the port scanner's start leaves one permit.
        assertEquals(1, serial.lock.availablePermits());

        // The flags are cleared on the FX thread first so that the wait below sees the decline set
        // them again; without this it could pass on flags left over from startup.
        onFx(() -> {
            script(0, 3).txtChanged = false;
            script(0, 3).Cmd[7].changed = false;
            return null;
        });
        answerLoadPrompt(ButtonType.NO);
        waitUntil(() -> script(0, 3).txtChanged && script(0, 3).Cmd[7].changed);
        // Declining the load marks every script and step of the main module changed, so the next
        // save sends all of it.
        for (Script s : Fpsm.controller.device[0].scripts) {
            assertTrue(s.txtChanged);
            for (Command c : s.Cmd) {
                assertTrue(c.changed);
            }
        }
    }

    @Test
    @Order(2)
    void loadReadsEveryModuleWithItsNamesAndSteps() throws Exception {
        robot.clickOn("#BTNLoad");
        // The load counts as finished once the second module exists, its last step has been filled
        // and the main module's last step is marked unchanged.
        waitUntil(() -> Fpsm.controller.device[1] != null
                && "".equals(script(1, 9).Cmd[9].getLblText()) && !script(0, 9).Cmd[9].changed);
        TabPane tabs = robot.lookup("#TpMain").queryAs(TabPane.class);
        waitUntil(() -> tabs.getTabs().size() == 2 && robot.lookup("#pbSave").queryAs(ProgressBar.class).getProgress() == 0);
        // The loaded module gets its own tab and becomes the last entry of both module menus, and
        // its delete submenu holds one entry per script.
        assertEquals("Modul_1", tabs.getTabs().get(1).getText());
        assertEquals("Modul_1", lastItem("Löschen").getText());
        assertEquals("Modul_1", lastItem("Umbenennen").getText());
        assertEquals(10, ((Menu) lastItem("Löschen")).getItems().size());
        for (int dev = 0; dev < 2; dev++) {
            assertFalse(Fpsm.controller.device[dev].txtChanged);
            for (int scr = 0; scr < 10; scr++) {
                assertFalse(script(dev, scr).txtChanged);
                for (Command c : script(dev, scr).Cmd) {
                    assertFalse(c.changed);
                }
            }
        }
        for (int scr = 0; scr < 10; scr++) {
            assertEquals("Skript_" + scr, nameField(1, scr).getText());
            for (Command c : script(1, scr).Cmd) {
                assertEquals("", c.getText());
                assertEquals("", c.getLblText());
            }
        }
        assertFalse(robot.lookup("#BTNLoad").queryButton().isDisabled());
    }

    @Test
    @Order(3)
    void saveSendsChangedNamesAndStepsThatALoadBringsBack() throws Exception {
        // One name and two steps are changed and saved, then overwritten locally before loading,
        // so the restored values can only come from the controller.
        renameScript(0, 4, "Gespeichert");
        pickStep(script(0, 4).Cmd[0], "Manuell");
        waitUntil(() -> "Manuell".equals(script(0, 4).Cmd[0].getText()));
        // Blinken with a 15 s off time: a data word with its top bit set.
        open(script(0, 4).Cmd[1], "Blinken");
        choose("#cbOutput", "Ausgang 9");
        typeInto(dialogNode("#tfOntime"), "0.5");
        typeInto(dialogNode("#tfOfftime"), "15").push(KeyCode.ENTER);
        waitUntil(() -> "Blinken".equals(script(0, 4).Cmd[1].getText()));
        robot.clickOn("#BTNSave");
        waitUntil(() -> !script(0, 4).txtChanged && !script(0, 4).Cmd[0].changed && !script(0, 4).Cmd[1].changed
                && !robot.lookup("#BTNSave").queryButton().isDisabled());

        renameScript(0, 4, "Anders");
        pickStep(script(0, 4).Cmd[0], "");
        pickStep(script(0, 4).Cmd[1], "");
        waitUntil(() -> "".equals(script(0, 4).Cmd[0].getText()) && "".equals(script(0, 4).Cmd[1].getText()));
        robot.clickOn("#BTNLoad");
        waitUntil(() -> "Gespeichert".equals(nameField(0, 4).getText()) && "Manuell".equals(script(0, 4).Cmd[0].getText())
                && "Blinken".equals(script(0, 4).Cmd[1].getText()));
        assertEquals("Über Trigger-Pannel\nstarten", script(0, 4).Cmd[0].getLblText());
        // Manuell is command 13, and the Blinken data word equals the one StepDialogTest expects
        // for the same dialog input, so it survives the round trip unchanged.
        assertEquals(13, script(0, 4).Cmd[0].Cmd);
        assertEquals("Ausg.:9\n0.5s Ein, 15.0s Aus", script(0, 4).Cmd[1].getLblText());
        assertEquals(0x96050108, script(0, 4).Cmd[1].Data);
    }

    /**
     * Returns the last entry of a menu-bar menu, where a loaded module's entry lands; an empty
     * menu would throw.
     */
    private static MenuItem lastItem(String menuText) {
        Menu menu = menu(menuText);
        return menu.getItems().get(menu.getItems().size() - 1);
    }
}

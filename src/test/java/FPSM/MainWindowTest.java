/*
 * Checks the main window's state right after start, with the load prompt declined, and the About
 * dialog opened from the help menu and closed again.
 */
package FPSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainWindowTest extends ProgramTest {

    /**
     * Answering the prompt before any test leaves the startup defaults in place and no alert over
     * the window.
     */
    @BeforeAll
    static void declineLoad() throws Exception {
        answerLoadPrompt(ButtonType.NO);
    }

    @Test
    void startShowsTheMainModuleWithTenScriptsOfTenSteps() throws Exception {
        TabPane tabs = robot.lookup("#TpMain").queryAs(TabPane.class);
        // The tab list is read through onFx so that it is not touched off the FX thread.
        Tab first = onFx(() -> tabs.getTabs().get(0));
        assertEquals("Hauptmodul", first.getText());
        for (int scr = 0; scr < 10; scr++) {
            assertEquals("Skript_" + scr, nameField(0, scr).getText());
            for (int step = 0; step < 10; step++) {
                assertTrue(stepButton(script(0, scr).Cmd[step]).isVisible());
                assertEquals("", script(0, scr).Cmd[step].getText());
            }
        }
    }

    @Test
    void aboutOpensFilledAndCloses() throws Exception {
        robot.clickOn("Hilfe");
        clickMenuEntry("Über");
        // The About stage opens after the menu click, so its lookup is polled before its nodes are
        // used.
        waitUntil(() -> aboutStage() != null);
        Stage about = aboutStage();
        assertTrue(robot.from(about.getScene().getRoot()).lookup("#LblTitle").queryAs(Label.class).getText().contains("1.1"));
        assertFalse(robot.from(about.getScene().getRoot()).lookup("#LblInfo").queryAs(Label.class).getText().isEmpty());
        robot.clickOn(robot.from(about.getScene().getRoot()).lookup("#BtnClose").queryButton());
        waitUntil(() -> !about.isShowing());
    }

    /**
     * Finds the showing stage titled About, or returns null, so that waitUntil can poll for it.
     */
    private static Stage aboutStage() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Stage && "About".equals(((Stage) w).getTitle())) {
                return (Stage) w;
            }
        }
        return null;
    }
}

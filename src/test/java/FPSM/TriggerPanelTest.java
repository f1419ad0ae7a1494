package FPSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The trigger panel, with the controller stand-in running the scripts. */
class TriggerPanelTest extends ProgramTest {

    /**
     * alert matches content exactly, so this text must match the program's prompt character for
     * character.
     */
    static final String SYNC = "Damit das Trigger Pannel korrekt funktionniert, muss zuerst synchronisiert werden";

    @BeforeAll
    static void load() throws Exception {
        answerLoadPrompt(ButtonType.YES);
        waitUntil(() -> Fpsm.controller.device[1] != null && !script(1, 9).Cmd[9].changed);
    }

    @Test
    void cancellingTheSyncPromptOpensNoPanel() throws Exception {
        // Any panel left open is closed first so that the check below shows only whether this
        // cancel opened one.
        onFx(() -> {
            MainWindowController.TriggerStage.close();
            return null;
        });
        pickStep(script(0, 6).Cmd[0], "Manuell");
        robot.clickOn("Trigger Pannel");
        answer(alert(SYNC), ButtonType.CANCEL);
        // The pause gives a wrongly opened panel time to show before the check.
        Thread.sleep(1000);
        assertFalse(MainWindowController.TriggerStage.isShowing());
    }

    @Test
    void panelLoadsFirstThenRunsAScriptAndShowsItsNextStep() throws Exception {
        setWarten(script(0, 2).Cmd[0], "2.5");
        robot.clickOn("#BTNSave");
        waitUntil(() -> !script(0, 2).Cmd[0].changed && !robot.lookup("#BTNSave").queryButton().isDisabled());
        // This step is edited only locally; answering Laden reloads from the controller and drops
        // the edit, as the empty text then shows.
        setWarten(script(0, 2).Cmd[1], "4");

        robot.clickOn("Extras");
        clickMenuEntry("Trigger Pannel");
        DialogPane sync = alert(SYNC);
        answer(sync, sync.getButtonTypes().filtered(b -> "Laden".equals(b.getText())).get(0));
        waitUntil(() -> MainWindowController.TriggerStage.isShowing());
        assertEquals("", script(0, 2).Cmd[1].getText());
        TabPane tabs = robot.from(MainWindowController.TriggerStage.getScene().getRoot()).lookup("#tpTrig").queryAs(TabPane.class);
        assertEquals(2, tabs.getTabs().size());
        assertEquals(nameField(0, 2).getText(), trigger(2).getText());

        runAndSeeNextStep();
        onFx(() -> {
            MainWindowController.TriggerStage.close();
            return null;
        });
        // Reopening brings no prompt here, and the panel starts again from the idle state that
        // runAndSeeNextStep checks first.
        robot.clickOn("Trigger Pannel");
        waitUntil(() -> MainWindowController.TriggerStage.isShowing());
        runAndSeeNextStep();
    }

    private static void runAndSeeNextStep() throws Exception {
        // Before the run the trigger has opacity 0.5 and no next step; after the click it has full
        // opacity and shows the script's first step, while the next script's trigger stays
        // unchanged.
        waitUntil(() -> trigger(2).getOpacity() == 0.5 && "".equals(next(2).getText()));
        robot.clickOn(trigger(2));
        waitUntil(() -> "Warten\n2.5 Sekunden".equals(next(2).getText()));
        assertEquals(1.0, trigger(2).getOpacity());
        assertEquals(0.5, trigger(3).getOpacity());
        assertEquals("", next(3).getText());
    }

    private static Button trigger(int scr) {
        return robot.from(script(0, scr).getTrigger()).lookup(".button").queryButton();
    }

    /**
     * Returns the first label in the trigger that is not the fixed Next: caption.
     */
    private static Label next(int scr) {
        return (Label) robot.from(script(0, scr).getTrigger())
                .lookup((Node n) -> n instanceof Label && !"Next:".equals(((Label) n).getText())).query();
    }
}

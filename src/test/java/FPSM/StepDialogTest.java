/*
 * Opens each step type's dialog from a step menu, fills it, and checks what the step stores: its
 * menu text, its summary label, its command number and its data word. Rejected input is confirmed
 * through mistake, which expects the exact alert text and a dialog that stays open, and a cancel
 * afterwards must leave the previously stored step untouched. All tests share one program run
 * after the load prompt has been declined, and each edits a different script of the main module.
 */
package FPSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each step type picked from a step's menu in the main window, its dialog filled and confirmed. */
class StepDialogTest extends ProgramTest {

    @BeforeAll
    static void declineLoad() throws Exception {
        answerLoadPrompt(ButtonType.NO);
    }

    @Test
    void wartenStoresMillisecondsAndRejectsANonNumber() throws Exception {
        // 2.5 seconds are stored as command 1 with 2500 as data, and reopening shows the stored
        // value in the field.
        Command step = script(0, 0).Cmd[0];
        open(step, "Warten");
        type("#tfTime", "2.5");
        ok();
        assertStep(step, "Warten", "2.5 Sekunden", 1, 2500);

        open(step, "Warten");
        assertEquals("2.5", field("#tfTime").getText());
        // A non-number is refused with an alert, and cancelling keeps the earlier 2.5 seconds.
        type("#tfTime", "lang");
        mistake("Bitte geben Sie eine gültige Zahl ein");
        cancel();
        assertStep(step, "Warten", "2.5 Sekunden", 1, 2500);
    }

    @Test
    void eingangStoresInputAndPolarityAndAsksForAnInput() throws Exception {
        Command step = script(0, 1).Cmd[0];
        open(step, "Eingang");
        // Confirming without an input chosen is refused; a step never set keeps three line breaks
        // as its summary, unlike the empty menu entry, which leaves an empty summary.
        mistake("Bitte wählen sie einen Eingang");
        cancel();
        assertStep(step, "", "\n\n\n", 0, 0);

        open(step, "Eingang");
        choose("#cbInput", "Eingang 5");
        choose("#cbPolarity", "Positiv");
        ok();
        assertStep(step, "Eingang", "Eing.: 5\nPositiv", 2, 0x104);
        open(step, "Eingang");
        assertEquals("Eingang 5", choice("#cbInput").getValue());
        assertEquals("Positiv", choice("#cbPolarity").getValue());
        cancel();
    }

    @Test
    void effectsShareOneDialogTitledWithTheEffect() throws Exception {
        String[] effects = {"Ausgang", "FL-Röhre", "Flackern", "Inst.Netz", "Feuer"};
        for (int i = 0; i < effects.length; i++) {
            // The five effects go to the first five steps of script 2; the expected command is 3
            // for Ausgang and i + 7 for the rest, so FL-Röhre is 8 and Feuer is 11.
            Command step = script(0, 2).Cmd[i];
            open(step, effects[i]);
            assertEquals(effects[i], ((Label) dialogNode("#lblTitle")).getText());
            choose("#cbOutput", "Ausgang 7");
            if (i > 0) {
                // "Ausgang" keeps Ein/Aus on the dialog's preset.
                choose("#cbEinAus", "Ausschalten");
            }
            ok();
            // With the output the same, only Ein/Aus differs between the expected words 0x106 and
            // 0x006, and they differ by 0x100.
            assertStep(step, effects[i], i == 0 ? "Ausg.:7\nEinschalten" : "Ausg.:7\nAusschalten",
                    3 + (i == 0 ? 0 : i + 4), i == 0 ? 0x106 : 0x006);
        }
        open(script(0, 2).Cmd[4], "Feuer");
        assertEquals("Ausschalten", choice("#cbEinAus").getValue());
        cancel();
        Command step = script(0, 2).Cmd[0];
        open(step, "Ausgang");
        assertEquals("Ausgang 7", choice("#cbOutput").getValue());
        assertEquals("Einschalten", choice("#cbEinAus").getValue());
        // The placeholder entry counts as no output chosen, so confirming is refused.
        choose("#cbOutput", "Ausgang wählen");
        mistake("Bitte wählen sie einen Ausgang");
        cancel();
        assertStep(step, "Ausgang", "Ausg.:7\nEinschalten", 3, 0x106);
    }

    @Test
    void weicheOffersOddOutputsAndStoresTheDirection() throws Exception {
        Command step = script(0, 3).Cmd[0];
        open(step, "Weiche");
        mistake("Bitte wählen sie einen Ausgang");
        cancel();
        open(step, "Weiche");
        // This dialog's output list holds 11 entries, and output 3 is summarised as the pair 3 -
        // 4.
        assertEquals(11, choice("#cbOutput").getItems().size());
        choose("#cbOutput", "Ausgang 3");
        choose("#cbLeftRight", "Rechts");
        ok();
        assertStep(step, "Weiche", "Ausg.:3 - 4\nrechts", 4, 0x102);
        open(step, "Weiche");
        assertEquals("Ausgang 3", choice("#cbOutput").getValue());
        assertEquals("Rechts", choice("#cbLeftRight").getValue());
        cancel();
    }

    @Test
    void dimmenStoresAbsoluteAndSignedRelativeBrightness() throws Exception {
        Command step = script(0, 4).Cmd[0];
        open(step, "Dimmen");
        mistake("Bitte wählen sie einen Ausgang");
        cancel();
        open(step, "Dimmen");
        choose("#cbOutput", "Ausgang 2");
        // Three blocks of 10 up from the minimum give 30%, which the dialog's label shows before
        // confirming.
        slide("#sBrightness", 3);
        assertEquals("30%", ((Label) dialogNode("#lblBrightness")).getText());
        ok();
        assertStep(step, "Dimmen", "Ausg.:2\n30%", 5, 0x1E01);

        open(step, "Dimmen");
        robot.clickOn(dialogNode("#cbRelativ"));
        // With relative checked, nine blocks up from the minimum land on -10, which the reopened
        // slider confirms and the summary shows as rel. -10%.
        slide("#sBrightness", 9);
        ok();
        assertStep(step, "Dimmen", "Ausg.:2\nrel. -10%", 5, 0x1F601);
        open(step, "Dimmen");
        assertTrue(((CheckBox) dialogNode("#cbRelativ")).isSelected());
        assertEquals(-10, ((Slider) dialogNode("#sBrightness")).getValue());
        cancel();
    }

    @Test
    void dimmenRampeStoresBothBrightnessesAndTenthsAndLimitsTheTime() throws Exception {
        Command step = script(0, 5).Cmd[0];
        open(step, "Dimmen Rampe");
        mistake("Bitte wählen sie einen Ausgang");
        cancel();
        open(step, "Dimmen Rampe");
        choose("#cbOutput", "Ausgang 1");
        slide("#sStartBrightness", 2);
        slide("#sEndBrightness", 8);
        type("#tfTime", "2.5");
        ok();
        assertStep(step, "Dimmen Rampe", "Ausg.:1\n20% -80%, 2.5s", 6, 0x19501400);

        open(step, "Dimmen Rampe");
        assertEquals("20%", ((Label) dialogNode("#lblStartBrightness")).getText());
        assertEquals("80%", ((Label) dialogNode("#lblEndBrightness")).getText());
        assertEquals("2.5", field("#tfTime").getText());
        // The time must lie between 0.1 and 25 seconds: 0.05 and 25.1 each raise their own alert,
        // and cancelling keeps the stored ramp.
        type("#tfTime", "0.05");
        mistake("Die kürzeste einstellbare Zeit ist 0.1 Sekunden");
        type("#tfTime", "25.1");
        mistake("Die maximale einstellbare Zeit ist 25 Sekunden");
        cancel();
        assertStep(step, "Dimmen Rampe", "Ausg.:1\n20% -80%, 2.5s", 6, 0x19501400);
    }

    @Test
    void blinkenStoresTimesWhenOnAndNoneWhenOff() throws Exception {
        Command step = script(0, 6).Cmd[0];
        open(step, "Blinken");
        choose("#cbOutput", "Ausgang 4");
        type("#tfOntime", "0.5");
        // An off time of 0 is refused with the same minimum-time alert as the ramp.
        type("#tfOfftime", "0");
        mistake("Die kürzeste einstellbare Zeit ist 0.1 Sekunden");
        cancel();
        assertStep(step, "", "\n\n\n", 0, 0);

        open(step, "Blinken");
        choose("#cbOutput", "Ausgang 9");
        type("#tfOntime", "0.5");
        type("#tfOfftime", "15");
        ok();
        // An off time over 12.7 s sets the data word's top bit.
        assertStep(step, "Blinken", "Ausg.:9\n0.5s Ein, 15.0s Aus", 7, 0x96050108);
        open(step, "Blinken");
        assertEquals("0.5", field("#tfOntime").getText());
        // The stored off time comes back formatted as 15.0 although 15 was typed.
        assertEquals("15.0", field("#tfOfftime").getText());
        // Choosing Ausschalten disables the time pane, and the step then stores no times: the
        // summary drops them and the data word is 0x08.
        choose("#cbEinAus", "Ausschalten");
        assertTrue(dialogNode("#apTime").isDisabled());
        ok();
        assertStep(step, "Blinken", "Ausg.:9\nAusschalten", 7, 0x08);
    }

    @Test
    void wiederholenStoresCountsOrAllAndForever() throws Exception {
        Command step = script(0, 7).Cmd[0];
        open(step, "Wiederholen");
        type("#tfRepCmds", "3");
        type("#tfRepetitions", "0");
        // The alert text has two spaces before Wiederholung, and alert matches the content
        // exactly, so it must stay as written.
        mistake("Es muss mindestens eine  Wiederholung eingestellt werden");
        cancel();
        assertStep(step, "", "\n\n\n", 0, 0);

        open(step, "Wiederholen");
        type("#tfRepCmds", "3");
        type("#tfRepetitions", "2");
        ok();
        assertStep(step, "Wiederholen", "Letzte 3 Befehle\n2 mal", 12, 0x0203);
        open(step, "Wiederholen");
        assertEquals("3", field("#tfRepCmds").getText());
        assertEquals("2", field("#tfRepetitions").getText());
        // Checking both boxes hides the count fields, and the step then stores 0xFFFF with
        // summaries for all commands and forever.
        robot.clickOn(dialogNode("#cbAll"));
        robot.clickOn(dialogNode("#cbForever"));
        assertFalse(dialogNode("#tfRepCmds").isVisible());
        assertFalse(dialogNode("#tfRepetitions").isVisible());
        ok();
        assertStep(step, "Wiederholen", "Alle Befehle\nunendlich", 12, 0xFFFF);
        open(step, "Wiederholen");
        assertTrue(((CheckBox) dialogNode("#cbAll")).isSelected());
        assertTrue(((CheckBox) dialogNode("#cbForever")).isSelected());
        cancel();
    }

    @Test
    void manuellAndTheEmptyEntryOpenNoDialog() throws Exception {
        Command step = script(0, 8).Cmd[0];
        // Manuell is command 13 and opens no dialog; the empty entry resets the step to command 0
        // with an empty summary.
        pickStep(step, "Manuell");
        assertStep(step, "Manuell", "Über Trigger-Pannel\nstarten", 13, 0);
        assertFalse(configStage().isShowing());
        pickStep(step, "");
        assertStep(step, "", "", 0, 0);
        assertFalse(configStage().isShowing());
    }

    private static TextField field(String id) {
        return (TextField) dialogNode(id);
    }

    private static void type(String id, String text) {
        typeInto(dialogNode(id), text);
    }

    /** Moves a slider to its minimum, then up by the given number of block increments (10 each). */
    private static void slide(String id, int blocks) {
        // Home sets the minimum first, so the final value depends only on the block count and not
        // on where the slider was.
        robot.clickOn(dialogNode(id)).push(KeyCode.HOME);
        for (int i = 0; i < blocks; i++) {
            robot.push(KeyCode.RIGHT);
        }
    }

    /**
     * Clicks the first labeled node in the step dialog with exactly this text, such as the OK and
     * Abbrechen buttons.
     */
    private static void clickButton(String text) {
        Parent root = configStage().getScene().getRoot();
        robot.clickOn((Node) robot.from(root).lookup((Node n) -> n instanceof Labeled && text.equals(((Labeled) n).getText())).query());
    }

    /**
     * OK does not wait; the caller's assertStep or mistake waits for the outcome.
     */
    private static void ok() {
        clickButton("OK");
    }

    private static void cancel() throws Exception {
        clickButton("Abbrechen");
        waitUntil(() -> !configStage().isShowing());
    }

    /** OK on a dialog holding a mistake: the alert shows, and the dialog stays open. */
    private static void mistake(String content) throws Exception {
        ok();
        answer(alert(content), ButtonType.OK);
        assertTrue(configStage().isShowing());
    }

    /**
     * Waits until the menu text, summary and command number match, then checks the data word and
     * that the dialog has closed; this wait also covers the delay after ok.
     */
    private static void assertStep(Command step, String text, String summary, int cmd, int data) throws Exception {
        waitUntil(() -> text.equals(step.getText()) && summary.equals(step.getLblText()) && step.Cmd == cmd);
        assertEquals(data, step.Data);
        assertFalse(configStage().isShowing());
    }
}

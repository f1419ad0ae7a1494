package FPSM;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxRobotInterface;
import org.testfx.api.FxToolkit;
import org.testfx.robot.Motion;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as Fpsm.start does, once per test class (Surefire gives each class its own
 * JVM), and drives its windows. The tests run inside stubs/with-controller.sh, so the program
 * connects to the controller stand-in soon after it starts.
 */
abstract class ProgramTest {

    static final FxRobot robot = new FxRobot();

    @BeforeAll
    static void startProgram() throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(Fpsm.class);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> onFx(condition));
        WaitForAsyncUtils.waitForFxEvents();
    }

    static <T> T onFx(Callable<T> call) throws Exception {
        return WaitForAsyncUtils.asyncFx(call).get(10, TimeUnit.SECONDS);
    }

    /** The alert that shows the given content text, once it shows. */
    static DialogPane alert(String content) throws Exception {
        DialogPane[] found = new DialogPane[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane
                        && content.equals(((DialogPane) w.getScene().getRoot()).getContentText())) {
                    found[0] = (DialogPane) w.getScene().getRoot();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void answer(DialogPane pane, ButtonType button) {
        robot.clickOn(pane.lookupButton(button));
    }

    /** Answers the prompt that the program shows once it has connected. */
    static void answerLoadPrompt(ButtonType button) throws Exception {
        answer(alert("Daten von der Steuerung laden?"), button);
    }

    static Script script(int dev, int scr) {
        return Fpsm.controller.device[dev].scripts[scr];
    }

    static TextField nameField(int dev, int scr) {
        return (TextField) script(dev, scr).getTable().getChildren().filtered(n -> n instanceof TextField).get(0);
    }

    static MenuButton stepButton(Command step) {
        return (MenuButton) step.getTable().getChildren().filtered(n -> n instanceof MenuButton).get(0);
    }

    /**
     * Clicks the entries with these texts in the showing pop-up menus (a menu, a step's menu or a
     * choice box's list), each after the one before: into a menu straight down, into a submenu
     * sideways first, so that the pointer crosses no other menu on the way.
     */
    static void clickMenuEntry(String... path) throws Exception {
        for (int i = 0; i < path.length; i++) {
            String text = path[i];
            waitUntil(() -> menuEntry(text) != null);
            robot.clickOn(onFx(() -> menuEntry(text)), i == 0 ? Motion.VERTICAL_FIRST : Motion.HORIZONTAL_FIRST);
        }
    }

    private static Node menuEntry(String text) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof ContextMenu) {
                Optional<Node> entry = robot.from(w.getScene().getRoot())
                        .lookup((Node n) -> n instanceof Labeled && text.equals(((Labeled) n).getText())).tryQuery();
                if (entry.isPresent()) {
                    return entry.get();
                }
            }
        }
        return null;
    }

    /** Picks an entry of a step's menu in the main window. */
    static void pickStep(Command step, String entry) throws Exception {
        robot.clickOn(stepButton(step));
        clickMenuEntry(entry);
    }

    static Stage configStage() {
        return MainWindowController.ConfigStage;
    }

    /** Picks an entry of a step's menu and waits for its dialog. */
    static void open(Command step, String entry) throws Exception {
        pickStep(step, entry);
        waitUntil(() -> configStage().isShowing());
    }

    static Node dialogNode(String id) {
        return robot.from(configStage().getScene().getRoot()).lookup(id).query();
    }

    static ChoiceBox<?> choice(String id) {
        return (ChoiceBox<?>) dialogNode(id);
    }

    static void choose(String id, String value) throws Exception {
        robot.clickOn(dialogNode(id));
        clickMenuEntry(value);
        waitUntil(() -> value.equals(choice(id).getValue()));
    }

    static Menu menu(String text) {
        return robot.lookup(".menu-bar").queryAs(MenuBar.class).getMenus().filtered(m -> text.equals(m.getText())).get(0);
    }

    /** Replaces a text field's text by typing. */
    static FxRobotInterface typeInto(Node field, String text) {
        return robot.clickOn(field).push(KeyCode.CONTROL, KeyCode.A).write(text);
    }

    /** Types a script's name into its field, then leaves the field. */
    static void renameScript(int dev, int scr, String name) {
        typeInto(nameField(dev, scr), name);
        robot.clickOn(nameField(dev, (scr + 1) % 10));
    }

    /** Sets a step to "Warten" through its dialog. */
    static void setWarten(Command step, String seconds) throws Exception {
        open(step, "Warten");
        typeInto(dialogNode("#tfTime"), seconds).push(KeyCode.ENTER);
        waitUntil(() -> !configStage().isShowing() && "Warten".equals(step.getText()));
    }
}

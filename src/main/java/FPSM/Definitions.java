/*
 * Holds three fixed observable lists of German labels for selection controls. OUTPUTS and INPUTS
 * begin with a prompt entry at index 0, so numbered entry n sits at index n. OUTPUTS ends with the
 * LED entry at index 21, and EINAUS puts off at 0 and on at 1.
 */
package FPSM;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class Definitions
{
    public final static ObservableList OUTPUTS = FXCollections.observableArrayList(
        "Ausgang wählen",
        "Ausgang 1", "Ausgang 2", "Ausgang 3", "Ausgang 4", "Ausgang 5","Ausgang 6","Ausgang 7","Ausgang 8","Ausgang 9","Ausgang 10",
        "Ausgang 11", "Ausgang 12", "Ausgang 13", "Ausgang 14", "Ausgang 15","Ausgang 16","Ausgang 17","Ausgang 18","Ausgang 19","Ausgang 20",
        "Ausgang LED");

    public final static ObservableList EINAUS = FXCollections.observableArrayList
    (
        "Ausschalten",
        "Einschalten"
    );

    public final static ObservableList INPUTS = FXCollections.observableArrayList(
        "Eingang wählen",
        "Eingang 1", "Eingang 2", "Eingang 3", "Eingang 4", "Eingang 5","Eingang 6","Eingang 7","Eingang 8","Eingang 9","Eingang 10");
}

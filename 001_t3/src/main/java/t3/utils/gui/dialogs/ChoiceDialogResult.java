package t3.utils.gui.dialogs;

/**
 * What the user answered in a {@link ChoiceDialog}: the button pressed (or -1) and the choice picked.
 */
public class ChoiceDialogResult {
    public int returnCode;
    /**
     * An index into the choices array given to the dialog.
     */
    public int choice;
}

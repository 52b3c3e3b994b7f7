/*
 * Extends a JFace message dialog with a labelled, read-only drop-down placed below the message.
 * The constructor stores the choices and the starting index. createCustomArea builds the label and
 * the combo when the dialog opens, and a selection listener copies each new pick into choice, so
 * getChoice still answers after the widgets are disposed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A message dialog that also asks to pick one of some choices.
 */
public class ChoiceDialog extends MessageDialog {

    private final String choiceLabel;
    private final String[] choices;
    /**
     * Starts as defaultChoice and is overwritten only by combo selections, so it keeps the default
     * if the user never touches the combo.
     */
    private int choice;
    private Combo combo;

    public ChoiceDialog(Shell parentShell, String title, String message, int type, String[] buttonLabels,
            int defaultIndex, String choiceLabel, String[] choices, int defaultChoice) {
        super(parentShell, title, null, message, type, buttonLabels, defaultIndex);
        this.choiceLabel = choiceLabel;
        this.choices = choices;
        this.choice = defaultChoice;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
        area.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        new Label(area, SWT.NONE).setText(choiceLabel);
        combo = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setItems(choices);
        // SWT ignores an out-of-range index here, which leaves the combo blank while choice still
        // holds that index.
        combo.select(choice);
        combo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Reads the index on every selection, not when a button is pressed, because the combo is
        // gone once the dialog closes.
        combo.addListener(SWT.Selection, e -> choice = combo.getSelectionIndex());
        return area;
    }

    /** The index of the choice picked (readable after the dialog closed). */
    public int getChoice() {
        return choice;
    }
}

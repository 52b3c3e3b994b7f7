/*
 * Extends the option dialog with a labelled combo box placed below the message. The combo's
 * selection is captured when any button is pressed and read afterwards through getSelectedIndex.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class ComboDialog extends OptionDialog {
    /**
     * Stays -1 until a button is pressed, and is also -1 if the combo has no selection at that
     * point.
     */
    private int selectedIndex = -1;

    private String label;
    private String[] items;
    private int initialIndex = -1;

    private Combo combo;

    ComboDialog(Shell parentShell, String dialogTitle, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String label, String[] items, int initialIndex) {
        super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.label = label;
        this.items = items;
        this.initialIndex = initialIndex;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        composite.setLayout(LayoutBuilder.createDefault().marginsAndSpacing(SWT.DEFAULT, SWT.DEFAULT, 5, 20).numColumns(2).equalWidth(false).build());
        Label comboLabel = new Label(composite, SWT.NONE);
        comboLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).align(SWT.FILL, SWT.CENTER).build());
        comboLabel.setText(label);
        combo = (Combo) WidgetFactory.combo.createWidget(composite);
        combo.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).align(SWT.FILL, SWT.CENTER).build());

        // items must be non-null, or this loop throws.
        for (String item : items) {
            combo.add(item);
        }
        // SWT's Combo ignores out-of-range indices, so the default of -1 leaves nothing selected.
        combo.select(initialIndex);
        return composite;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The index is read for every button, Cancel included, before super.buttonPressed runs and
        // the widgets may be disposed.
        selectedIndex = combo.getSelectionIndex();
        super.buttonPressed(buttonId);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}

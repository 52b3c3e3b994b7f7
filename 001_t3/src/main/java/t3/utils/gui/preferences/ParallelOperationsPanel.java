/*
 * Shows a two-column preferences panel for the maximum number of parallel background operations.
 * createControl builds a label, a text field filled from AppProperties and a wrapping hint label;
 * refresh fills in the hint text later. performOk parses and range-checks the field: on success it
 * stores the value and returns null. On failure it returns an ApplyResult whose action puts focus
 * back on the field. OperationsFocusLostListener also checks the field each time it loses focus.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.appprops.AppProperties;

class ParallelOperationsPanel implements PreferencePage {
    /**
     * Upper bound for the setting. The error message, the hint text and
     * OperationsFocusLostListener spell out 25 themselves, so change them together with this
     * constant.
     */
    private static final int MAX_OPERATIONS = 25;
    Text maxOperationsText;
    private Label hintLabel;

    @Override
    public Composite createControl(Composite parent) {
        Composite head = new Composite(parent, SWT.NONE);
        head.setLayout(LayoutBuilder.defaults().columns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        Label titleLabel = new Label(head, SWT.NONE);
        titleLabel.setText("Maximum number of parallel background operations:");

        this.maxOperationsText = (Text) WidgetFactory.TEXT.create(head);
        this.maxOperationsText.setLayoutData(LayoutDataBuilder.filled().grab(true, false).build());
        this.maxOperationsText.setText(String.valueOf(AppProperties.getInstance().getMaxNumBackOps()));
        this.maxOperationsText.addFocusListener(new OperationsFocusLostListener(this));

        this.hintLabel = new Label(head, SWT.WRAP);
        // Spanning both columns puts the hint on its own full-width row under the label and field.
        this.hintLabel.setLayoutData(LayoutDataBuilder.filled().span(2, 1).grab(true, false).build());

        return head;
    }

    @Override
    public ApplyResult performOk() {
        int numOps;
        try {
            // Text such as "" or "abc" throws here and yields the "valid number" error without
            // touching the stored value.
            numOps = Integer.parseInt(this.maxOperationsText.getText());
        } catch (NumberFormatException ex) {
            return new ApplyResult("Background", "Please specify a valid number of parallel background operations.", () -> {
                this.maxOperationsText.setFocus();
            });
        }

        // A parsable value outside the range, such as 0 or 30, gets the range error instead, and
        // nothing is stored.
        if (numOps < 1 || numOps > MAX_OPERATIONS) {
            return new ApplyResult("Background", "Please specify a number of parallel background operations between 1 and 25.", () -> {
                this.maxOperationsText.setFocus();
            });
        } else {
            AppProperties.getInstance().setMaxNumBackOps(numOps);
            return null;
        }
    }

    @Override
    public void refresh() {
        // The label exists only after createControl, so a refresh before that does nothing.
        if (this.hintLabel != null) {
            this.hintLabel.setText("You can specify a number between 1 and 25. This will determine the maximum number of background operations that can be running in parallel at any given time.\n\nFor example, if you specify 5 here and you export 10 collections at once, the first 5 exports will start in parallel (provided no other previous operations are running), and the other 5 are queued and will wait for the next available slot.\n\nYou will need to restart Orbitwell Desk for your changes to take effect.");
        }

    }
}

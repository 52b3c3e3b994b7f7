/*
 * A composite holding a bold radio button with an indented, wrapping description label. It
 * registers itself with its ExportOptionGroup when built and reports to the group and then to its
 * listeners each time it becomes selected, by click or by setSelected(true). Deselecting only
 * clears the radio and tells no one. Enabling or disabling reaches the composite, the radio and
 * the label.
 */
package t3.utils.export.wizard2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * One choice of an ExportOptionGroup: a radio button with a bold title and a description below.
 * Listeners are told when the choice gets selected.
 */
public class ExportOptionButton extends Composite {

    private final ExportOptionGroup group;
    private final Button radio;
    private final Label description;
    private final List<Consumer<ExportOptionButton>> listeners = new ArrayList<>();

    public ExportOptionButton(ExportOptionGroup group, String title, String extra) {
        // With no tooltip, no tooltip text is set on any control.
        this(group, title, extra, null);
    }

    public ExportOptionButton(ExportOptionGroup group, String title, String extra, String tooltip) {
        super(group, SWT.NONE);
        this.group = group;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        radio = new Button(this, SWT.RADIO);
        radio.setText(title);
        radio.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        description = new Label(this, SWT.WRAP);
        // A null description shows an empty label.
        description.setText(extra == null ? "" : extra);
        GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Indents the description so it sits under the title, not under the radio circle.
        descriptionData.horizontalIndent = 20;
        description.setLayoutData(descriptionData);
        // The same tooltip goes on the composite, the radio and the label, so it shows wherever
        // the pointer is over the option.
        if (tooltip != null && !tooltip.isEmpty()) {
            setToolTipText(tooltip);
            radio.setToolTipText(tooltip);
            description.setToolTipText(tooltip);
        }

        radio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT also sends a selection event to the radio that gets unchecked, so only the
                // newly checked one acts.
                if (radio.getSelection()) {
                    select();
                }
            }
        });
        // Runs last, so the group gets a fully built option.
        group.register(this);
    }

    public void addListener(Consumer<ExportOptionButton> listener) {
        listeners.add(listener);
    }

    private void select() {
        // Checks the radio, so a call from setSelected matches a click.
        radio.setSelection(true);
        // The group hears first, then the listeners in order of adding.
        group.selected(this);
        listeners.forEach(l -> l.accept(this));
    }

    /**
     * Only unchecks the radio; neither the group nor the listeners are told.
     */
    void deselect() {
        radio.setSelection(false);
    }

    /**
     * Selecting tells the listeners, as a click does.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            select();
        } else {
            deselect();
        }
    }

    public boolean isSelected() {
        return radio.getSelection();
    }

    public void focusOption() {
        radio.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also sets the children, since the radio and label would otherwise keep their own state.
        super.setEnabled(enabled);
        radio.setEnabled(enabled);
        description.setEnabled(enabled);
    }

    public boolean isOptionEnabled() {
        // Reads the radio's own enabled state, which setEnabled keeps equal to the composite's.
        return radio.isEnabled();
    }
}

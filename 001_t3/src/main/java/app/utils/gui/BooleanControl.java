/*
 * Shows a Boolean setting as one SWT checkbox that carries the setting's title. The separate label
 * cell is emptied and can be collapsed so the checkbox spans both grid columns. activate copies
 * the stored value into the checkbox and save writes the selection back.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;

public class BooleanControl extends SettingControl
{
    Button checkbox;
    private boolean labelVisible = true;

    public BooleanControl(Composite parent, Setting setting, Supplier valueSupplier)
    {
        super(parent, setting, valueSupplier);
    }

    @Override
    protected void createControl(Composite parent)
    {
        // Runs from the SettingControl constructor, before this class's field initializer, so
        // labelVisible still reads false here and setLabelVisible(true) gets past its early
        // return.
        checkbox = new Button(parent, SWT.CHECK);
        // The checkbox takes over the label's text.
        checkbox.setText(label.getText());
        label.setText("");
        setLabelVisible(true);
    }

    public void setLabelVisible(boolean labelVisible)
    {
        // Calls that would not change the state are ignored.
        if (labelVisible == this.labelVisible)
            return;

        this.labelVisible = labelVisible;
        label.setVisible(labelVisible);
        ((GridData)label.getLayoutData()).exclude = !labelVisible;
        // When the label is excluded, the container takes over its column: a visible label gives
        // span 1 and a hidden one gives span 2.
        int colspan = this.labelVisible ? 1 : 2;
        ((GridData)container.getLayoutData()).horizontalSpan = colspan;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            this.setLabelVisible(labelVisible);
        }
    }

    @Override
    public void activate()
    {
        checkbox.setSelection((Boolean)get());
    }

    @Override
    public void save()
    {
        setValue(checkbox.getSelection());
    }

    /**
     * Each call adds another listener, and its callback receives the checkbox state as a Boolean.
     */
    public void addListener(Consumer callback)
    {
        checkbox.addSelectionListener(new CheckboxListener(this, callback));
    }

    public boolean isChecked()
    {
        return checkbox.getSelection();
    }
}

/*
 * Base for one row of a settings form. The constructor adds a title label and a container
 * composite as two sibling cells in the parent's grid, then calls createControl to fill the
 * container. Subclasses implement activate to copy the current value into their widgets and save
 * to write it back. Both reach the value by applying the Setting to whatever object the supplier
 * returns at that moment.
 */
package app.utils.gui;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.Setting;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public abstract class SettingControl
{
    protected final Label label;
    protected final Composite container;
    protected final Setting setting;
    protected final Supplier valueSupplier;

    public SettingControl(Composite parent, Setting setting, Supplier valueSupplier)
    {
        this.valueSupplier = valueSupplier;
        this.setting = Objects.requireNonNull(setting);
        this.label = new Label(parent, SWT.NONE);

        label.setText(setting.getTitle());
        label.setLayoutData(labelLayoutData().create());

        this.container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.fillDefaults().create());
        container.setLayoutData(controlLayoutData().create());

        // Called from the constructor, so a subclass's createControl runs before that subclass's
        // field initializers and constructor body; it can use label, container and setting, but
        // the subclass's own fields still hold their default values.
        createControl(container);
    }

    protected LayoutDataBuilder.Factory labelLayoutData()
    {
        return LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER);
    }

    protected LayoutDataBuilder.Factory controlLayoutData()
    {
        return LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false);
    }

    public Stream<Control> controls()
    {
        return Stream.of(label, container);
    }

    public void setVisible(boolean visible)
    {
        Set<Composite> dirtyParents = new HashSet<>();
        controls().forEach(c -> {
            // Marking the cells excluded lets the grid collapse them instead of leaving empty
            // space; the cast requires GridData layout data.
            c.setVisible(visible);
            ((GridData)c.getLayoutData()).exclude = !visible;
            dirtyParents.add(c.getParent());
        });

        // Parents are collected in a set so that a shared parent is laid out once.
        dirtyParents.forEach(Composite::layout);
    }

    abstract protected void createControl(Composite parent);

    public abstract void activate();

    public abstract void save();

    protected Object get()
    {
        // valueSupplier is asked on every read and write, so the control follows the object it
        // returns now rather than one captured at construction.
        return setting.getValue(valueSupplier.get());
    }

    protected void setValue(Object value)
    {
        setting.setValue(valueSupplier.get(), value);
    }

    public final Setting getSetting() { return setting; }

    public void setEnabled(boolean enabled)
    {
        // Only the container's widgets are enabled or disabled; the title label keeps its state.
        SwtHelper.setEnabledRecursive(container, enabled);
    }
}

/*
 * Base for settings edited through an EnumCombo. createControl builds the combo from the setting's
 * enum type, taking each entry's label from the subclass's getLabel. activate selects the stored
 * constant and save writes the selected constant back.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;
import t3.utils.widgets.LayoutDataBuilder;

public abstract class EnumControl extends SettingControl
{
    protected EnumCombo enumCombo;

    public EnumControl(Composite parent, Setting setting, Supplier valueSupplier)
    {
        super(parent, setting, valueSupplier);
    }

    @Override
    protected void createControl(Composite parent)
    {
        enumCombo = EnumCombo.create(parent, setting.getType(), defaultEnum(), this::getLabel);
        enumCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
    }

    /**
     * Passed to EnumCombo.create; null unless a subclass overrides it.
     */
    protected Enum defaultEnum() { return null; }

    protected abstract String getLabel(Enum e);

    @Override
    public void activate()
    {
        enumCombo.select((Enum)get());
    }

    @Override
    public void save()
    {
        setValue(enumCombo.getSelected());
    }

    public void addChangeListener(Consumer callback)
    {
        enumCombo.addChangeListener(callback);
    }
}

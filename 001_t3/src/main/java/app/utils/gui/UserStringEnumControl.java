/*
 * Enum combo for LocalizedEnum settings, where each entry shows the constant's getUserString text;
 * userString is the hook a subclass can override to change that text.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;
import t3.utils.ssh.LocalizedEnum;

public class UserStringEnumControl extends EnumControl
{
    public UserStringEnumControl(Composite parent, Setting setting, Supplier valueSupplier)
    {
        super(parent, setting, valueSupplier);
    }

    protected String userString(LocalizedEnum e)
    {
        return e.getUserString();
    }

    @Override
    protected String getLabel(Enum e)
    {
        // Every combo entry must be a LocalizedEnum, or this cast fails.
        return userString((LocalizedEnum)e);
    }
}

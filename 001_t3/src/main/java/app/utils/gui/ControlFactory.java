/*
 * Maps a setting's value type to the constructor or factory method of the SettingControl that
 * edits it. create looks up the setting's type and builds that control in the given parent, or
 * returns null when the type has no entry.
 */
package app.utils.gui;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.ssh.LocalizedEnum;
import t3.utils.keystore.SecretChars;
import t3.utils.proxy.ListSetting;
import t3.utils.proxy.ObjectSetting;

public class ControlFactory
{
    /**
     * Keyed by exact Class and looked up with get, so a setting whose type is a subclass of a
     * registered class finds no entry.
     */
    protected final Map<Class, ControlCreator<Composite, Setting, Supplier, ? extends SettingControl>> factories = new LinkedHashMap<>();

    public ControlFactory()
    {
        factories.put(Boolean.class, BooleanControl::new);
        factories.put(String.class, TextField::new);
        factories.put(DBServerDescription.class, HostPortControl::new);
        // Raw char[] settings go through PasswordControl.create, which wraps them as SecretChars;
        // SecretChars settings use the constructor directly.
        factories.put(char[].class, PasswordControl::create);
        factories.put(SecretChars.class, PasswordControl::new);
        factories.put(Path.class, FilePathField::create);
        factories.put(LocalizedEnum.class, UserStringEnumControl::new);
        factories.put(ListSetting.class, DescriptionEnumField::new);
        factories.put(ObjectSetting.class, TextEnumField::new);
    }

    public SettingControl create(Composite parent, Setting setting, Supplier valueSupplier)
    {
        ControlCreator factory = factories.get(setting.getType());
        if (factory != null)
            return (SettingControl)factory.apply(parent, setting, valueSupplier);
        return null;
    }
}

/*
 * Password field with a toolbar button that switches between masked and plain text, for settings
 * whose value is SecretChars. activate pushes the stored characters into the Text through
 * consumeChars, and save wraps the Text's characters in a new SecretChars. The static create
 * adapts a raw char[] setting to that form, and in read-only mode, as AppFeatures reports it, the
 * toggle button is disabled.
 */
package app.utils.gui;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.Setting;
import t3.utils.features.AppFeatures;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.keystore.SecretChars;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class PasswordControl extends SettingControl
{
    /**
     * A filled circle on Mac and Windows, an asterisk on other platforms.
     */
    private final char maskChar;
    private final boolean readOnly;

    private Text passwordText;
    private ToolBar toolBar;
    private ToolItem toggleItem;

    /**
     * SWT treats an echo char of '\0' as no masking, so the text shows in clear.
     */
    private static final char NO_ECHO_CHAR = '\0';

    public PasswordControl(Composite parent, Setting setting, Supplier valueSupplier)
    {
        super(parent, setting, valueSupplier);

        this.readOnly = AppFeatures.isReadOnly();

        // Character shown in place of each hidden password character
        if (Platform.isMac() || Platform.isWindows())
        {
            this.maskChar = '\u25CF';
        }
        else
        {
            this.maskChar = '*';
        }

        // toggleItem already exists here because the superclass constructor ran createControl; the
        // first icon offers to show the password, which matches the masked state.
        this.toggleItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        if (readOnly)
        {
            toggleItem.setEnabled(false);
        }
    }

    public void clear()
    {
        passwordText.setText("");
    }

    @Override
    protected void createControl(Composite parent)
    {
        Composite groupParent = new Composite(parent, SWT.NONE);

        groupParent.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        groupParent.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        passwordText = (Text)WidgetFactory.PASSWORD.create(groupParent);
        passwordText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        toolBar = new ToolBar(groupParent, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).create());

        toggleItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.toggleItem.addSelectionListener(new PasswordToggleListener(this));
        if (readOnly)
            toggleItem.setEnabled(false);
    }

    public ToolBar getToolBar()
    {
        return toolBar;
    }

    final void toggleVisibility()
    {
        // A zero echo char means the text is currently plain, so it switches to masking and the
        // icon back to show; otherwise it unmasks and the icon offers hide.
        if (this.passwordText.getEchoChar() == NO_ECHO_CHAR)
        {
            this.passwordText.setEchoChar(this.maskChar);
            this.toggleItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        }
        else
        {
            this.passwordText.setEchoChar(NO_ECHO_CHAR);
            toggleItem.setImage(IconRegistry.getIcon(IconKey.HidePassword));
        }
    }

    /**
     * The stored characters reach setTextChars as a char array rather than as a String.
     */
    @Override
    public void activate()
    {
        ((SecretChars)get()).consumeChars((Consumer<char[]>)passwordText::setTextChars);
    }

    @Override
    public void save()
    {
        setValue(new SecretChars(passwordText.getTextChars(), true));
    }

    /**
     * Builds a SecretChars-typed Setting with the same title around a char[] setting. Its getter
     * wraps the stored char[] in a new SecretChars, and its setter unwraps the SecretChars through
     * consumeChars and stores the array into the original setting, so the returned control works
     * only with SecretChars.
     */
    public static PasswordControl create(Composite parent, Setting setting, Supplier valueSupplier)
    {
        return new PasswordControl(
                parent, new Setting(
                SecretChars.class,
                (BiConsumer<Object, SecretChars>)(o1, o2) -> o2.consumeChars((Consumer<char[]>)x ->
                {
                    // o1 is the target object from the value supplier, and x is the raw array that
                    // consumeChars passes out.
                    setting.setValue(o1, x);
                }),
                o -> new SecretChars((char[])setting.getValue(o)),
                setting.getTitle()
        ),
                valueSupplier

        );
    }
}

/*
 * Warning label whose setEnabled recolours its text instead of disabling it: grey when disabled;
 * when enabled, the theme's text colour in the dark theme or the page's saved default foreground
 * otherwise.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

class ProxyStatusLabel extends Label {

    final ProxySettingsPage page;

    ProxyStatusLabel(ProxySettingsPage page, Composite composite, int style) {
        super(composite, style);
        this.page = page;
    }

    /**
     * An empty override lets SWT accept this subclass of Label, which checkSubclass otherwise
     * rejects.
     */
    @Override
    protected void checkSubclass() {

    }

    // only changes the text colour; the label itself stays enabled
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            final boolean darkTheme = ThemeManager.instance.isDarkTheme();
            // The page captures defaultForeground right after creating this label, so re-enabling
            // returns it to that colour.
            setForeground(darkTheme ? Theme.getColor("text") : page.defaultForeground);
        } else
            setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
    }
}

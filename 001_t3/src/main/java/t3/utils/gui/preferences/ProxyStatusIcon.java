/*
 * Info-icon label for the proxy page whose setEnabled shows either the normal icon or the page's
 * greyed copy, so the page's infoImage and proxyStatusIcon must be set before it is called.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ProxyStatusIcon extends Label {

    final ProxySettingsPage page;

    ProxyStatusIcon(ProxySettingsPage page, Composite composite, int style) {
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

    // swaps between the normal and the disabled-looking icon instead of disabling the label
    @Override
    public void setEnabled(boolean enabled) {
        page.proxyStatusIcon.setImage(enabled ? IconRegistry.getIcon(IconKey.Info) : page.infoImage);
    }
}

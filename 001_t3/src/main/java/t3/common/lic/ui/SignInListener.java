/*
 * Starts the browser login when the sign-in button is pressed and, after a successful login, swaps
 * the sign-in page for a progress label and starts a license check.
 */
package t3.common.lic.ui;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtHelper;
import t3.common.auth.AuthCodeHandler;

class SignInListener extends SelectionAdapter {

    final AuthCodeHandler loginFlow;
    final Composite composite;
    final Link loginLink;
    final LicenseStatusPanel panel;

    SignInListener(LicenseStatusPanel licenseStatusPanel, AuthCodeHandler authCodeHandler, Composite parent2, Link link) {
        this.panel = licenseStatusPanel;
        this.loginFlow = authCodeHandler;
        this.composite = parent2;
        this.loginLink = link;
    }

    public void widgetSelected(SelectionEvent event) {
        try {
            CompletableFuture future = this.panel.accountService.login(this.loginFlow);
            // A failed login is only logged at warn level, and the sign-in page stays as it was.
            future.whenComplete((BiConsumer<Void, Throwable>) (v, e2) -> {
                if (e2 != null) {
                    Logger.warn(e2);
                } else {
                    // whenComplete can run on whichever thread completes the future, so the widget
                    // changes are handed to SwtHelper.asyncExecIfAlive with the panel.
                    SwtHelper.asyncExecIfAlive(this.panel, () -> {
                        // Disposing composite removes the whole sign-in page, including the
                        // licensing options built inside it.
                        this.composite.dispose();
                        Label wait3 = new Label(this.panel, SWT.WRAP);
                        wait3.setLayoutData(this.panel.createLabelData());
                        wait3.setText("Checking license status...");
                        this.panel.layout(true, true);
                        this.panel.checkAccountStatus();
                    });
                }
            });
            // Shown as soon as login starts, before it completes, so the user can paste a code
            // while the browser flow is open.
            this.loginLink.setVisible(true);
        } catch (Exception exception) {
            // If the login call throws, the code link stays hidden because that exception skips
            // the line above.
            Logger.error(exception);
        }
    }

}

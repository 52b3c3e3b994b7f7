/*
 * Shows the dialog of kind FEATURES over the session's shell whenever the menu item is selected.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.splash.SplashType;
import t3.eldanex.splash.WhatsNewDialog;

/**
 * A selection shows the feature gallery.
 */
class FeatureGalleryListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    FeatureGalleryListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A fresh dialog is created for every selection rather than kept between them.
        new WhatsNewDialog(owner.session.getShell(), SplashType.FEATURES, null).show();
    }
}

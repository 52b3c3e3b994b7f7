/*
 * Each selection opens PreferencesDialog over the shell that owner.session returns at that moment,
 * so the dialog follows the session's current shell; the listener keeps only its menu builder.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencesDialog;

/**
 * A selection opens the preferences at their general page.
 */
class PreferencesListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   PreferencesListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      PreferencesDialog.open(owner.session.getShell(), MongoToolKind.GENERAL);
      }
}

/*
 * When the reset button is pressed, resets all instruction flags in AppProperties and clears the
 * trialNeverAsk flag in the TrialSettings store.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.SettingsManager;

class ResetDialogsListener extends SelectionAdapter {
  final GeneralPreferencesPage page;

  ResetDialogsListener(GeneralPreferencesPage page) {
    this.page = page;
  }


  @Override
  public void widgetSelected(SelectionEvent e) {
    /* first, reset all the user preferences dialogs */


    AppProperties.getInstance().getInstructionFlags().reset();

    PropertyStore trialSettings = SettingsManager.getInstance().getStore("TrialSettings");

    trialSettings.putBoolean("trialNeverAsk", false);

    // Saves the trial store after the change so the cleared flag is persisted.
    trialSettings.save();
  }


}

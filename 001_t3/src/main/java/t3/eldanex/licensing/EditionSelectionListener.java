/*
 * Passes a radio button's selection on to the import settings page as the chosen earlier edition.
 * The page's selectEdition then records that edition for the import and tells the wizard host that
 * the page changed.
 */
package t3.eldanex.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.Edition;

class EditionSelectionListener extends SelectionAdapter
{
    final Button button;
    final Edition edition;
    final ImportSettingsPage page;
    
    EditionSelectionListener(ImportSettingsPage page, Button button, Edition edition)
    {
        this.page = page;
        this.button = button;
        this.edition = edition;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Only react when the button becomes selected, not when it is deselected
        if(button.getSelection())
        {
            // selectEdition returns early when this edition is already chosen.
            page.selectEdition(edition);
        }
    }
}

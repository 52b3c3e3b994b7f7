/*
 * Clears the import settings page's edition choice when the "Don't import anything" radio becomes
 * selected. selectEdition(null) records that nothing is imported and notifies the host only if the
 * choice changed.
 */
package t3.eldanex.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NoImportSelectionListener extends SelectionAdapter
{
    final Button noImportButton;
    final ImportSettingsPage page;

    NoImportSelectionListener(ImportSettingsPage page, Button noImportButton)
    {
        this.page = page;
        this.noImportButton = noImportButton;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) 
    {
        // Only react when the button becomes selected, not when it is deselected
        if(noImportButton.getSelection())
        {
            page.selectEdition(null);
        }
    }
}

/*
 * Selection listener for the terms checkbox that calls pageChanged on the page's wizard host on
 * every toggle.
 */
package t3.eldanex.license.noncommercial;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProceedListener extends SelectionAdapter {
    final NonCommercialLicensePage page;

    ProceedListener( NonCommercialLicensePage page ) {
        this.page = page;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        page.wizard.pageChanged();
    }
}

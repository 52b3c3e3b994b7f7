/*
 * Button listener that calls hidePreview on its ExportUnitTab each time its tool item is selected.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HidePreviewListener extends SelectionAdapter {
    final ExportUnitTab tab;

    HidePreviewListener( ExportUnitTab tab )
    {
        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        tab.hidePreview();
    }
}

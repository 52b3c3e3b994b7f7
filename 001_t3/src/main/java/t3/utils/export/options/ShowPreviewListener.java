/*
 * Button listener that calls showPreview on its ExportUnitTab each time the preview area's tool
 * item is selected.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPreviewListener extends SelectionAdapter {
    final ExportUnitTab tab;

    ShowPreviewListener( ExportUnitTab tab )
    {
        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {

        tab.showPreview();
    }
}

/*
 * Handles selection of an ExportTargetPanel's clipboard button. If the panel's label function
 * accepts the export unit, the clipboard of the panel's display becomes the unit's target, the
 * path chooser is disabled and onChange runs.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ClipboardSource;
import t3.utils.export.target.ExportTarget;

class DisplaySelectionListener extends SelectionAdapter {
    final ExportTargetPanel owner;

    DisplaySelectionListener( ExportTargetPanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        if ( owner.clipboardButton.getSelection() ) {
            var labelEnabled = (Boolean) owner.labelFunction.apply( owner.exportUnit );
            if ( labelEnabled ) {
                owner.pathChooser.setEnabled( false );
                owner.exportUnit.setTarget( new ExportTarget( ClipboardSource.fromDisplay( owner.getDisplay() ) ) );

                owner.onChange.run();
            } else {
                // When rejected, the selection moves back to the file button and no change is
                // reported.
                owner.clipboardButton.setSelection( false );
                owner.fileButton.setSelection( true );

            }
        }
    }
}

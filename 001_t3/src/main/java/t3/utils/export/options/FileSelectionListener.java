/*
 * Handles selection of an ExportTargetPanel's file button: it enables the path chooser again and,
 * if a path is already entered, makes a file location from it the unit's target and runs onChange.
 * With an empty path the target stays unchanged and no change is reported.
 */
package t3.utils.export.options;

import com.google.common.base.Strings;

import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFileLocation;
import t3.utils.export.target.ExportTarget;

class FileSelectionListener extends SelectionAdapter {
    final ExportTargetPanel owner;

    FileSelectionListener( ExportTargetPanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        if ( owner.fileButton.getSelection() ) {
            owner.pathChooser.setEnabled( true );
            if ( !Strings.isNullOrEmpty( owner.pathChooser.getPath() ) ) {
                owner.exportUnit.setTarget(
                        new ExportTarget( ExportFileLocation.fromPath( Paths.get( owner.pathChooser.getPath() ) ) ) );
                owner.onChange.run();
            }
        }
    }
}

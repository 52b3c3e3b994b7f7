package t3.utils.export.options;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;

import t3.utils.export.target.ExportTarget;
import t3.utils.export.tab.ExportTargetChooserDialog;
import t3.utils.gui.picker.SelectTargetAction;

/**
 * Toolbar action that lets the user pick an export target collection in a dialog and forwards any
 * selected list to onListReady.
 */
class ExportPageAction extends SelectTargetAction {
    final Consumer  onListReady;
    final ExportTargetPanel owner;

    ExportPageAction( ExportTargetPanel owner, UUID source,
            String collection, String actionTooltip, Consumer onListReady )
    {
        super( source, collection, actionTooltip );
        this.owner = owner;
        this.onListReady = onListReady;
    }

    @Override
    public void run()
    {
        ExportTargetChooserDialog exp = new ExportTargetChooserDialog( owner.getShell(), owner.exportUnit.getSource(), owner.exportUnit.getTarget().getCollection() );
        exp.create();
        // Only OK changes the target; cancelling leaves the export unit as it was. owner.onChange
        // runs before the new target is stored.
        if ( exp.open() == Window.OK ) {
            owner.onChange.run();
            owner.exportUnit.setTarget( new ExportTarget( exp.getSelectedTarget() ) );
            owner.showCollectionTarget( exp.getSelectedTarget() );
        }
    }

    @Override
    public void onSelected( List selectedValues )
    {
        onListReady.accept( selectedValues );
    }
}

/*
 * Drop box and menu action that set the collection an export writes to, working on the owner
 * panel's export unit. Dropped values go unchanged to onListReady. run opens a target chooser, and
 * on OK it updates the owner's unit and the shown collection. The connection id and the database
 * and collection labels are pushed in from outside through the setters.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.export.target.ExportTarget;
import t3.utils.export.tab.ExportTargetChooserDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.picker.SelectTargetAction;

/**
 * Target box of a collection export: items dropped on it go to onListReady, and its menu lets the
 * user pick the target collection in a dialog.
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

    /**
     * Opens the target chooser; also offered in the box's menu.
     */
    public void run()
    {
        // The chooser is seeded with the unit's source and the collection of its current target,
        // so the unit must already have a target here.
        ExportTargetChooserDialog exp = new ExportTargetChooserDialog( owner.getShell(), owner.exportUnit.getSource(), owner.exportUnit.getTarget().getCollection() );
        exp.create();
        if ( exp.open() == Window.OK ) {
            // onChange runs before the target is replaced, so anything it reads from the unit at
            // that moment still sees the old target.
            owner.onChange.run();
            owner.exportUnit.setTarget( new ExportTarget( exp.getSelectedTarget() ) );
            owner.showCollectionTarget( exp.getSelectedTarget() );
        }
    }

    @Override
    public void handleDrop( List selectedValues )
    {
        onListReady.accept( selectedValues );
    }

    public void setConnectionId( UUID connectionId )
    {
        // The one id serves both as this action's id and as the selected source.
        setId( connectionId );
        selectSource( connectionId );
    }

    public void setDatabaseAndCollection( String databaseName, String collectionName )
    {
        setLabels( databaseName, collectionName );
    }

    @Override
    public IconKey getPlaceholderIcon()
    {
        return IconKey.Database;
    }

    @Override
    public String getPrimaryHint()
    {
        return "Drop a target collection here";
    }

    @Override
    public IconKey getSecondaryIcon()
    {
        return IconKey.Collection;
    }

    @Override
    public String getSecondaryHint()
    {
        return "";
    }

    @Override
    public void reset()
    {
        // Clears both labels, the inverse of setDatabaseAndCollection.
        setLabels( null, null );
    }

    @Override
    public boolean hasMenu()
    {
        return true;
    }

    @Override
    public Optional createMenu( Control parent )
    {
        // A new menu is built on every call; its single push item opens the same chooser as run().
        Menu menu = new Menu( parent );
        MenuItem choose = new MenuItem( menu, SWT.PUSH );
        choose.setText( "Choose target collection..." );
        choose.addListener( SWT.Selection, e -> run() );
        return Optional.of( menu );
    }
}

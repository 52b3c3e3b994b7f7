/*
 * A check-box tree dialog. createDialogArea fills the tree from the connection's databases and
 * their collections, and each collection item carries a CollectionRef. Checking a database checks
 * or unchecks its children, and OK is enabled only while some collection is checked. okPressed
 * copies the checked refs into selectedItems before the dialog closes.
 */
package t3.eldanex.actions.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.MongoConnection;
import t3.eldanex.reschema.CollectionRef;

/**
 * Lets the user check the source collections of a connection: its loaded databases, each with its
 * collections. Checking a database checks all of its collections.
 */
public class SourceCollectionDialog extends Dialog
{
	private final MongoConnection connection;
	private Tree tree;
	/**
	 * Filled only by okPressed; getSelectedItems hands out this same list instance.
	 */
	private final List<CollectionRef> selectedItems = new ArrayList<>();

	public SourceCollectionDialog(Shell parentShell, MongoConnection connection)
	{
		super(parentShell);
		this.connection = connection;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Select collections");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText("Source collections:");
		tree = new Tree(area, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 300;
		data.widthHint = 400;
		tree.setLayoutData(data);
		for (Object db : connection.getDatabaseNames())
		{
			List collections = connection.getCollectionNames((String) db, false, false);
			// Databases without collections have nothing to offer.
			if (collections == null || collections.isEmpty())
				continue;
			TreeItem dbItem = new TreeItem(tree, SWT.NONE);
			dbItem.setText((String) db);
			for (Object coll : collections)
			{
				TreeItem collItem = new TreeItem(dbItem, SWT.NONE);
				collItem.setText((String) coll);
				// The ref bundles server id, database and collection; checkedItems later reads it
				// back by casting the item data.
				collItem.setData(new CollectionRef(connection.getServerId(), (String) db, (String) coll));
			}
		}
		tree.addListener(SWT.Selection, e -> {
			// Only top-level (database) checks cascade; checking a single collection leaves its
			// database's box unchanged.
			if (e.detail == SWT.CHECK && ((TreeItem) e.item).getParentItem() == null)
			{
				TreeItem dbItem = (TreeItem) e.item;
				for (TreeItem child : dbItem.getItems())
					child.setChecked(dbItem.getChecked());
			}
			updateOk();
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// The OK button exists only once the button bar is built, so its first state is set here;
		// updateOk skips while it is null.
		updateOk();
	}

	private List<CollectionRef> checkedItems()
	{
		List<CollectionRef> checked = new ArrayList<>();
		// Only collection items are read, so a checked database whose children were unchecked one
		// by one adds nothing.
		for (TreeItem dbItem : tree.getItems())
			for (TreeItem collItem : dbItem.getItems())
				if (collItem.getChecked())
					checked.add((CollectionRef) collItem.getData());
		return checked;
	}

	private void updateOk()
	{
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(!checkedItems().isEmpty());
	}

	@Override
	protected void okPressed()
	{
		// Cleared before refilling so the list holds exactly the current checks.
		selectedItems.clear();
		selectedItems.addAll(checkedItems());
		super.okPressed();
	}

	/** The checked collections, in tree order; empty until OK is pressed. */
	public List<CollectionRef> getSelectedItems()
	{
		return selectedItems;
	}
}

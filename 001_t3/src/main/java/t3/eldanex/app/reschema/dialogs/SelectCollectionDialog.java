/*
 * Shows the given collections, sorted by display name, in a single-selection list and enables OK
 * only while a row is selected. Row i of the list is element i of the collections field, so a
 * selection index maps straight to a CollectionRef. okPressed stores that ref for
 * getSelectedCollection to return after the dialog closes. A double-click or Enter on a row
 * accepts it like OK.
 */
package t3.eldanex.app.reschema.dialogs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.reschema.CollectionRef;

/**
 * Lets the user pick one of the given target collections, for example the one to relate a
 * collection with.
 */
public class SelectCollectionDialog extends Dialog
{
	private final List<CollectionRef> collections;
	private org.eclipse.swt.widgets.List list;
	private CollectionRef selectedCollection;

	public SelectCollectionDialog(Shell parentShell, Set<CollectionRef> collections)
	{
		super(parentShell);
		// The Set has no order, so it is copied into a list and sorted before the rows are added;
		// this keeps row indexes and list indexes equal.
		this.collections = new ArrayList<>(collections);
		this.collections.sort(Comparator.comparing(CollectionRef::getDisplayName));
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Select collection");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText("Target collection:");
		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		data.widthHint = 400;
		list.setLayoutData(data);
		for (CollectionRef ref : collections)
			list.add(ref.getDisplayName());
		list.addListener(SWT.Selection, e -> updateOk());
		// A default selection can come with no row selected, so it accepts only when a row is
		// selected.
		list.addListener(SWT.DefaultSelection, e -> {
			if (list.getSelectionIndex() >= 0)
				okPressed();
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// JFace creates the dialog area before the button bar, so OK exists only from here on;
		// this first call disables it until a row is picked.
		updateOk();
	}

	private void updateOk()
	{
		// A selection event can arrive before the OK button exists.
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(list.getSelectionIndex() >= 0);
	}

	@Override
	protected void okPressed()
	{
		// OK is enabled only while a row is selected, so the index is never -1 here.
		selectedCollection = collections.get(list.getSelectionIndex());
		super.okPressed();
	}

	public CollectionRef getSelectedCollection()
	{
		// Null until OK is pressed, and it stays null if the dialog is cancelled.
		return selectedCollection;
	}
}

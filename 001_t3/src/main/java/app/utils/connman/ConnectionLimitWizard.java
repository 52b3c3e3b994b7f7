/*
 * Gathers every non-group connection from the manager and shows them in a checkbox table, with the
 * first allowed ones pre-checked. OK stays enabled only while between one and the allowed number
 * of rows are checked. On OK the checked nodes, in table order, are handed to the manager's
 * moveToTop. Cancelling leaves the stored order untouched.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * When the license allows fewer connections than are stored, lets the user pick the connections to
 * keep usable: at most the allowed number, which are moved to the front of the stored list.
 */
class ConnectionLimitWizard {

	/**
	 * @return true once the chosen connections were moved to the front, false when the user
	 *         cancelled
	 */
	boolean showWizard(final ConnectionManagerModel manager, final int allowed) {
		List<ConnectionNode> candidates = new ArrayList<>();
		for (Object o : manager.getConnections()) {
			// Groups are left out, so only connections can be chosen.
			if (!((ConnectionNode) o).isGroup()) {
				candidates.add((ConnectionNode) o);
			}
		}
		Shell shell = Display.getDefault().getActiveShell();
		ChooseDialog dialog = new ChooseDialog(shell, candidates, allowed);
		// The dialog returns Window.OK only through okPressed, which fills chosen first.
		if (dialog.open() != Window.OK) {
			return false;
		}
		manager.moveToTop(dialog.chosen);
		return true;
	}

	private static class ChooseDialog extends BaseDialog {

		private final List<ConnectionNode> candidates;
		private final int allowed;
		/**
		 * Filled only in okPressed, so it stays empty unless the user confirms.
		 */
		private final List<ConnectionNode> chosen = new ArrayList<>();
		private ConnectionTableView table;

		ChooseDialog(Shell shell, List<ConnectionNode> candidates, int allowed) {
			super(shell);
			this.candidates = candidates;
			this.allowed = allowed;
			setTitle("Choose Connections");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(1, false));
			Label label = new Label(area, SWT.WRAP);
			label.setText("Your license allows " + allowed + " connections. Please choose the connections you want to keep using:");
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			table = new ConnectionTableView(area, true);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = 200;
			data.widthHint = 500;
			table.setLayoutData(data);
			table.getViewer().setInput(candidates);
			TableItem[] items = table.getTable().getItems();
			// With 8 candidates and allowed 5, items 0 to 4 start checked and OK starts enabled.
			// With allowed 0, none are checked and OK stays disabled.
			for (int i = 0; i < items.length && i < allowed; i++) {
				items[i].setChecked(true);
			}
			// Only checkbox toggles (detail CHECK) change the count; selecting a row without
			// toggling it is ignored.
			table.getTable().addListener(SWT.Selection, event -> {
				if (event.detail == SWT.CHECK) {
					updateOkButton();
				}
			});
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// The OK button does not exist yet while createDialogArea runs, so its first state is
			// set here, after the super call creates it. updateOkButton's null check covers any
			// earlier call.
			updateOkButton();
		}

		private int checkedCount() {
			int count = 0;
			for (TableItem item : table.getTable().getItems()) {
				if (item.getChecked()) {
					count++;
				}
			}
			return count;
		}

		private void updateOkButton() {
			if (getButton(IDialogConstants.OK_ID) != null) {
				int count = checkedCount();
				// With allowed 3, four checked rows give 4 > 3, so OK is disabled until one is
				// unchecked; zero checked rows also disable it.
				getButton(IDialogConstants.OK_ID).setEnabled(count > 0 && count <= allowed);
			}
		}

		@Override
		protected void okPressed() {
			chosen.clear();
			for (TableItem item : table.getTable().getItems()) {
				if (item.getChecked()) {
					chosen.add((ConnectionNode) item.getData());
				}
			}
			super.okPressed();
		}
	}
}

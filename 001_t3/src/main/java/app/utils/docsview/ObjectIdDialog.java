/*
 * JFace dialog asking where to look up a document by its _id, using two editable drop-downs for
 * the database and the collection, filled from the connection when there is one. Editing the
 * database text refills the collection list and keeps the collection text already typed. The
 * chosen names are read back, trimmed, only when OK is pressed; otherwise the getters return the
 * names given to the constructor.
 */
package app.utils.docsview;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.MongoConnection;

/**
 * Asks in which database and collection the document with a given ObjectId is to be looked up.
 * The names known to the connection are offered; any other name may be typed.
 */
class ObjectIdDialog extends Dialog {

	private final MongoConnection connection;
	private final String idText;
	private String databaseName;
	private String collectionName;
	private Combo databaseCombo;
	private Combo collectionCombo;

	ObjectIdDialog(Shell parent, MongoConnection connection, String idText, String databaseName, String collectionName) {
		super(parent);
		this.connection = connection;
		this.idText = idText;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Follow Reference");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		Label info = new Label(area, SWT.NONE);
		info.setText("Find the document with _id " + idText + " in:");
		info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(area, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(area, SWT.DROP_DOWN);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Without a connection the combo gets no entries and just shows the initial database name.
		fill(databaseCombo, connection == null ? null : connection.getDatabaseNames(), databaseName);
		// Added only after the first fill, because the handler reads collectionCombo, which is
		// still null at this point.
		databaseCombo.addListener(SWT.Modify, e -> fillCollections());

		new Label(area, SWT.NONE).setText("Collection:");
		collectionCombo = new Combo(area, SWT.DROP_DOWN);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 250;
		collectionCombo.setLayoutData(data);
		fillCollections();
		// fillCollections keeps the new combo's own text, which is still empty here, so the
		// collection passed in is applied afterwards.
		collectionCombo.setText(collectionName);
		return area;
	}

	private void fillCollections() {
		String current = collectionCombo.getText();
		List names = connection == null ? null : connection.getCollectionNames(databaseCombo.getText(), false, true);
		fill(collectionCombo, names, current);
	}

	/**
	 * Clears all entries before adding, then sets the text. A null text becomes empty, and a name
	 * that is not in the list still shows.
	 */
	private static void fill(Combo combo, List names, String text) {
		combo.removeAll();
		if (names != null) {
			for (Object name : names) {
				combo.add(String.valueOf(name));
			}
		}
		combo.setText(text == null ? "" : text);
	}

	@Override
	protected void okPressed() {
		// Trimmed so that spaces around a typed name do not end up in the returned names.
		databaseName = databaseCombo.getText().trim();
		collectionName = collectionCombo.getText().trim();
		super.okPressed();
	}
}

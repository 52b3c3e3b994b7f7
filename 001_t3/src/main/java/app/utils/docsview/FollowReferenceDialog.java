/*
 * Shows a reference ID and lets the user pick a target database and collection, filling the
 * collection list from the chosen database on the given MongoConnection. After the dialog area is
 * built, loadCollections runs asynchronously, and it runs again whenever a database is selected,
 * through ReferenceSelectionListener. okPressed copies both combo texts into fields, so the
 * getters return the user's choice after OK and the constructor's values before it.
 */
package app.utils.docsview;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class FollowReferenceDialog extends BaseDialog {

	protected String referenceId;
	protected String targetDatabase;
	protected String targetCollection;

	protected MongoConnection connection;
	private Combo databaseCombo;
	private Combo collectionCombo;

	public FollowReferenceDialog(Shell parent, MongoConnection connection, String id, String database, String collection) {
		super(parent);
		this.connection = connection;
		this.referenceId = id;
		this.targetDatabase = database;
		this.targetCollection = collection;
		setTitle("Follow Reference");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).size(450, SWT.DEFAULT).grab(true, true).build());

		Label idLabel = new Label(container, SWT.NONE);
		idLabel.setText("Reference ID:");

		Label id = new Label(container, SWT.NONE);
		id.setText(referenceId);

		Label databaseLabel = new Label(container, SWT.NONE);
		databaseLabel.setText("Select target database:");

		databaseCombo = (Combo) WidgetFactory.readOnlyCombo.createWidget(container);
		databaseCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		// Preset with the passed database before the names are added; loadCollections later reads
		// this text as the database to load.
		databaseCombo.setText(targetDatabase);
		List<String> databaseNames = (List<String>) connection.getDatabaseNames();
		for (String databaseName : databaseNames) {
			databaseCombo.add(databaseName);
		}
		databaseCombo.addSelectionListener(new ReferenceSelectionListener(this));

		Label collectionLabel = new Label(container, SWT.NONE);
		collectionLabel.setText("Select target collection where the ID is defined:");

		collectionCombo = (Combo) WidgetFactory.readOnlyCombo.createWidget(container);
		collectionCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		collectionCombo.setText(targetCollection);

		// Deferred so the first collection load starts only after createDialogArea has returned.
		Display.getCurrent().asyncExec(this::loadCollections);

		return container;
	}

	final void loadCollections() {
		try {
			// Cleared first so a newly chosen database never shows the previous database's
			// collections.
			collectionCombo.removeAll();
			collectionCombo.setText("Fetching collections from DB...");
			Consumer<List<String>> onCollectionsReadyOp = collections -> {
				// Combo updates are posted through SwtHelper.asyncExecIfAlive rather than made
				// directly inside the connection callback.
				SwtHelper.asyncExecIfAlive(collectionCombo, () -> {
					collectionCombo.setText("");
					for (String collectionName : collections) {
						collectionCombo.add(collectionName);
					}
				});
			};
			Consumer<Throwable> onError = error -> {
				SwtHelper.asyncExecIfAlive(collectionCombo, () -> {
					collectionCombo.setText("Failed to retrieve collections");
					Logger.error(error);
					MessageDialogs.showErrorFromException(getShell(),
							"Error Occurred", error);
				});
			};
			// Captured before the async call, so names are read for this database even if the
			// selection changes in the meantime.
			String selectedDatabase = databaseCombo.getText();
			connection.loadDatabaseAsync(selectedDatabase, (Consumer<Throwable>) t -> {
				// A non-null Throwable means loading failed; otherwise the collection names are
				// fetched from the connection.
				if (t != null) {
					onError.accept(t);
					return;
				}
				onCollectionsReadyOp.accept(connection.getCollectionNames(selectedDatabase, false, true));
			});
		} catch (Exception e) {
			collectionCombo.setText("Failed to retrieve collections");
			Logger.error(e);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Go to", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed(), which closes the dialog, so the texts are copied while
		// the combos still exist.
		targetDatabase = databaseCombo.getText();
		targetCollection = collectionCombo.getText();
		super.okPressed();
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public String getTargetCollection() {
		return targetCollection;
	}

}

/*
 * Dialog for editing a collection's validator, with a collection selector bar, level and action
 * combos, and a JSON editor. afterCreate fills the widgets from the settings given through
 * setSettings. Save parses the editor text and, only if it parses, stores document, level and
 * action in settings before closing. "Validate JSON" runs the same parse and reports the result
 * without closing. setDatabase matters only before the dialog area is built, because
 * createCollectionSelector reads the database field at that point.
 */
package t3.eldanex.ui.collection;

import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.bson2.DocumentFactory;
import t3.utils.json.mongo.ExtendedJsonParser;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.m.console.ConsoleModel;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.json.DocumentParseException;
import t3.utils.editor.ScriptLanguage;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.actions.ObjectKind;

public class ValidatorDialog extends BaseDialog {

	protected final MongoConnection connection;
	protected final String collection;
	protected Label hintLabel = null;
	/**
	 * Stays empty unless setDatabase is called; passed to the selector bar when it is built.
	 */
	protected String database = "";

	/** The current settings. */
	protected ValidatorSettings settings = null;

	private ConsoleModel jsonEditor;
	protected DatabaseInfoBar collectionSelector;
	private Combo levelCombo;
	private Combo actionCombo;

	public ValidatorDialog(Shell parentShell, MongoConnection connection, String collection) {
		super(parentShell);
		this.connection = connection;
		this.collection = collection;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit Validator");
	}

	/**
	 * Lays out the selector bar and a separator; createDialogArea then adds the validator area
	 * below them.
	 */
	protected Composite createMainArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setLayoutData(LayoutDataBuilder.fillDefaults().hint(600, 300).grab(true, true).create());
		composite.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());

		createCollectionSelector(composite);

		new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		return composite;

	}

	/**
	 * Create the form for collection selection.
	 *
	 * @param composite
	 *            composite
	 */
	protected void createCollectionSelector(Composite composite) {

		// The bar is built for ObjectKind.COLLECTION with no index, then the connection and
		// collection are set on it again.
		collectionSelector = DatabaseInfoBar.create(composite, connection, database, collection, ObjectKind.COLLECTION,
				Optional.empty());
		collectionSelector.setConnection(connection, 25);
		collectionSelector.setCollection(collection);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = createMainArea(parent);
		createValidatorArea(composite).setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		// jsonEditor is only assigned inside createValidatorArea, so focusing it has to follow
		// that call.
		jsonEditor.setFocus();
		return composite;
	}

	@Override
	protected Control createButtonBar(Composite parent) {

		Control control = super.createButtonBar(parent);
		control.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		return control;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The details button id is reused for "Validate JSON", which buttonPressed checks for.
		createButton(parent, IDialogConstants.DETAILS_ID, "Validate JSON", false);
		addSpacerColumn(parent);
		createButton(parent, IDialogConstants.OK_ID, "Save", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// Validation only parses the text: a parse error shows a message and moves the editor
		// selection through parseEditorJson, and the id is passed on to super.buttonPressed in
		// every case.
		if (buttonId == IDialogConstants.DETAILS_ID) {
			if (jsonEditor != null) {

				RootDocument criteria = parseEditorJson();
				if (criteria != null) {
					MessageDialogs.showMessage(getShell(), "JSON Validation",
							"Validator document contains valid JSON");
				}
			}
		}
		super.buttonPressed(buttonId);
	}

	protected Composite createValidatorArea(Composite parent) {

		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(LayoutBuilder.swtDefaults().numColumns(1).create());

		Composite levelAction = new Composite(contents, SWT.NONE);
		levelAction.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		levelAction.setLayout(LayoutBuilder.swtDefaults().numColumns(4).create());

		Label label1 = new Label(levelAction, SWT.NONE);
		label1.setText("Validation Level:");
		levelCombo = (Combo) WidgetFactory.COMBO.create(levelAction);
		levelCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		levelCombo.setItems(ValidatorOptions.VALIDATION_LEVELS);
		// Index 1 of VALIDATION_LEVELS and index 0 of VALIDATION_ACTIONS are "strict" and "error",
		// the defaults ValidatorSettings uses.
		levelCombo.select(1);

		Label label2 = new Label(levelAction, SWT.NONE);
		label2.setText("Validation Action:");
		actionCombo = (Combo) WidgetFactory.COMBO.create(levelAction);
		actionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		actionCombo.setItems(ValidatorOptions.VALIDATION_ACTIONS);
		actionCombo.select(0);

		hintLabel = new Label(contents, SWT.WRAP);
		this.hintLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		jsonEditor = new ConsoleModel(contents, Platform.isMac() ? SWT.NONE : SWT.BORDER,
				ScriptLanguage.JAVA_JSON, 6);
		this.jsonEditor.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// Placeholder text; afterCreate replaces it with the settings document if there is
		// one.
		this.jsonEditor.setText("{\n}");

		return contents;
	}

	@Override
	protected void afterCreate() {
		if (this.hintLabel != null) {
			hintLabel.setText("Enter the validator document for this collection:");
		}
		if (jsonEditor != null) {
			// A settings document is shown as indented JSON; without one, the editor holds an
			// empty object.
			if (settings != null && settings.document != null) {
				this.jsonEditor.setText(this.settings.document
						.toJson(JsonWriterSettings.builder().indent(true).build()));
			} else {
				this.jsonEditor.setText("{\n}");
			}
		}
		if (levelCombo != null && settings != null) {

			// The level is only set when it matches one of the options, so an unknown saved value
			// keeps the default selection; the action loop below follows the same rule.
			for (int i = 0; i < ValidatorOptions.VALIDATION_LEVELS.length; i += 1) {
				if (ValidatorOptions.VALIDATION_LEVELS[i].equals(settings.level)) {
					levelCombo.setText(settings.level);
				}
			}
		}
		if (actionCombo != null && settings != null) {

			for (int i = 0; i < ValidatorOptions.VALIDATION_ACTIONS.length; i += 1) {
				if (ValidatorOptions.VALIDATION_ACTIONS[i].equals(settings.action)) {
					actionCombo.setText(settings.action);
				}
			}
		}
	}

	protected boolean collectSettings() {

		// Without an editor, settings are left alone and true is returned. A parse failure returns
		// false, so okPressed keeps the dialog open. On success settings is replaced by a new
		// object, so any earlier lastError is dropped.
		if (jsonEditor != null) {

			RootDocument criteria = parseEditorJson();
			if (criteria == null) {
				return false;
			}

			this.settings = new ValidatorSettings();
			// The parsed RootDocument is serialised back to text and reparsed as a BsonDocument, the
			// type ValidatorSettings holds.
			this.settings.document = BsonDocument
					.parse(new DocumentFactory().newWriter().write(criteria).text);

			/* Level and action */
			settings.level = levelCombo.getText();
			settings.action = actionCombo.getText();
		}
		return true;
	}

	private RootDocument parseEditorJson() {

		ExtendedJsonParser parser = new ExtendedJsonParser();
		try {
			final boolean validate = false;
			return parser.parseDocument(jsonEditor.getText(), validate);

		} catch (DocumentParseException pe) {
			MessageDialogs.showMessage(getShell(), "JSON Validation",
					"Validator contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());

			selectRange(pe.getOffset(), pe.getOffset());
			return null;
		}
	}

	protected void selectRange(int selectionStart, int length) {
		jsonEditor.selectRange(selectionStart, selectionStart + length);
		jsonEditor.setFocus();
	}

	@Override
	protected void okPressed() {
		// The parse failure has already been reported in a message, so returning here just leaves
		// the dialog open.
		if (collectSettings() == false) {
			return;
		}
		super.okPressed();
	}

	/**
	 * Set the current database, call before calling open().
	 * 
	 * @param newDatabase
	 *            newDatabase
	 */
	public void setDatabase(String newDatabase) {

		this.database = newDatabase;
	}

	/**
	 * Set the settings shown when the dialog opens.
	 *
	 * @param newSettings
	 *            newSettings
	 */
	public void setSettings(ValidatorSettings newSettings) {

		settings = newSettings;
	}

	/**
	 * Get the user's settings that they chose. Might be null if none were set and
	 * the dialog was cancelled.
	 *
	 * @return ValidatorSettings object or NULL.
	 */
	public ValidatorSettings getSettings() {
		return settings;
	}
}

// end of file

/*
 * Collects the settings for a new MongoDB collection in a tabbed dialog, and on Create checks them
 * and stores them in fields that callers read through getters. createDialogArea builds the name
 * field and the Options, Storage Engine and Validator tabs, plus a Collation tab on servers at 3.4
 * or later; server version and database decide whether each tab gets an editor or only a notice
 * label. afterCreate then fills in the label texts and restores any earlier validator settings.
 * okPressed runs validateInput, which copies widget state into fields, parses the JSON editors and
 * checks the name. The dialog closes only when every check passes.
 */
package t3.eldanex.ui.collection;

import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.RootDocument;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.Platform;
import t3.utils.m.console.ConsoleModel;
import t3.utils.bson2.DocumentFactory;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.tree.CollectionNode;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.WidgetFactory;
import t3.utils.json.DocumentParseException;
import t3.utils.editor.ScriptLanguage;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.CollationOptionsComposite;

@SuppressWarnings({"rawtypes", "boxing"})
public class AddCollectionDialog extends BaseDialog {
  // properties
  protected final MongoConnection connection;
  protected final String databaseName;
  // Empty until validateInput copies the name field into it; afterCreate writes it back into
  // the field.
  protected String collectionName = "";

  // results
  protected ValidatorSettings options = null;

  // helpers
  protected TabContainer tabs;
  // Held so the name field's modify listener can enable or disable Create, and assigned in
  // createButtonsForButtonBar.
  protected Button createButton;
  // Both branches of createValidatorArea create this label, so afterCreate can set its text
  // without knowing which branch ran.
  protected Label validatorLabel = null;
  protected DatabaseInfoBar databaseSelector;
  private Text nameText;
  // Package-private, like the two size fields below it, so CappedToggleListener can read the
  // checkbox and toggle the fields.
  Button cappedCheckbox;
  Text maxSizeText;
  Text maxDocumentsText;
  private Button autoIndexCheckbox;
  private Combo validationLevelCombo;
  private Combo validationActionCombo;
  private ConsoleModel validatorEditor;
  private Label storageLabel = null;
  // Null when the server is older than 3.3, and in that case validateInput and the Validate JSON
  // button skip storage parsing.
  private ConsoleModel storageEditor;
  // Null unless the effective server version is 3.4 or later, and in that case getCollation
  // returns an empty Optional.
  private CollationOptionsComposite collationSelector;

  // tab layouts
  private Composite optionsPage;
  private Composite validatorPage;
  private Composite storagePage;

  // capped
  private boolean capped = false;
  // Keeps its last parsed value, so if the capped size field is blank, validateInput leaves it
  // unchanged (0 at first).
  private long maxSize = 0;
  private int maxDocuments = 0;
  private boolean autoIndexId = true;
  private boolean usePowerOf2 = false;
  private boolean unusedFlag = false;

  // storage engine config
  private String storageEngineText = null;

  public AddCollectionDialog(Shell parentShell, MongoConnection connection, String databaseName) {
    super(parentShell);
    this.connection = connection;
    this.databaseName = databaseName;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Add New Collection");
  }

  @Override
  protected Control createButtonBar(Composite parent) {
    final Control control = super.createButtonBar(parent);
    control.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    return control;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // 13 is the id of the validate button
    createButton(parent, 13, "Validate JSON", false);
    addSpacerColumn(parent);
    createButton(parent, IDialogConstants.OK_ID, "Create", true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    // JFace builds the button bar after createDialogArea, so this is assigned after the name
    // listener is registered; the listener only reads it when the text changes.
    createButton = getButton(IDialogConstants.OK_ID);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite main = createMainArea(parent);

    // create the UI controls
    createNameField(main);
    tabs = new TabContainer(main, true);
    tabs.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    // Each tab switch decides again whether the Validate JSON button is shown.
    tabs.addSelectionListener(new TabSelectionListener(this));

    // create all the specific tabs
    optionsPage = createOptionsArea(tabs);
    tabs.addTab("Options", optionsPage);

    storagePage = createStorageArea(tabs);
    tabs.addTab("Storage Engine", storagePage);

    // create the validator tab in the TabContainer
    validatorPage = createValidatorArea(tabs);
    tabs.addTab("Validator", validatorPage);

    // collation tab
    if (connection.isEffectiveVersionOrLater(ServerVersion.of(3, 4))) {
      collationSelector = new CollationOptionsComposite(tabs, SWT.NONE);
      tabs.addTab("Collation", collationSelector);
    }

    // Create is enabled only while the trimmed name is non-empty, so "  " disables it and " a"
    // enables it.
    nameText.addModifyListener(e -> createButton.setEnabled(nameText.getText().trim().length() > 0));

    return main;
  }

  private Composite createMainArea(Composite parent) {
    Composite main = (Composite) super.createDialogArea(parent);
    // Asks for 600 by 525 pixels, as both the size hint and the minimum size.
    main.setLayoutData(LayoutDataBuilder.swtDefaults().hint(600, 525).minSize(600, 525).grab(true, true).build());
    main.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());
    createDatabaseSelector(main);
    new Label(main, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    return main;
  }

  // Called from createMainArea while collectionName is still empty; afterCreate later sets the
  // bar's connection and database.
  protected void createDatabaseSelector(Composite parent) {
    databaseSelector = DatabaseInfoBar.create(parent, connection, databaseName, collectionName, ObjectKind.COLLECTION,
      Optional.empty());
  }

  protected void createNameField(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    composite.setLayout(PopupUtils.createGridLayout(2));

    new Label(composite, SWT.NONE).setText("Collection Name:");
    nameText = (Text) WidgetFactory.TEXT.create(composite);
    nameText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    // Return in the name field submits through okPressed, which still runs validateInput. Clearing
    // doit stops SWT from also handling Return as a normal traversal.
    nameText.addTraverseListener(e -> {
      if (e.detail == SWT.TRAVERSE_RETURN) {
        e.doit = false;
        okPressed();
      }
    });
  }

  private Composite createOptionsArea(Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).numColumns(2).build());

    // capped collection checkbox
    cappedCheckbox = new Button(panel, SWT.CHECK);
    cappedCheckbox.setText("Create capped collection");
    cappedCheckbox.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());
    cappedCheckbox.addSelectionListener(new CappedToggleListener(this));

    // capped parameters
    Composite setupPanel = new Composite(panel, SWT.NONE);
    setupPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).span(2, 1).build());
    setupPanel.setLayout(LayoutBuilder.swtDefaults().margins(20, 5).numColumns(2).build());

    new Label(setupPanel, SWT.NONE).setText("Maximum size in bytes:");
    maxSizeText = (Text) WidgetFactory.TEXT.create(setupPanel);
    maxSizeText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    // Both size fields start disabled because the checkbox starts unchecked, and
    // CappedToggleListener enables them together.
    maxSizeText.setEnabled(cappedCheckbox.getSelection());

    new Label(setupPanel, SWT.NONE).setText("Maximum number of documents:");
    maxDocumentsText = (Text) WidgetFactory.TEXT.create(setupPanel);
    maxDocumentsText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    maxDocumentsText.setEnabled(cappedCheckbox.getSelection());

    // auto index id checkbox
    autoIndexCheckbox = new Button(panel, SWT.CHECK);
    autoIndexCheckbox.setText("Auto index _id");
    autoIndexCheckbox.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());
    // Checked by default, matching the initial true of the autoIndexId field.
    autoIndexCheckbox.setSelection(true);

    return panel;
  }

  private Composite createStorageArea(Composite parent) {
    Composite storagePage = new Composite(parent, SWT.NONE);
    storagePage.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).numColumns(1).build());
    // Servers at 3.3 or later get a JSON editor seeded with an empty document, borderless on
    // macOS; older servers get only a centered label, whose text afterCreate sets.
    if (connection.isVersionOrLater(ServerVersion.of(3, 3))) {
      storageLabel = new Label(storagePage, SWT.WRAP);
      storageLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
      int style = Platform.isMac() ? SWT.NONE : SWT.BORDER;
      storageEditor = new ConsoleModel(storagePage, style, ScriptLanguage.JAVA_JSON, 6);
      storageEditor.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
      storageEditor.setText("{\n}");
    } else {
      storageLabel = new Label(storagePage, SWT.WRAP);
      storageLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
      storageLabel.setAlignment(SWT.CENTER);
    }
    return storagePage;
  }

  protected Composite createValidationArea(Composite parent) {
    Composite validator = new Composite(parent, SWT.NONE);
    validator.setLayout(LayoutBuilder.swtDefaults().numColumns(1).build());

    Composite options = new Composite(validator, SWT.NONE);
    options.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    options.setLayout(LayoutBuilder.swtDefaults().numColumns(4).build());
    new Label(options, SWT.NONE).setText("Validation Level:");
    validationLevelCombo = (Combo) WidgetFactory.COMBO.create(options);
    validationLevelCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    validationLevelCombo.setItems(ValidatorOptions.VALIDATION_LEVELS);
    // Selects the second validation level and the first action, and afterCreate may replace these
    // with stored options.
    validationLevelCombo.select(1);

    new Label(options, SWT.NONE).setText("Validation Action:");
    validationActionCombo = (Combo) WidgetFactory.COMBO.create(options);
    validationActionCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    validationActionCombo.setItems(ValidatorOptions.VALIDATION_ACTIONS);
    validationActionCombo.select(0);

    validatorLabel = new Label(validator, SWT.WRAP);
    validatorLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
    int style = Platform.isMac() ? SWT.NONE : SWT.BORDER;
    validatorEditor = new ConsoleModel(validator, style, ScriptLanguage.JAVA_JSON, 6);
    validatorEditor.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    validatorEditor.setText("{\n}");

    return validator;
  }

  protected Composite createValidatorArea(Composite parent) {
    Composite validatorPage;
    // The validation editor appears only on servers at 3.2 or later and for databases that
    // CollectionNode accepts as user databases. Otherwise the page holds only a centered label.
    if (connection.isVersionOrLater(ServerVersion.of(3, 2)) && CollectionNode.isUserDatabase(databaseName)) {
      validatorPage = createValidationArea(parent);
    } else {
      validatorPage = new Composite(parent, SWT.NONE);
      validatorLabel = new Label(validatorPage, SWT.WRAP);
      validatorLabel.setAlignment(SWT.CENTER);
      validatorLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
    }
    // Set after either branch, so it replaces the one-column layout from createValidationArea with
    // one that also has 10-pixel margins.
    validatorPage.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).numColumns(1).build());
    return validatorPage;
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == 13) {
      // Only the selected tab's JSON is checked. A parse failure shows its own error from the
      // parse method, so the success message appears only for a non-null result.
      if (tabs.getSelection().getControl() == storagePage && storageEditor != null && parseStorageEngine() != null) {
        MessageDialogs.showMessage(getShell(), "JSON Validation",
          "Storage engine configuration contains valid JSON");
      }
      if (tabs.getSelection().getControl() == validatorPage && validatorEditor != null && parseValidator() != null) {
        MessageDialogs.showMessage(getShell(), "JSON Validation",
          "Validator document contains valid JSON");
      }
    }
    // Every button, including Validate JSON, is still passed on to BaseDialog.
    super.buttonPressed(buttonId);
  }

  @Override
  protected void afterCreate() {
    databaseSelector.setConnection(connection, 25);
    databaseSelector.setDatabase(databaseName, 25);
    databaseSelector.layout(true, true);

    if (validatorLabel != null) validatorLabel.setText("Enter the validator document for this collection:");
    if (validatorEditor != null) {
      // options holds a document only if it was set before this runs; in that case the document is
      // shown pretty-printed with indentation.
      if (options != null && options.document != null) {
        validatorEditor.setText(options.document.toJson(JsonWriterSettings.builder().indent(true).build()));
      } else {
        validatorEditor.setText("{\n}");
      }
    }
    if (validationLevelCombo != null && options != null) {
      // A stored level is applied only if it matches one of VALIDATION_LEVELS; an unknown value
      // leaves the preselected item. Actions below work the same way.
      for (int i = 0; i < ValidatorOptions.VALIDATION_LEVELS.length; ++i) {
        if (ValidatorOptions.VALIDATION_LEVELS[i].equals(options.level)) {
          validationLevelCombo.setText(options.level);
        }
      }
    }

    if (validationActionCombo != null && options != null) {
      for (int i = 0; i < ValidatorOptions.VALIDATION_ACTIONS.length; ++i) {
        if (ValidatorOptions.VALIDATION_ACTIONS[i].equals(options.action)) {
          validationActionCombo.setText(options.action);
        }
      }
    }
    // createStorageArea always creates this label, and the 3.0 check chooses between the prompt
    // and a notice.
    if (storageLabel != null) {
      if (connection.isVersionOrLater(ServerVersion.of(3, 0))) {
        storageLabel.setText("Enter the configuration to the storage engine:");
      } else {
        storageLabel.setText("Store engine support is available as of MongoDB 3.0");
      }
    }
    // Replaces the validator prompt set above with a notice when validation is unavailable. The
    // version check runs first, so an old server with a system database shows the version notice.
    if (!connection.isVersionOrLater(ServerVersion.of(3, 2))) {
      validatorLabel.setText("Validation support is available as of MongoDB 3.2");
    } else if (!CollectionNode.isUserDatabase(databaseName)) {
      validatorLabel.setText("Validation is not available for databases admin, local, config.");
    }

    nameText.setText(collectionName);
  }

  @Override
  protected void okPressed() {
    // Closes only if validateInput passes; on failure validateInput has already shown a message
    // explaining why.
    if (!validateInput()) return;
    super.okPressed();
  }

  // Copies widget state into the result fields in a fixed order: capped settings, auto-index,
  // storage JSON, name checks, then validator JSON. It returns false at the first failure, and
  // fields copied before that point stay updated.
  protected boolean validateInput() {
    if (cappedCheckbox != null) {
      capped = cappedCheckbox.getSelection();
    }

    // The size fields are read only when the collection is capped, and blank fields keep their
    // current value.
    if (capped) {
      try {
        if (this.maxSizeText != null && !this.maxSizeText.getText().trim().isEmpty()) {
          // The untrimmed text is parsed, so " 4096" gives the size error while "4096" gives 4096.
          maxSize = Long.parseLong(this.maxSizeText.getText());
        }
      } catch (NumberFormatException ex) {
        MessageDialogs.showMessage(getShell(), "Maximum Size", "Please enter a valid size.");
        tabs.selectControl(optionsPage);
        maxSizeText.setFocus();
        return false;
      }

      try {
        if (this.maxDocumentsText != null && !this.maxDocumentsText.getText().trim().isEmpty()) {
          // Integer.parseInt rejects values above 2147483647, so "3000000000" shows the
          // document-count error.
          maxDocuments = Integer.parseInt(this.maxDocumentsText.getText());
        }
      } catch (NumberFormatException ex) {
        MessageDialogs.showMessage(getShell(), "Maximum Number Of Documents", "Please enter a valid maximum number of documents.");
        tabs.selectControl(optionsPage);
        maxDocumentsText.setFocus();
        return false;
      }
    }

    if (autoIndexCheckbox != null) {
      autoIndexId = autoIndexCheckbox.getSelection();
    }

    // The editor text is stored as typed; parsing it here only confirms that it is valid JSON.
    if (storageEditor != null) {
      RootDocument storageDocument = parseStorageEngine();
      if (storageDocument == null) return false;
      storageEngineText = storageEditor.getText();
    }

    collectionName = this.nameText.getText();
    String fullName = databaseName + "." + collectionName;

    // collection name must not be empty
    if (collectionName.isEmpty()) {
      MessageDialogs.showMessage(getShell(), "Add Collection", "MongoDB collection names must not be empty.");
      return false;
    }

    // length of collection plus database cannot exceed 120
    if (fullName.length() > 120) {
      MessageDialogs.showMessage(getShell(), "Add Collection",
        fullName + "\n\nThe concatenation of <database>.<collection> cannot be longer than 120 characters.");
      return false;
    }

    // cannot contain the $ symbol
    if (collectionName.indexOf('$') >= 0) {
      MessageDialogs.showMessage(getShell(), "Add Collection",
        collectionName + "\n\nMongoDB collection names must not contain the $ symbol.");
      return false;
    }

    // cannot start with "system.", reserved for internal use
    if (collectionName.startsWith("system.")) {
      MessageDialogs.showMessage(getShell(), "Add Collection",
        collectionName + "\n\n'system.' is reserved for internal use in MongoDB");
      return false;
    }

    // Builds a new ValidatorSettings. The parsed document is written back to text with
    // DocumentFactory and parsed again by BsonDocument.parse, and the level and action are the
    // combos' current texts.
    if (validatorEditor != null) {
      RootDocument validatorDocument = parseValidator();
      if (validatorDocument == null) return false;
      options = new ValidatorSettings();
      options.document = BsonDocument.parse(new DocumentFactory().createWriter().write(validatorDocument).text);
      options.level = validationLevelCombo.getText();
      options.action = validationActionCombo.getText();
    }
    return true;
  }

  // Returns null after showing the parser's message with line and column and moving to the
  // Validator tab; callers treat null as failure.
  private RootDocument parseValidator() {
    ExtendedJsonParser p = new ExtendedJsonParser();
    RootDocument dd;
    try {
      dd = p.parseDocument(validatorEditor.getText(), false);
    } catch (DocumentParseException e) {
      MessageDialogs.showMessage(getShell(), "JSON Validation", "Validator contains invalid JSON:\n\n" + e.getMessage()
      + " at line " + e.getLine() + ", col " + e.getColumn());
      showValidatorError(e.getOffset(), e.getOffset());
      return null;
    }
    return dd;
  }

  // Shows the Validate JSON button only while the Storage Engine or Validator page is selected,
  // and returns early if no such button exists.
  protected void updateValidateButton() {
    Button validateButton = getButton(13);
    if (validateButton == null) return;

    Control control = tabs.getSelection().getControl();
    if (control == storagePage && control != null) {
      validateButton.setVisible(true);

    } else if (control == validatorPage && control != null) {
      validateButton.setVisible(true);

    } else {
      validateButton.setVisible(false);

    }
  }

  // Works like parseValidator for the storage editor, but places the caret at the error offset on
  // the Storage Engine tab.
  private RootDocument parseStorageEngine() {
    ExtendedJsonParser p = new ExtendedJsonParser();
    RootDocument dd;
    try {
      dd = p.parseDocument(storageEditor.getText(), false);
    } catch (DocumentParseException e) {
      MessageDialogs.showMessage(getShell(), "JSON Validation", "Storage engine configuration contains" +
        " invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col "
        + e.getColumn());
      tabs.selectControl(storagePage);
      storageEditor.selectRange(e.getOffset(), e.getOffset());
      storageEditor.setFocus();
      return null;
    }
    return dd;
  }

  // The selection runs from start to start + length, so the second argument is a length, not an
  // end offset.
  protected void showValidatorError(int start, int length) {
    tabs.selectControl(validatorPage);
    validatorEditor.selectRange(start, start + length);
    validatorEditor.setFocus();
  }

  // These getters return the values that the last validateInput copied, or the field defaults if
  // it never reached that step.
  public boolean isCapped() {
    return capped;
  }

  public long getMaxSize() {
    return maxSize;
  }

  public int getMaxDocuments() {
    return maxDocuments;
  }

  public boolean isAutoIndexId() {
    return autoIndexId;
  }

  public boolean isUsePowerOf2() {
    return usePowerOf2;
  }

  public boolean isUnusedFlag() {
    return unusedFlag;
  }

  // Null unless a storage editor existed and its JSON parsed.
  public String getStorageEngineText() {
    return this.storageEngineText;
  }

  // Null unless validateInput reached the validator step with a validation editor present.
  public ValidatorSettings getOptions() {
    return options;
  }

  public String getCollectionName() {
    return collectionName;
  }

  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  public Optional getCollation() {
    // Empty when no Collation tab was built; otherwise the result is whatever the selector's
    // getValidatedDocument returns.
    if (collationSelector == null) return Optional.empty();
    return collationSelector.getValidatedDocument();
  }
}

/*
 * Provides an SWT editor tab for defining a MongoDB index on one collection, either a new index or
 * an existing one that is dropped and re-created. Widgets on the Fields, Text Options, Geo
 * Options, Partial Index Options, JSON and Collation tabs write their values into one shared
 * IndexDefinition model through modify and selection listeners, and populateFromModel copies the
 * model back into every widget. The JSON tab edits the fields and options documents directly:
 * applyEditors parses them into the model and repopulates the widgets, and applyPartialFilter
 * merges the partial filter into the options. Build results come back through onIndexBuilt or
 * onIndexFailed, and saveState together with the state constructor persist and restore the whole
 * tab.
 */
package t3.eldanex.index;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Optional;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.CollationOptionsComposite;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.DocumentRenderer;
import t3.utils.TabRegistry;
import t3.utils.TabType;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.schema.SchemaScannerImpl;
import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocsFocusStrategy;
import app.utils.docsview.DocsTableViewer;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.export.ExportFormat;
import app.utils.gui.EditorLifecycle;
import app.utils.gui.GuiConstants;
import app.utils.gui.PopupUtils;
import app.utils.gui.TableEditorActivation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.index.IndexDefinition;
import t3.utils.index.TextLanguage;
import t3.utils.json.DocumentParseException;
import t3.utils.schemascan.SchemaScanListener;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabHost;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.BaseTab;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.DockManager;

/**
 * Each widget is held in a field so that setControlsEnabled, populateFromModel and the
 * package-level listener classes can reach it after construction; the tab also receives the
 * sampled collection schema as a SchemaScanListener.
 */
@SuppressWarnings({"MagicConstant", "rawtypes", "unchecked"})
public final class IndexEditorTab extends BaseTab implements SchemaScanListener, TabHost, EditorLifecycle {

  private static final String SHUFFLE_MARKER = "$3T_shuffle$";
  private static final String CREATE_INDEX_LABEL = "Create Index";
  private static final String RECREATE_INDEX_LABEL = "Re-create Index";
  // Wildcard field name that addIndexField never gives a default text weight, even when it is
  // added with the "text" index type.
  private static final String WILDCARD_FIELD = "$**";
  // Label of the pseudo-field that schemaScanDone appends to every scanned sample document, typed
  // ALL_TEXT_FIELDS.
  private static final String ALL_TEXT_FIELDS_LABEL = "$** (all text fields)";
  // Key in the options document under which applyPartialFilter stores the partial filter and from
  // which updatePartialFilter reads it back.
  private static final String PARTIAL_FILTER_KEY = "partialFilterExpression";

  /**
   * Creates an index tab on the specified parent.
   *
   * @param parent  The parent of this tab.
   * @param appWindow The application window
   * @param isAddNew True for new index, false for modifying an existing index
   * @param connection The connection holding the respective collection
   * @param database Database name
   * @param collection Collection name
   * @param indexName Index name, may be null
   * @param tabItem the dock tab item
   */
  public static IndexEditorTab create(final Composite parent, final AppWindow appWindow, final boolean isAddNew, final MongoConnection connection,
                                      final String database, final String collection, final String indexName, final DockItem tabItem) {
    // The constructor builds every widget, so initialize runs on a fully built tab whose widget
    // fields are all set.
    IndexEditorTab tab = new IndexEditorTab(parent, appWindow, isAddNew, connection, database, collection, indexName, tabItem);
    tab.initialize();
    return tab;
  }

  @SuppressWarnings("ConstantConditions")
  private IndexEditorTab(final Composite parent, final AppWindow appWindow, final boolean isAddNew, final MongoConnection connection,
                         final String database, final String collection, final String indexName, final DockItem tabItem) {
    // The style passed is 0; when this is reached from the state constructor the connection is
    // null and arrives later through withConnection.
    super(parent, 0, connection);

    this.appWindow = appWindow;
    this.isAddNew = isAddNew;
    this.tabItem = tabItem;

    // buildLayout must run first because setControlsEnabled dereferences every widget field; a new
    // index starts editable, while an existing one stays disabled until setModel enables it.
    buildLayout(this, connection, database, collection, indexName);
    setControlsEnabled(isAddNew);

    // partialLabel is assigned by buildPartialPanel, which buildTabFolder calls during
    // buildLayout, so the text is set here after the layout has been packed.
    if(partialLabel != null) {
      partialLabel.setText("Partial indices only index the documents in a collection that meet the filter expression entered below." +
                           "\n\nPartial indices and the sparse option (see Fields tab) are mutually exclusive.");
    }

    // Makes this tab the content of the dock item it was created for.
    tabItem.setControl(this);
  }

  // Restores a tab from saved state: parent, window and dock item come from the params, while
  // isAddNew, database, collection and original index name come from the keys that saveState
  // wrote.
  IndexEditorTab(final IndexTabType state, final StateParams params) {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), ((Boolean) state.get("isAddNew")).booleanValue(), null,
         (String) state.get("database"), (String) state.get("collection"), (String) state.get("originalName"),
         (DockItem) params.get("tabItem"));
    // After the base state is restored, both viewers are handed the model's current field and
    // weight collections so the tables show them.
    restoreBaseState();

    weightsViewer.setInput(model.getWeights());
    fieldsViewer.setInput(model.getFields());
    refreshWeights();
    registerHelpContext();

    // Runs once a connection is available: the info bar gets it, the saved folder page is
    // reselected, editing is enabled and a sample-document scan is scheduled.
    withConnection(state, connection -> {
      collectionBar.setConnection(connection);
      int folderIndex = (Integer) state.get("folderIndex");
      // Only selects the saved page when the index is no greater than the item count; with the six
      // tabs built here a saved value of 4 reselects the JSON tab.
      if(folderIndex <= tabFolder.getItemCount()) {
        tabFolder.setSelection(folderIndex);
      }
      setControlsEnabled(true);

      getParent().redraw();

      // runWhenReady defers openIndexStats, which scans sample documents of the collection and
      // reports back through schemaScanDone.
      runWhenReady(this::openIndexStats);
    });
  }

  // Callback handed to the collation panel; it moves tabLevel to STAGES, the level at which
  // isModified and isValid step through folder pages, and then activates the application window on
  // this shell.
  protected void openStages() {
    tabLevel = GuiConstants.STAGES;
    appWindow.activate(getShell());
  }

  @Override
  public State getState() {
    // The state written here is what the state constructor reads back when the tab is restored.
    return saveState();
  }

  ////////////////////////////////////////////////////////////

  private void buildLayout(final Composite parent, final MongoConnection connection, final String database, final String collection, final String indexName) {
    // One-column grid, filled top to bottom with the info bar, the name row, the tab folder and
    // the status area.
    parent.setLayout(PopupUtils.createGridLayout(1));
    buildInfoBar(parent, connection, database, collection, indexName);
    nameRow = new Composite(parent, SWT.NONE);
    nameRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    // Three columns: the name label, the name text that takes the spare width, and the create
    // button.
    nameRow.setLayout(LayoutBuilder.create().numColumns(3).equalWidth(false).build());

    Label nameLabel = new Label(nameRow, SWT.NONE);
    nameLabel.setText("Name:");

    nameText = (Text) WidgetFactory.TextFactory.create(nameRow);
    nameText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    nameText.addFocusListener(new FocusTabListener(this));
    bindStateKey(nameText, "indexName");
    // Every keystroke in the name field is copied into the model, so the model name always matches
    // the text.
    nameText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent e) {
        model.setName(nameText.getText());
      }
    });

    createButton = new Button(nameRow, SWT.PUSH);
    // The button label follows isAddNew at build time; onIndexBuilt later switches it to the
    // re-create label after the first successful build.
    createButton.setText(isAddNew ? CREATE_INDEX_LABEL : RECREATE_INDEX_LABEL);
    createButton.addFocusListener(focusListener);
    createButton.addSelectionListener(new BuildIndexListener(this));

    buildTabFolder(parent);
    buildStatusArea(parent);
    // Packing happens only after all four rows exist, so the computed size covers every child.
    parent.pack(true);
  }

  // True only when the folder's selected item shows the JSON panel; with no selection it reports
  // false.
  final boolean isJsonTabSelected() {
    CTabItem tabItem = tabFolder.getSelection();
    if(tabItem == null) return false;
    return tabItem.getControl() == jsonTab;
  }

  // Same check as isJsonTabSelected, but against the partial-index panel.
  final boolean isPartialTabSelected() {
    CTabItem tabItem = tabFolder.getSelection();
    if(tabItem == null) return false;
    return tabItem.getControl() == partialTab;
  }

  // Parses both JSON editors; on a parse failure it switches to the JSON tab, focuses the editor
  // that failed and returns false without touching the model.
  final boolean applyEditors() {
    Pair docs = validateDocuments();
    // A null first element means the fields JSON did not parse, in which case the options were
    // never parsed either.
    if(docs.getFirst() == null) {
      tabFolder.selectControl(jsonTab);
      fieldsEditor.setFocus();
      return false;
    }
    if(docs.getSecond() == null) {
      tabFolder.selectControl(jsonTab);
      optionsEditor.setFocus();
      return false;
    }

    // Both documents are stored only after both parsed, so the model never receives one edited
    // document without the other.
    model.setDocFields((RootDocument) docs.getFirst());
    model.setDocOptions((RootDocument) docs.getSecond());

    // The accepted texts become the baseline that editorsChanged compares against, which drives
    // the revert button's enabled state.
    savedFields = fieldsEditor.getText();
    savedOptions = optionsEditor.getText();

    // The widgets are refreshed from the new documents; the result is false only when a collation
    // in the options fails validation.
    return populateFromModel();
  }

  /**
   * @return true, if the server does not support partial indices, if parsing is successful or if no partial filter is set;
   * false, if parsing the expression fails.
   */
  final boolean applyPartialFilter() {
    // Servers older than 3.2 skip all partial-filter handling and report success, leaving the
    // options untouched.
    if(!getConnection().isVersionOrLater(ServerVersion.of(3, 2))) {
      return true;
    }

    RootDocument options = model.getDocOptions();

    // With the checkbox on, the filter editor must parse; on failure the partial tab is shown, the
    // editor is focused and false is returned.
    if(partialCheckbox.getSelection()) {
      RootDocument filterDoc = parsePartialFilter();
      if(filterDoc == null) {
        tabFolder.selectControl(partialTab);
        filterEditor.setFocus();
        return false;
      }

      // The parsed root document is renamed and typed as an embedded object so it can be added to
      // the options as a field named partialFilterExpression.
      filterDoc.setName(PARTIAL_FILTER_KEY);
      filterDoc.setType(FieldType.OBJECT);
      CollectionItem cItem = new CollectionItem(filterDoc);

      // Removing the key first means an earlier filter is replaced rather than kept next to the
      // new one.
      options.remove(PARTIAL_FILTER_KEY);
      options.add(cItem);
    } else {
      // With the checkbox off, any filter already present in the options is dropped.
      options.remove(PARTIAL_FILTER_KEY);
    }

    return true;
  }

  // Tabs are added in a fixed order (Fields, Text Options, Geo Options, Partial Index Options,
  // JSON, Collation), and the saved folderIndex refers to these positions.
  private Composite buildTabFolder(final Composite parent) {
    tabFolder = new TabContainer(parent, true);
    tabFolder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    tabFolder.addFocusListener(focusListener);

    Composite fieldsTab = buildFieldsPanel(tabFolder);
    tabFolder.addTab("Fields", fieldsTab);
    tabFolder.addTab("Text Options", buildTextOptions(tabFolder));
    geoTab = buildGeoOptions(tabFolder);
    tabFolder.addTab("Geo Options", geoTab);
    partialTab = buildPartialPanel(tabFolder);
    // The partial and collation tabs are always added, either as the real panel or as a version
    // notice, so the tab count does not depend on the server.
    addPartialTab();
    jsonTab = buildEditorsPanel(tabFolder);
    tabFolder.addTab("JSON", jsonTab);
    collationTab = buildCollationPanel(tabFolder);
    addCollationTab();

    tabFolder.addSelectionListener(new TabSelectionListener(this));

    // The local is copied to the field only here, and the Fields tab is the initially selected
    // page.
    this.fieldsTab = fieldsTab;
    tabFolder.selectControl(fieldsTab);

    return tabFolder;
  }

  private void addCollationTab() {
    addVersionTab(ServerVersion.of(3, 4), "Collation", collationTab);
  }

  private void addPartialTab() {
    addVersionTab(ServerVersion.of(3, 2), "Partial Index Options", partialTab);
  }

  // Adds the tab if the server supports the version, otherwise a tab explaining the required version
  private void addVersionTab(ServerVersion version, String tabName, Composite tab) {
    if(matchesVersion(version)) {
      tabFolder.addTab(tabName, tab);
    } else {
      Composite parent = new Composite(tabFolder, SWT.NONE);
      parent.setLayout(LayoutBuilder.createCompact().numColumns(1).build());
      Label label = new Label(parent, SWT.WRAP);
      label.setLayoutData(LayoutDataBuilder.createLabel().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
      label.setAlignment(SWT.CENTER);
      label.setText(tabName + " support is available as of MongoDB " + version.toString() +
                    ".\nConnected Server Version: " + getConnection().getEffectiveVersion().toString());
      tabFolder.addTab(tabName, parent);
    }
  }

  ////////////////////////////////////////////////////////////

  protected Composite buildTextOptions(final Composite parent) {
    // The panel sits in a vertically scrolling container and uses three columns per row: caption,
    // control and help toolbar.
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
    scrolledComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
    final Composite panel = new Composite(scrolledComposite, SWT.NONE);
    panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    panel.setLayout(LayoutBuilder.create().numColumns(3).equalWidth(false).build());

    Label label = new Label(panel, SWT.NONE);
    label.setText("Index Version:");

    indexVersionCombo = (Combo) WidgetFactory.ComboFactory.create(panel);
    indexVersionCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    // Each combo index equals the text index version it stands for (0 is the default, 1 is Version
    // 1 and so on); populateFromModel selects by that number.
    indexVersionCombo.add("(default)");
    indexVersionCombo.add("Version 1");
    indexVersionCombo.add("Version 2");
    // Version 3 is offered only on servers of version 3.2 or later, so the combo has four items
    // there and three otherwise.
    if(matchesVersion(ServerVersion.of(3, 2))) {
      indexVersionCombo.add("Version 3");
    }
    indexVersionCombo.select(0);
    indexVersionCombo.addFocusListener(focusListener);
    bindStateKey(indexVersionCombo, "indexVersion");
    indexVersionCombo.addSelectionListener(new IndexTypeSelectionListener(this));

    SwtHelper.createToolBarWithWidth(panel,
                                     "You can specify the version of your text index here." +
                                     "\n\nMongoDB 3.2 introduced version 3.", 400);

    Label defaultLanguageLabel = new Label(panel, SWT.NONE);
    defaultLanguageLabel.setText("Default Language:");

    languageCombo = (Combo) WidgetFactory.ComboFactory.create(panel);
    languageCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    languageCombo.add("(default)");

    // Languages follow "(default)", so TextLanguage.values()[i] sits at combo index i + 1, the
    // offset populateFromModel uses.
    for(TextLanguage lang : TextLanguage.values()) {
      languageCombo.add(lang.getFullText());
    }
    languageCombo.addFocusListener(focusListener);
    bindStateKey(languageCombo, "language");
    languageCombo.addSelectionListener(new OrderSelectionListener(this));

    SwtHelper.createToolBarWithWidth(panel,
                                     "The default language for the indexed data is English." +
                                     "\n\nTo specify a different language, choose from these available languages.", 400);

    Label languageOverrideLabel = new Label(panel, SWT.NONE);
    languageOverrideLabel.setText("Language Override:");

    languageOverrideText = (Text) WidgetFactory.TextFactory.create(panel);
    languageOverrideText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    languageOverrideText.addFocusListener(focusListener);
    bindStateKey(languageOverrideText, "languageOverride");
    // The override text is copied into the model on every change, including an empty string.
    languageOverrideText.addModifyListener(event -> model.setLanguageOverride(languageOverrideText.getText()));

    SwtHelper.createToolBarWithWidth(panel, "To use a field with a name other than \"language\" to" +
                                            " specify the Language for a document, you can specify a language override when" +
                                            " creating the index.", 400);

    Label fieldWeightsLabel = new Label(panel, SWT.NONE);
    fieldWeightsLabel.setText("Field Weights:");
    fieldWeightsLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(false, false).build());

    buildWeightsPanel(panel);

    Composite toolBar = SwtHelper.createToolBarWithWidth(panel,
                                               "For a text index, the weight of an indexed field denotes the significance of the field relative" +
                                               " to the other indexed fields.\n\nThe default weight is 1 for the indexed fields." +
                                               "\n\nWARNING\nChoose the weights carefully in order to prevent the need to reindex.", 400);
    // The help toolbar beside the weights table is aligned to the top with a 24 by 24 hint so it
    // lines up with the table's first row.
    toolBar.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).hint(24, 24).grab(false, false).build());

    scrolledComposite.setContent(panel);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // The minimum size is the panel's preferred size, so the vertical scroll bar appears once the
    // tab is shorter than its content.
    scrolledComposite.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    return scrolledComposite;
  }

  ////////////////////////////////////////////////////////////

  protected Composite buildGeoOptions(final Composite parent) {
    // Four columns: section headings span the row, and each option row begins with an empty indent
    // label followed by caption, text field and help toolbar.
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
    scrolledComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

    Composite panel = new Composite(scrolledComposite, SWT.NONE);
    panel.setLayout(LayoutBuilder.create().numColumns(4).equalWidth(false).build());

    Label geo2dLabel = new Label(panel, SWT.NONE);
    geo2dLabel.setText("2D:");

    Label spacerLabel = new Label(panel, SWT.NONE);
    // The spacer fills the remaining three columns so the 2D heading takes a row of its own.
    spacerLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).build());

    // Indent cell that puts the option rows under their section heading.
    new Label(panel, SWT.NONE);

    Label lowerBoundLabel = new Label(panel, SWT.NONE);
    lowerBoundLabel.setText("Lower Bound:");
    lowerBoundText = (Text) WidgetFactory.TextFactory.create(panel);
    lowerBoundText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    lowerBoundText.addFocusListener(focusListener);
    bindStateKey(lowerBoundText, "2DlowerBound");
    // Empty text clears the value to null; an integer is stored as an Integer, and anything else
    // as the raw string, so "-180" becomes -180 while "-180.5" stays the string "-180.5".
    lowerBoundText.addModifyListener(event -> {
      if(lowerBoundText.getText().isEmpty()) {
        model.setMin(null);
      } else {
        try {
          model.setMin(Integer.parseInt(lowerBoundText.getText()));
        } catch(NumberFormatException nfe) {
          model.setMin(lowerBoundText.getText());
        }
      }
    });
    SwtHelper.createToolBarWithWidth(panel,
                                     "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180" +
                                     " non-inclusive. If documents contain coordinate data outside" +
                                     " of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial" +
                                     " index with a location range other than the default by specifying a different lower and upper bound.", 400);

    new Label(panel, SWT.NONE);

    Label upperBoundLabel = new Label(panel, SWT.NONE);
    upperBoundLabel.setText("Upper Bound:");
    upperBoundText = (Text) WidgetFactory.TextFactory.create(panel);
    upperBoundText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    upperBoundText.addFocusListener(focusListener);
    bindStateKey(upperBoundText, "2DupperBound");
    // Same parse rule as the lower bound: empty gives null, an integer gives Integer, any other
    // text is stored as typed.
    upperBoundText.addModifyListener(event -> {
      if(upperBoundText.getText().isEmpty()) {
        model.setMax(null);
      } else {
        try {
          model.setMax(Integer.parseInt(upperBoundText.getText()));
        } catch(NumberFormatException nfe) {
          model.setMax(upperBoundText.getText());
        }
      }
    });

    SwtHelper.createToolBarWithWidth(panel,
                                     "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180" +
                                     " non-inclusive. If documents contain coordinate data outside" +
                                     " of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial" +
                                     " index with a location range other than the default by specifying a different lower and upper bound.", 400);

    new Label(panel, SWT.NONE);

    Label bitPrecisionLabel = new Label(panel, SWT.NONE);
    bitPrecisionLabel.setText("Bit Precision:");
    bitPrecisionText = (Text) WidgetFactory.TextFactory.create(panel);
    bitPrecisionText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    bitPrecisionText.addFocusListener(focusListener);
    bindStateKey(bitPrecisionText, "2DbitPrecision");
    // Same parse rule, so "26" is stored as the Integer 26 and "26 bits" as that string.
    bitPrecisionText.addModifyListener(event -> {
      if(bitPrecisionText.getText().isEmpty()) {
        model.setBits(null);
      } else {
        try {
          model.setBits(Integer.parseInt(bitPrecisionText.getText()));
        } catch(NumberFormatException nfe) {
          model.setBits(bitPrecisionText.getText());
        }
      }
    });

    SwtHelper.createToolBarWithWidth(panel,
                                     "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision," +
                                     " which is roughly equivalent to 60 centimeters of precision using the default" +
                                     " range of -180 to 180." +
                                     " Precision is measured by the size in bits of the geohash values used" +
                                     " to store location data. You can configure geospatial indexes with up to 32" +
                                     " bits of precision.", 400);

    Label sphere2dLabel = new Label(panel, SWT.NONE);
    sphere2dLabel.setText("2D Sphere:");
    // The heading spans all four columns so the 2D Sphere section starts on a fresh row.
    sphere2dLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(4, 1).grab(true, false).build());

    new Label(panel, SWT.NONE);

    Label indexVersionLabel = new Label(panel, SWT.NONE);
    indexVersionLabel.setText("Index Version:");

    // Same item layout as the text index version combo, with Version 3 listed only on servers of
    // version 3.2 or later.
    sphereVersionCombo = (Combo) WidgetFactory.ComboFactory.create(panel);
    sphereVersionCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    sphereVersionCombo.add("(default)");
    sphereVersionCombo.add("Version 1");
    sphereVersionCombo.add("Version 2");
    if(matchesVersion(ServerVersion.of(3, 2))) {
      sphereVersionCombo.add("Version 3");
    }
    sphereVersionCombo.select(0);
    sphereVersionCombo.addFocusListener(focusListener);
    bindStateKey(sphereVersionCombo, "2DsphereVersion");
    sphereVersionCombo.addSelectionListener(new SecondaryTypeSelectionListener(this));

    SwtHelper.createToolBarWithWidth(panel,
                                     "Choose the version of the 2dsphere index." +
                                     " MongoDB 2.6 introduced version 2 of 2dsphere indexes." +
                                     " Version 2 is the default version of 2dsphere indexes created in MongoDB 2.6.", 400);

    Label geoHaystackLabel = new Label(panel, SWT.NONE);
    geoHaystackLabel.setText("Geo Haystack:");
    geoHaystackLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(4, 1).grab(true, false).build());

    new Label(panel, SWT.NONE);

    Label bucketSizeLabel = new Label(panel, SWT.NONE);
    bucketSizeLabel.setText("Bucket Size:");
    bucketSizeText = (Text) WidgetFactory.TextFactory.create(panel);
    bucketSizeText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    bucketSizeText.addFocusListener(focusListener);

    // Same parse rule as the other geo fields: empty gives null, an integer gives Integer, other
    // text is kept as a string.
    bucketSizeText.addModifyListener(event -> {
      if(bucketSizeText.getText().isEmpty()) {
        model.setBucketSize(null);
      } else {
        try {
          model.setBucketSize(Integer.parseInt(bucketSizeText.getText()));
        } catch(NumberFormatException nfe) {
          model.setBucketSize(bucketSizeText.getText());
        }
      }
    });

    bindStateKey(bucketSizeText, "2DbucketSize");

    SwtHelper.createToolBarWithWidth(panel,
                                     "You must specify the bucketSize option when creating a geoHaystack" +
                                     " index. A bucketSize of 5 creates an index that groups location values" +
                                     " that are within 5 units from a specified longitude and latitude." +
                                     " The bucketSize determines the granularity of the index.", 400);

    scrolledComposite.setContent(panel);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    scrolledComposite.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    return scrolledComposite;
  }

  private void buildInfoBar(final Composite parent, final MongoConnection connection, final String database,
                            final String collection, final String indexName) {
    // A null or empty index name becomes an empty Optional, so a new index shows no index name in
    // the bar.
    collectionBar = DatabaseInfoBar.create(parent, connection, database, collection,
                                           ObjectKind.COLLECTION,
                                           Optional.ofNullable(Strings.emptyToNull(indexName)));
  }

  // Partial filter JSON editor; updatePartialFilter enables it only while a filter is present in
  // the options.
  ConsoleModel filterEditor;
  private Label partialLabel = null;
  private Composite collationTab;
  Composite partialTab;
  Button partialCheckbox = null;
  Combo indexVersionCombo;
  // Stays empty until buildCollationPanel runs; populateFromModel and saveState skip collation
  // handling while it is empty.
  private Optional<CollationOptionsComposite> collationPanel = Optional.empty();

  /**
   * Builds the collation panel.
   *
   * @param parent parent composite
   * @return collation panel
   */
  private Composite buildCollationPanel(final Composite parent) {
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
    scrolledComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

    // openStages is passed as the panel's callback, which lets the panel switch this tab into the
    // STAGES level.
    collationPanel = Optional.of(CollationOptionsComposite.create(scrolledComposite, 0, this::openStages));
    collationPanel.get().setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    // Each collation change from the panel is written straight into the model, so no separate
    // apply step exists for this tab.
    collationPanel.get().addChangeListener(collation -> model.setCollation((Optional) collation));

    scrolledComposite.setContent(collationPanel.get());
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    scrolledComposite.setMinSize(collationPanel.get().computeSize(SWT.DEFAULT, SWT.DEFAULT));

    return scrolledComposite;
  }

  ////////////////////////////////////////////////////////////

  protected Composite buildFieldsPanel(final Composite parent) {
    // Stacks the scrolling field table above the Index Options group in one column.
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
    panel.setLayout(PopupUtils.createGridLayout(1));

    ScrolledComposite scrolledComposite = new ScrolledComposite(panel, SWT.V_SCROLL);
    scrolledComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

    Composite fieldsPanel = new Composite(scrolledComposite, SWT.NONE);
    fieldsPanel.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).build());
    fieldsPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    Label fieldsLabel = new Label(fieldsPanel, SWT.NONE);
    fieldsLabel.setText("Indexed Fields:");
    fieldsLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

    buildFieldsTable(fieldsPanel);

    scrolledComposite.setContent(fieldsPanel);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    scrolledComposite.setMinSize(fieldsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    buildIndexOptions(panel);

    return panel;
  }

  // Two columns: the table in a composite driven by a TableColumnLayout, and a column of buttons
  // on the right.
  protected void buildFieldsTable(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    panel.setLayout(PopupUtils.createGridLayout(2));

    Composite composite = new Composite(panel, SWT.NONE);
    composite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    fieldsTable = WidgetFactory.TableFactory.create(composite);

    TableColumn fieldColumn = new TableColumn(fieldsTable, SWT.NONE);
    fieldColumn.setText("Field");
    TableColumn indexTypeColumn = new TableColumn(fieldsTable, SWT.NONE);
    indexTypeColumn.setText("Index Type");
    TableColumnLayout tableColumnLayout = new TableColumnLayout();

    // Column weights 6 and 4 give the field name 60 percent of the table width and the index type
    // 40 percent.
    tableColumnLayout.setColumnData(fieldColumn, new ColumnWeightData(6));
    tableColumnLayout.setColumnData(indexTypeColumn, new ColumnWeightData(4));
    composite.setLayout(tableColumnLayout);

    fieldsViewer = new DocsTableViewer(fieldsTable);
    TableViewerColumn fieldViewerColumn = new TableViewerColumn(fieldsViewer, fieldColumn);
    TableViewerColumn indexTypeViewerColumn = new TableViewerColumn(fieldsViewer, indexTypeColumn);

    fieldViewerColumn.setLabelProvider(new NameLabelProvider(this));
    indexTypeViewerColumn.setLabelProvider(new OrderLabelProvider(this));

    // Any change of row selection fires the model's state-changed notification.
    fieldsViewer.addPostSelectionChangedListener(event -> model.fireStateChanged());

    fieldViewerColumn.setEditingSupport(new NameEditingSupport(fieldsViewer));
    // Translates the chosen type into the stored value: "ascending" becomes 1 and "descending"
    // becomes -1, and any other type string is stored unchanged.
    indexTypeViewerColumn.setEditingSupport(new IndexTypeEditingSupport(fieldsViewer, (df, newValue) -> {
      Object oldValue = df.getValue();
      if(newValue.equals("ascending")) {
        df.setValue(1);
      } else if(newValue.equals("descending")) {
        df.setValue(-1);
      } else {
        df.setValue(newValue);
      }

      // Keeps the weights in step with text fields: switching "title" from 1 to "text" adds a
      // default weight for "title", and switching it back removes that weight.
      if(oldValue.equals("text") && !newValue.equals("text")) {
        model.removeWeightByName(df.getName());
        refreshWeights();
      } else if(!oldValue.equals("text") && newValue.equals("text")) {
        model.setWeight(df.getName());
        refreshWeights();
      }
    }));

    TableViewerFocusCellManager tableViewerFocusCellManager = new TableViewerFocusCellManager(fieldsViewer, new DocsFocusStrategy(fieldsViewer));
    fieldsViewer.setCellFocusManager(tableViewerFocusCellManager);

    TableEditorActivation tableEditorActivation = new TableEditorActivation(fieldsViewer);
    // With these flags a double click keeps the editor open and tabbing moves the cell editor to
    // the next or previous row in the same column.
    TableViewerEditor.create(fieldsViewer, tableViewerFocusCellManager, tableEditorActivation, ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK | ColumnViewerEditor.TABBING_VERTICAL);

    // The viewer shows the model's field collection directly, so model changes appear after a
    // refresh without setting the input again.
    fieldsViewer.setContentProvider(new ArrayContentProvider());
    fieldsViewer.setInput(model.getFields());

    // The context menu is filled by RemoveFieldMenuListener when it is shown.
    Menu removeFieldMenu = new Menu(fieldsTable);
    fieldsTable.setMenu(removeFieldMenu);
    removeFieldMenu.addMenuListener(new RemoveFieldMenuListener(this, removeFieldMenu));
    fieldsTable.addKeyListener(new DeleteKeyListener(this));
    fieldsTable.addFocusListener(focusListener);

    // Rows can be dragged and dropped as text with default, copy or move operations, handled by
    // the shuffle drag listener and the field drop listener.
    int operations = DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE;
    Transfer[] transferTypes = new Transfer[] {TextTransfer.getInstance()};
    fieldsViewer.addDragSupport(operations, transferTypes, new ShuffleDragSourceListener(this));
    fieldsViewer.addDropSupport(operations, transferTypes, new FieldDropListener(this, fieldsViewer));

    Composite rightPanel = new Composite(panel, SWT.NONE);
    rightPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, true).build());
    rightPanel.setLayout(LayoutBuilder.create().numColumns(1).spacing(5, 2).padding(0, 0, 0, 0).margins(0, 0).build());

    addFieldButton = new Button(rightPanel, SWT.PUSH);
    addFieldButton.setText("Add Field(s)...");
    addFieldButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    addFieldButton.setAlignment(SWT.CENTER);
    addFieldButton.addSelectionListener(new AddFieldsListener(this));

    removeFieldButton = new Button(rightPanel, SWT.PUSH);
    removeFieldButton.setText("Remove Field");
    removeFieldButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    removeFieldButton.setAlignment(SWT.CENTER);
    removeFieldButton.addSelectionListener(new RemoveSelectedFieldListener(this));

    moveFieldUpButton = new Button(rightPanel, SWT.PUSH);
    moveFieldUpButton.setText("Move Up");
    moveFieldUpButton.setAlignment(SWT.CENTER);
    moveFieldUpButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    moveFieldUpButton.addSelectionListener(new MoveFieldUpListener(this));

    moveFieldDownButton = new Button(rightPanel, SWT.PUSH);
    moveFieldDownButton.setText("Move Down");
    moveFieldDownButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    moveFieldDownButton.setAlignment(SWT.CENTER);
    moveFieldDownButton.addSelectionListener(new MoveFieldDownListener(this));
  }

  // With exactly one weight the collection is given to the viewer again through setInput; with
  // none or several the viewer only refreshes, updating labels too.
  protected void refreshWeights() {
    Collection weights = model.getWeights();
    if(weights.size() == 1) {
      weightsViewer.setInput(weights);
    } else {
      weightsViewer.refresh(true);
    }
  }
  ////////////////////////////////////////////////////////////

  protected Composite statusArea;
  private Composite statusHolder;
  private Button addFieldButton;
  private Button removeFieldButton;
  private Button moveFieldUpButton;
  private Button moveFieldDownButton;
  private Control statusIcon;
  protected Label statusLabel;
  private Label secondsLabel;
  private Button revertButton;
  private Button moveWeightUpButton;
  private Button removeWeightButton;
  private Button moveWeightDownButton;
  private Button addWeightButton;

  // Mirrors the fields table: a weighted table on the left and a column of buttons on the right.
  protected void buildWeightsPanel(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    panel.setLayout(PopupUtils.createGridLayout(2));

    Composite composite = new Composite(panel, SWT.NONE);
    composite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    weightsTable = WidgetFactory.TableFactory.create(composite);

    TableColumn fieldColumn = new TableColumn(weightsTable, SWT.NONE);
    fieldColumn.setText("Field");
    TableColumn weightColumn = new TableColumn(weightsTable, SWT.NONE);
    weightColumn.setText("Weight");
    TableColumnLayout tableColumnLayout = new TableColumnLayout();

    tableColumnLayout.setColumnData(fieldColumn, new ColumnWeightData(6));
    tableColumnLayout.setColumnData(weightColumn, new ColumnWeightData(4));
    composite.setLayout(tableColumnLayout);

    weightsViewer = new DocsTableViewer(weightsTable);

    TableViewerColumn fieldViewerColumn = new TableViewerColumn(weightsViewer, fieldColumn);
    TableViewerColumn weightViewerColumn = new TableViewerColumn(weightsViewer, weightColumn);

    fieldViewerColumn.setLabelProvider(new WeightedFieldLabelProvider(this));
    weightViewerColumn.setLabelProvider(new WeightLabelProvider(this));

    // Only the weight column has editing support; field names in this table cannot be edited here.
    weightViewerColumn.setEditingSupport(new ValueEditingSupport(weightsViewer));

    TableViewerFocusCellManager tableViewerFocusCellManager = new TableViewerFocusCellManager(weightsViewer, new DocsFocusStrategy(weightsViewer));
    weightsViewer.setCellFocusManager(tableViewerFocusCellManager);

    TableEditorActivation tableEditorActivation = new TableEditorActivation(weightsViewer);
    TableViewerEditor.create(weightsViewer, tableViewerFocusCellManager, tableEditorActivation, ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK | ColumnViewerEditor.TABBING_VERTICAL);

    weightsViewer.setContentProvider(new ArrayContentProvider());
    weightsViewer.setInput(model.getWeights());

    weightsTable.addFocusListener(focusListener);
    // The Delete key removes a weight through DeleteKeyRemoveListener.
    weightsTable.addKeyListener(new DeleteKeyRemoveListener(this));

    Menu removeFieldMenu = new Menu(weightsTable);
    weightsTable.setMenu(removeFieldMenu);
    removeFieldMenu.addMenuListener(new RemoveWeightedFieldMenuListener(this, removeFieldMenu));

    Composite rightPanel = new Composite(panel, SWT.NONE);
    rightPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, true).build());
    rightPanel.setLayout(LayoutBuilder.create().numColumns(1).spacing(5, 2).padding(0, 0, 0, 0).margins(0, 0).build());

    addWeightButton = new Button(rightPanel, SWT.PUSH);
    addWeightButton.setText("Add Weight(s)...");
    addWeightButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    addWeightButton.setAlignment(SWT.CENTER);
    addWeightButton.addSelectionListener(new RemoveAllTextFieldsListener(this));

    removeWeightButton = new Button(rightPanel, SWT.PUSH);
    removeWeightButton.setText("Remove Weight");
    removeWeightButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    removeWeightButton.setAlignment(SWT.CENTER);
    removeWeightButton.addSelectionListener(new RemoveWeightListener(this));

    moveWeightUpButton = new Button(rightPanel, SWT.PUSH);
    moveWeightUpButton.setText("Move Up");
    moveWeightUpButton.setAlignment(SWT.CENTER);
    moveWeightUpButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    moveWeightUpButton.addSelectionListener(new MoveWeightUpListener(this));

    moveWeightDownButton = new Button(rightPanel, SWT.PUSH);
    moveWeightDownButton.setText("Move Down");
    moveWeightDownButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    moveWeightDownButton.setAlignment(SWT.CENTER);
    moveWeightDownButton.addSelectionListener(new MoveWeightDownListener(this));
  }

  // Four-column group: Unique and Sparse each in their own small composite with a help toolbar,
  // then a full-width expire row that also holds the background option.
  protected void buildIndexOptions(final Composite parent) {
    Group group = new Group(parent, SWT.SHADOW_NONE);
    group.setText("Index Options");
    group.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    group.setLayout(LayoutBuilder.create().numColumns(4).equalWidth(false).spacing(20, 5).build());

    Composite uniqueComposite = new TabComposite(this, group, SWT.NONE);
    uniqueComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    uniqueComposite.setLayout(LayoutBuilder.create().numColumns(2).spacing(2, 5).padding(0, 0, 0, 0).margins(0, 0).build());

    uniqueButton = SwtHelper.createButton(uniqueComposite);
    uniqueButton.setText("Unique");
    uniqueButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    uniqueButton.addSelectionListener(new IndexSelectionListener(this));
    uniqueButton.addFocusListener(focusListener);
    // Each option checkbox has its own listener added first and then the shared selection
    // listener, so both react to the same click in that order.
    uniqueButton.addSelectionListener(selectionListener);
    bindStateKey(uniqueButton, "unique");

    SwtHelper.createToolBarWithWidth(uniqueComposite,
                                     "Set this if you want to create a unique index." +
                                     "\n\nA unique index will prevent the insertion of documents where" +
                                     " the index key(s) match(es) an already existing value in the collection." +
                                     "\n\nThe unique constraint is often combined with the sparse option.", 400);

    Composite sparseComposite = new TabComposite(this, group, SWT.NONE);
    sparseComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    sparseComposite.setLayout(PopupUtils.createGridLayout(2));

    sparseButton = SwtHelper.createButton(sparseComposite);
    sparseButton.setText("Sparse");
    sparseButton.addSelectionListener(new SparseIndexListener(this));
    sparseButton.addFocusListener(focusListener);
    sparseButton.addSelectionListener(selectionListener);
    bindStateKey(sparseButton, "sparse");

    SwtHelper.createToolBarWithWidth(sparseComposite,
                                     "Set this if you want to create a sparse index." +
                                     "\n\nSparse indexes omit references to documents that do not include the indexed field." +
                                     "\n\nFor fields that are only present in some documents, sparse indexes may provide significant space savings.", 400);

    Composite expireComposite = new TabComposite(this, group, SWT.NONE);
    expireComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(4, 1).grab(true, false).build());
    expireComposite.setLayout(PopupUtils.createGridLayout(5));

    expireButton = SwtHelper.createButton(expireComposite);
    expireButton.setText("Expire After");
    expireButton.addFocusListener(focusListener);
    expireButton.addSelectionListener(new ExpireIndexListener(this));
    expireButton.addFocusListener(focusListener);
    expireButton.addSelectionListener(selectionListener);
    bindStateKey(expireButton, "expire");

    expireSecondsText = (Text) WidgetFactory.TextFactory.create(expireComposite);
    // The width hint is five line heights, unscaled for the display's zoom.
    expireSecondsText.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).hint(SwtHelper.unscaleY(expireSecondsText.getLineHeight()) * 5, SWT.DEFAULT).build());
    expireSecondsText.addFocusListener(focusListener);
    // A whole number is stored as a long, so "3600" stores 3600; empty or non-numeric text such as
    // "1h" stores null.
    expireSecondsText.addModifyListener(event -> {
      try {
        long value = Long.parseLong(expireSecondsText.getText());
        model.setExpireAfterSeconds(value);
      } catch(NumberFormatException nfe) {
        model.setExpireAfterSeconds((Long) null);
      }
    });
    expireSecondsText.addFocusListener(focusListener);
    // The seconds field starts disabled and only becomes editable through setExpireEnabled or
    // setControlsEnabled while Expire After is checked.
    expireSecondsText.setEnabled(false);
    bindStateKey(expireSecondsText, "expireSeconds");

    secondsLabel = new Label(expireComposite, SWT.NONE);
    secondsLabel.setText("Seconds");

    SwtHelper.createToolBarWithWidth(expireComposite,
                                     "TTL indexes are special indexes that MongoDB can use to" +
                                     " automatically remove documents from a collection after a certain" +
                                     " amount of time.\n\nSpecify the time to live in seconds that documents should remain" +
                                     " in the collection for.\n\nThe indexed field must be a date type.", 400);

    // The outer composite is right-aligned and grabs spare width so the background checkbox sits
    // at the right end of the expire row.
    Composite backgroundComposite = new TabComposite(this, expireComposite, SWT.NONE);
    backgroundComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    backgroundComposite.setLayout(PopupUtils.createGridLayout(1));
    Composite outerbackgroundComposite = new TabComposite(this, backgroundComposite, SWT.NONE);
    outerbackgroundComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(true, false).build());
    outerbackgroundComposite.setLayout(PopupUtils.createGridLayout(2));

    backgroundButton = SwtHelper.createButton(outerbackgroundComposite);
    backgroundButton.setText("Create In Background");
    backgroundButton.setLayoutData(LayoutDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
    backgroundButton.addSelectionListener(new CheckboxSelectionListener(this));
    backgroundButton.addFocusListener(focusListener);
    backgroundButton.addSelectionListener(selectionListener);
    bindStateKey(backgroundButton, "background");

    SwtHelper.createToolBarWithWidth(outerbackgroundComposite,
                                     "Set this if you want to create the index in the background." +
                                     "\n\nBy default, MongoDB builds indexes in the foreground, which" +
                                     " prevents all read and write operations to the database while the index" +
                                     " builds. Background index construction allows read and write operations to" +
                                     " continue while building the index." +
                                     "\n\nBackground index builds take longer to complete and result" +
                                     " in an index that is initially larger, or less compact, than an index built in the" +
                                     " foreground. Over time, the compactness of indexes built in the background will" +
                                     " approach foreground-built indexes.", 400);
  }

  ////////////////////////////////////////////////////////////

  private void setExpireEnabled(final boolean expireMode) {
    // The text field's enabled state is taken from the checkbox after it has been set, so the two
    // always match.
    expireButton.setSelection(expireMode);
    expireSecondsText.setEnabled(expireButton.getSelection());
  }

  public void registerHelpContext() {
    // Registers this dock item under the index tab type with the current database and collection.
    TabRegistry.register(tabItem, TabType.INDEX, getDatabase(), getCollection());
  }

  // The status icon slot holds one control at a time: the previous one is disposed and an
  // indeterminate bar 150 pixels wide takes its place.
  final void showProgress() {
    statusIcon.dispose();
    ProgressBar progressBar = new ProgressBar(statusHolder, SWT.HORIZONTAL | SWT.INDETERMINATE);
    progressBar.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(150, SWT.DEFAULT).grab(false, false).build());
    statusIcon = progressBar;
    // Lays out all descendants so the newly created control is sized and shown.
    statusArea.layout(true, true);
  }

  // Replaces the icon slot with a tick label in the same way showProgress does.
  private void showSuccess() {
    statusIcon.dispose();
    Label label = new Label(statusHolder, SWT.NONE);
    label.setImage(IconRegistry.getIcon(IconKey.Tick));
    statusIcon = label;
    statusArea.layout(true, true);
  }

  // Replaces the icon slot with a warning label in the same way showProgress does.
  private void showFailure() {
    statusIcon.dispose();
    Label label = new Label(statusHolder, SWT.NONE);
    label.setImage(IconRegistry.getIcon(IconKey.Warning));
    statusIcon = label;
    statusArea.layout(true, true);
  }

  protected void buildPartialFooter(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    panel.setLayout(LayoutBuilder.create().numColumns(4).equalWidth(false).build());

    Button validateButton = new Button(panel, SWT.PUSH);
    validateButton.setText("Validate JSON");
    validateButton.addFocusListener(focusListener);
    validateButton.addSelectionListener(new PartialFilterValidateListener(this));

    // Filler label that takes the remaining row width and pushes the button to the left.
    new Label(panel, SWT.NONE).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
  }

  protected void buildEditorsFooter(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    panel.setLayout(LayoutBuilder.create().numColumns(4).equalWidth(false).build());

    Button validateButton = new Button(panel, SWT.PUSH);
    validateButton.setText("Validate JSON");
    validateButton.addFocusListener(focusListener);
    validateButton.addSelectionListener(new JsonValidateListener(this));

    // The revert button's enabled state is driven by editorsChanged through the modify listeners
    // of both JSON editors.
    revertButton = new Button(panel, SWT.PUSH);
    revertButton.setText("Revert Manual Changes");
    revertButton.addFocusListener(new FocusRefreshListener(this));
    revertButton.addSelectionListener(new RevertEditorsListener(this));

    new Label(panel, SWT.NONE).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
  }

  protected void updateEditors() {
    // Both model documents are rendered as multi-line JSON with the application's default
    // renderer.
    DocumentRenderer renderer = AppWindow.current().getController().createDefaultRenderer();
    String fieldsJson = renderer.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).format(model.getDocFields()).text;
    String optionsJson = renderer.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).format(model.getDocOptions()).text;
    fieldsEditor.setText(fieldsJson);
    optionsEditor.setText(optionsJson);
    // The rendered texts become the baseline for editorsChanged, so the editors count as unchanged
    // right after this update.
    savedFields = fieldsJson;
    savedOptions = optionsJson;
  }

  // An embedded-document value under partialFilterExpression turns the checkbox on and loads the
  // filter into the editor; any other value or none turns the checkbox off and disables the
  // editor, leaving its text as it was.
  protected void updatePartialFilter() {
    DocumentRenderer renderer = AppWindow.current().getController().createDefaultRenderer();
    DocumentField filterField = model.getDocOptions().getField(PARTIAL_FILTER_KEY);
    if(filterField instanceof CollectionItem) {
      partialCheckbox.setSelection(true);
      filterEditor.setEnabled(true);
      RootDocument filterDoc = new RootDocument((CollectionItem) filterField);
      filterEditor.setText(renderer.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).format(filterDoc).text);
    } else {
      partialCheckbox.setSelection(false);
      filterEditor.setEnabled(false);
    }
  }

  // Returns true only when the first button, the drop-and-re-create choice at index 0, is chosen.
  protected boolean confirmRecreate() {
    return MessageDialogs.open(getShell(), "Modify Index",
                                     "MongoDB indices cannot be modified directly." +
                                     "\n\nTo modify an existing index, the index needs to be first dropped and then rebuilt from scratch." +
                                     "\n\nCaution: If the index build then fails, the original index will still have been dropped." +
                                     "\n\nDo you want to proceed?",
                                     5, new String[] {"Drop and Re-create Index", "Cancel"}, 0) == 0;
  }

  // Two columns: a holder for the swappable status icon and a label for the status text.
  protected Composite buildStatusArea(final Composite parent) {
    statusArea = new Composite(parent, SWT.BORDER);
    statusArea.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
    statusArea.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).spacing(5, 0).margins(0, 0).padding(3, 3, 2, 2).build());

    statusHolder = new Composite(statusArea, SWT.NONE);
    statusHolder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    statusHolder.setLayout(PopupUtils.createGridLayout(1));
    // An empty label fills the slot from the start, so showProgress, showSuccess and showFailure
    // always have a control to dispose.
    statusIcon = new Label(statusHolder, SWT.NONE);

    statusLabel = new Label(statusArea, SWT.NONE);
    statusLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
    return statusArea;
  }

  private Composite buildPartialPanel(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutBuilder.create().numColumns(1).build());

    partialCheckbox = SwtHelper.createButton(panel);
    partialCheckbox.setText("Create partial index");
    // The partial listener is added before the shared selection listener, so it reacts to the
    // click first.
    partialCheckbox.addSelectionListener(new PartialIndexListener(this));
    partialCheckbox.addFocusListener(focusListener);
    partialCheckbox.addSelectionListener(selectionListener);

    partialLabel = new Label(panel, SWT.WRAP);
    partialLabel.setLayoutData(LayoutDataBuilder.createLabel().grab(true, false).build());

    new Label(panel, SWT.NONE).setText("Filter Expression:");

    filterEditor = new ConsoleModel(panel, SWT.BORDER, ScriptLanguage.JAVA_JSON, 6);
    filterEditor.addEditorFocusListener(focusListener);
    filterEditor.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    // The editor starts with an empty JSON document.
    filterEditor.setText("{\n}");

    buildPartialFooter(panel);
    return panel;
  }

  // True when either editor's text differs from the baseline set by updateEditors or applyEditors.
  private boolean editorsChanged() {
    return !(optionsEditor.getText().equals(savedOptions) && fieldsEditor.getText().equals(savedFields));
  }

  private Composite buildEditorsPanel(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).build());

    new Label(panel, SWT.NONE).setText("Fields:");

    fieldsEditor = new ConsoleModel(panel, SWT.BORDER, ScriptLanguage.JAVA_JSON, 6);
    fieldsEditor.addEditorFocusListener(focusListener);
    // The cast picks the ModifyListener overload for the lambda.
    fieldsEditor.addEditorModifyListener((ModifyListener) event -> revertButton.setEnabled(editorsChanged()));
    fieldsEditor.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    bindStateKey(fieldsEditor, "fieldsEditor");

    new Label(panel, SWT.NONE).setText("Index Options:");

    optionsEditor = new ConsoleModel(panel, SWT.BORDER, ScriptLanguage.JAVA_JSON, 6);
    optionsEditor.addEditorFocusListener(focusListener);
    optionsEditor.addEditorModifyListener((ModifyListener) event -> revertButton.setEnabled(editorsChanged()));
    optionsEditor.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    bindStateKey(optionsEditor, "optionsEditor");

    buildEditorsFooter(panel);
    return panel;
  }

  // Toggles the editing widgets of the name row, Fields, Text Options and Geo Options tabs; the
  // seconds field is enabled only when enabled is true and Expire After is checked.
  final void setControlsEnabled(final boolean enabled) {
    createButton.setEnabled(enabled);
    nameText.setEnabled(enabled);
    fieldsTable.setEnabled(enabled);
    uniqueButton.setEnabled(enabled);
    sparseButton.setEnabled(enabled);
    expireButton.setEnabled(enabled);
    expireSecondsText.setEnabled(enabled && expireButton.getSelection());
    secondsLabel.setEnabled(enabled);
    backgroundButton.setEnabled(enabled);
    addFieldButton.setEnabled(enabled);
    removeFieldButton.setEnabled(enabled);
    moveFieldUpButton.setEnabled(enabled);
    moveFieldDownButton.setEnabled(enabled);
    languageCombo.setEnabled(enabled);
    languageOverrideText.setEnabled(enabled);
    weightsTable.setEnabled(enabled);
    addWeightButton.setEnabled(enabled);
    removeWeightButton.setEnabled(enabled);
    moveWeightUpButton.setEnabled(enabled);
    moveWeightDownButton.setEnabled(enabled);
    lowerBoundText.setEnabled(enabled);
    upperBoundText.setEnabled(enabled);
    bitPrecisionText.setEnabled(enabled);
    sphereVersionCombo.setEnabled(enabled);
    bucketSizeText.setEnabled(enabled);
  }

  // A field already in the model is ignored; a new text field other than the wildcard gets a
  // default weight unless it has one, so ("title", "text") adds field and weight while ("$**",
  // "text") adds only the field.
  final void addIndexField(final String fieldName, final String indexType) {
    if(model.hasField(fieldName)) {
      return;
    }
    model.addField(fieldName, indexType);
    if(indexType.equals("text") && !fieldName.equals(WILDCARD_FIELD) && model.lacksWeight(fieldName)) {
      model.setWeight(fieldName);
      refreshWeights();
    }
    fieldsViewer.refresh(true);
  }

  // Acts only on the first selected row; if that field is a text field its weight is removed as
  // well, so the weights table never keeps a weight for a deleted text field.
  final void removeSelectedField() {
    TableItem[] selection = fieldsTable.getSelection();
    if(selection != null && selection.length != 0 && selection[0].getData() instanceof DocumentField) {
      DocumentField field = (DocumentField) selection[0].getData();
      if("text".equals(field.getValue())) {
        model.removeWeightByName(field.getName());
        refreshWeights();
      }
      model.removeField(field);
      fieldsViewer.refresh(true);
    }
  }

  // Removes only the first selected weight row and leaves the field list unchanged.
  final void removeSelectedWeight() {
    TableItem[] selection = weightsTable.getSelection();
    if(selection != null && selection.length != 0 && selection[0].getData() instanceof DocumentField) {
      model.removeWeight((DocumentField) selection[0].getData());
      refreshWeights();
    }
  }

  // Database and collection are read from the info bar each time rather than stored in this tab.
  public String getDatabase() {
    return collectionBar.getDatabase();
  }

  public String getCollection() {
    return collectionBar.getCollection();
  }

  @Override
  public Color getColor() {
    // A tab without a connection has no colour.
    if(getConnection() == null) return null;
    String index = TextUtils.orEmpty(collectionBar.getIndex()).trim();
    // System collections are looked up under the "$System" group and all others under
    // "$Collections".
    String target = MongoConnection.isSystemCollection(getDatabase(), getCollection()) ? "$System" : "$Collections";
    // A missing or blank index name uses the collection-level colour; otherwise the lookup
    // includes the index name.
    if(index.isEmpty()) {
      return getConnection().getDeploymentInfo().getColor(getDatabase(), target, getCollection());
    }
    return getConnection().getDeploymentInfo().getColor(getDatabase(), target, getCollection(), index);
  }

  @Override
  public void reset() {
    // Returns tabLevel to the top level, where isModified and isValid both report false.
    tabLevel = GuiConstants.TOP_LEVEL_TAB;
  }

  // Reports false when disposed or at the top level; at the STAGES level it also moves the folder
  // to the next page before reporting true.
  @Override
  public boolean isModified() {
    if(isDisposed()) return false;
    if(tabLevel == GuiConstants.TOP_LEVEL_TAB) {
      return false;
    }
    if(tabLevel == GuiConstants.STAGES) {
      this.tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
    }
    return true;
  }

  // Mirrors isModified, moving the folder to the previous page at the STAGES level.
  @Override
  public boolean isValid() {
    if(isDisposed()) return false;
    if(tabLevel == GuiConstants.TOP_LEVEL_TAB) {
      return false;
    }
    if(tabLevel == GuiConstants.STAGES) {
      this.tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
    }
    return true;
  }

  ////////////////////////////////////////////////////////////

  protected final AppWindow appWindow;

  private final DockItem tabItem;
  // Starts empty and is replaced by schemaScanDone once the sample scan finishes.
  protected RootDocument sampleDocument = new RootDocument();
  // The widget listeners read this field on every event, so after setModel replaces it they write
  // into the new model.
  protected IndexDefinition model = new IndexDefinition();

  private Composite nameRow;
  // Name of the index being edited, empty for a new one; setModel and onIndexBuilt update it and
  // saveState stores it.
  String originalName = "";
  // Not final: onIndexBuilt clears it after the first successful build, and saveState records its
  // current value.
  private boolean isAddNew;

  DocsTableViewer fieldsViewer;
  private Text nameText;
  Table fieldsTable;
  Table weightsTable;
  private DocsTableViewer weightsViewer;

  Button uniqueButton;
  Button sparseButton;
  Button expireButton;
  Text expireSecondsText;
  Combo languageCombo;
  private Text languageOverrideText;
  private Text lowerBoundText;
  private Text upperBoundText;
  private Text bitPrecisionText;
  Combo sphereVersionCombo;
  private Text bucketSizeText;
  Button backgroundButton;

  protected DatabaseInfoBar collectionBar;

  Button createButton;

  ConsoleModel fieldsEditor;
  ConsoleModel optionsEditor;
  protected TabContainer tabFolder;
  Composite jsonTab;
  Composite fieldsTab;
  // Current navigation level, read by isModified and isValid and changed by openStages and reset.
  GuiConstants tabLevel = GuiConstants.TOP_LEVEL_TAB;
  // Both shared listeners are field initializers, which run before the constructor body, so they
  // exist when buildLayout attaches them.
  private final FocusListener focusListener = new FocusRefreshListener(this);
  private final SelectionAdapter selectionListener = new FocusApplyListener(this);
  Composite geoTab;
  // Baseline texts of the two JSON editors, used only by editorsChanged.
  private String savedFields;
  private String savedOptions;
  private static final String TAB_NAME = "IndexTab";

  ////////////////////////////////////////////////////////////

  public void setModel(final IndexDefinition indexDefinition) {
    // Replaces the shared model; a non-null name is remembered as the original name and shown in
    // the info bar before the widgets are filled and enabled.
    this.model = indexDefinition;

    Object name = model.getName();
    if(name != null) {
      originalName = name.toString();
      collectionBar.setIndex(name.toString());
    }
    // The result is not checked here, so a collation validation failure still leaves the controls
    // enabled.
    populateFromModel();
    setControlsEnabled(true);
    collectionBar.layout(true, true);
    fireStateChanged();
  }

  // A null value clears the field; any other value is shown through toString, so the Integer 26 is
  // shown as "26".
  private static void setTextValue(final Text textWidget, final Object value) {
    if(value != null) {
      textWidget.setText(value.toString());
    } else {
      textWidget.setText("");
    }
  }

  // Copies every model value into its widget; it returns false only when a collation in the
  // options fails validation, after an error dialog, by which point all other widgets are already
  // filled.
  private boolean populateFromModel() {
    setTextValue(nameText, model.getName());
    fieldsViewer.setInput(model.getFields());

    uniqueButton.setSelection(Boolean.TRUE.equals(model.getUnique()));
    sparseButton.setSelection(Boolean.TRUE.equals(model.getSparse()));

    Object expires = model.getExpireAfterSeconds();
    // A number is shown through intValue, so 3600.0 shows "3600"; null disables expiry; other
    // values are parsed as integers, so "120" shows 120 and "2h" disables expiry and clears the
    // field.
    if(expires instanceof Number) {
      Number num = (Number) model.getExpireAfterSeconds();
      setExpireEnabled(true);
      expireSecondsText.setText(Long.toString(num.intValue()));
    } else if(expires == null) {
      setExpireEnabled(false);
      expireSecondsText.setText("");
    } else {
      try {
        int num = Integer.parseInt(expires.toString());
        setExpireEnabled(true);
        expireSecondsText.setText(Long.toString(num));
      } catch(Exception e) {
        setExpireEnabled(false);
        expireSecondsText.setText("");
      }
    }

    backgroundButton.setSelection(Boolean.TRUE.equals(model.getBackground()));

    // A language matches either its enum constant name or its lowercase full text, and is selected
    // at i + 1 because "(default)" holds index 0; a language that matches nothing leaves the combo
    // blank.
    languageCombo.setText("");
    Object lang = model.getDefaultLanguage();
    if(lang != null) {
      languageCombo.deselectAll();
      for(int i = 0; i < TextLanguage.values().length; i++) {
        TextLanguage language = TextLanguage.values()[i];
        if(language.name().equals(lang) || language.getFullText().toLowerCase().equals(lang)) {
          languageCombo.setText(model.getDefaultLanguage().toString());
          languageCombo.select(i + 1);
          break;
        }
      }
    } else {
      languageCombo.select(0);
    }

    setTextValue(languageOverrideText, model.getLanguageOverride());

    // Null selects "(default)", the Integer 1 or 2 selects the same index, 3 is selected only on a
    // 3.2-or-later server whose combo lists four items, and any other value such as 4 or the
    // string "2" leaves nothing selected.
    indexVersionCombo.setText("");
    Object indexVersion = model.getTextIndexVersion();
    if(indexVersion == null) {
      indexVersionCombo.select(0);
    } else if(Integer.valueOf(1).equals(indexVersion) || Integer.valueOf(2).equals(indexVersion)) {
      indexVersionCombo.select((Integer) indexVersion);
    } else if(Integer.valueOf(3).equals(indexVersion) && getConnection().isVersionOrLater(ServerVersion.of(3, 2)) && indexVersionCombo.getItemCount() > 3) {
      indexVersionCombo.select((Integer) indexVersion);
    } else {
      indexVersionCombo.deselectAll();
    }

    weightsViewer.setInput(model.getWeights());
    setTextValue(lowerBoundText, model.getMin());
    setTextValue(upperBoundText, model.getMax());
    setTextValue(bitPrecisionText, model.getBits());

    sphereVersionCombo.setText("");
    // Same selection rule as the text index version combo, applied to the 2dsphere version.
    Object sphereVersion = model.getSphereIndexVersion();
    if(sphereVersion == null) {
      sphereVersionCombo.select(0);
    } else if(Integer.valueOf(1).equals(sphereVersion) || Integer.valueOf(2).equals(sphereVersion)) {
      sphereVersionCombo.select((Integer) sphereVersion);
    } else if(Integer.valueOf(3).equals(sphereVersion) && getConnection().isVersionOrLater(ServerVersion.of(3, 2)) && sphereVersionCombo.getItemCount() > 3) {
      sphereVersionCombo.select((Integer) sphereVersion);
    } else {
      sphereVersionCombo.deselectAll();
    }

    setTextValue(bucketSizeText, model.getBucketSize());

    // A collation that is not an embedded document clears the panel; otherwise it is converted to
    // a BSON document and validated, and a non-empty message aborts with an error dialog.
    if(collationPanel.isPresent()) {
      DocumentField collationField = model.getDocOptions().getField("collation");
      if(!(collationField instanceof CollectionItem)) {
        collationPanel.get().setCollationDocument(null);
      } else {
        Document collation = BsonConverter.toDocument((CollectionItem) collationField);
        String validationResult = collationPanel.get().validationMessage(collation);
        if(!validationResult.isEmpty()) {
          MessageDialogs.showError(getShell(), "Index Creation Error", validationResult);
          return false;
        }
        collationPanel.get().setCollationDocument(collation);
      }
    }

    return true;
  }

  ////////////////////////////////////////////////////////////

  public void onIndexBuilt(final String indexName) {
    if(isDisposed()) return;
    setControlsEnabled(true);
    nameText.setText(indexName);
    createButton.setText(RECREATE_INDEX_LABEL);
    nameRow.layout();
    statusLabel.setText("Index built successfully");
    showSuccess();
    collectionBar.setIndex(indexName);
    collectionBar.layout(true, true);
    // The dock tab title is updated only when the dock manager finds an item for this tab.
    DockItem tabItem = DockManager.findTabFor(this);
    if(tabItem != null) {
      tabItem.setText("Modify Index: " + indexName);
    }
    // From here on the tab treats the index as existing, and later saves record the new name as
    // the original.
    isAddNew = false;
    originalName = indexName;
  }

  // Ignored once disposed; shows the exception, re-enables editing and marks the status as failed,
  // leaving isAddNew and originalName unchanged.
  public void onIndexFailed(final Throwable exception) {
    if(isDisposed()) return;
    MessageDialogs.showException(getShell(), "Index Creation Error", exception);
    setControlsEnabled(true);
    statusLabel.setText("Index build failed");
    showFailure();
  }

  // Parses the fields editor first and the options editor second; a failure shows a warning with
  // line and column and puts the caret at the error offset.
  final Pair validateDocuments() {
    RootDocument fieldsDoc;
    try {
      fieldsDoc = appWindow.getController().parseDocument(fieldsEditor.getText());
    } catch(DocumentParseException ex) {
      MessageDialogs.showWarning(getShell(), "JSON Validation", "Fields definition contains invalid JSON:\n\n" + ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
      fieldsEditor.selectRange(ex.getOffset(), ex.getOffset());
      // The options are not parsed when the fields fail, so both elements are null.
      return new Pair(null, null);
    }
    RootDocument optionsDoc;
    try {
      optionsDoc = appWindow.getController().parseDocument(optionsEditor.getText());
    } catch(DocumentParseException ex) {
      MessageDialogs.showWarning(getShell(), "JSON Validation", "Options definition contains invalid JSON:\n\n" + ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
      optionsEditor.selectRange(ex.getOffset(), ex.getOffset());
      // The fields parsed, so only the second element is null, which tells applyEditors which
      // editor to focus.
      return new Pair(fieldsDoc, null);
    }

    return new Pair(fieldsDoc, optionsDoc);
  }

  // Same parse and warning handling as validateDocuments, returning null on failure and the parsed
  // document otherwise.
  final RootDocument parsePartialFilter() {
    try {
      return appWindow.getController().parseDocument(filterEditor.getText());
    } catch(DocumentParseException ex) {
      MessageDialogs.showWarning(getShell(), "JSON Validation", "Partial filter expression contains invalid JSON:\n\n" +
                                                                ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
      filterEditor.selectRange(ex.getOffset(), ex.getOffset());
      return null;
    }
  }

  void openIndexStats() {
    // The scan samples up to the configured initial document count for the documents view and
    // reports to this tab.
    new SchemaScannerImpl().scanColumns(getConnection(), getDatabase(), getCollection(),
                                AppProperties.getInstance().getInitNumDocsInDocsView(), this);
  }

  @Override
  public void schemaScanDone(final RootDocument sampleDocument, final boolean isLocalMode) {
    // Results arriving after disposal are dropped; otherwise the update is posted to the UI
    // thread.
    if(isDisposed()) return;
    getDisplay().asyncExec(() -> {
      // The all-text-fields pseudo-field is appended to the scanned sample before it replaces the
      // stored sample document.
      sampleDocument.add(new DocumentField(ALL_TEXT_FIELDS_LABEL, FieldType.ALL_TEXT_FIELDS));
      this.sampleDocument = sampleDocument;
    });
  }

  // Writes the base state, info bar, model, connection and collation first, then the keys the
  // state constructor reads back: folderIndex, isAddNew, database, collection and originalName.
  public final IndexTabType saveState() {
    IndexTabType state = new IndexTabType();
    writeState(state);
    saveInfoBar(state);
    saveModel(state);
    addConnectionInfo(state);
    collationPanel.ifPresent(state::save);
    state.put("folderIndex", tabFolder.getSelectionIndex());
    state.put("isAddNew", isAddNew);
    // Database and collection keys are written only when the info bar has a non-null value for
    // them.
    if(collectionBar.getDatabase() != null) {
      state.put("database", collectionBar.getDatabase());
    }
    if(collectionBar.getCollection() != null) {
      state.put("collection", collectionBar.getCollection());
    }
    state.put("originalName", originalName);
    return state;
  }

  private void saveInfoBar(final IndexTabType state) {
    state.save(collectionBar);
  }

  private void saveModel(final IndexTabType state) {
    state.save(model);
  }

}

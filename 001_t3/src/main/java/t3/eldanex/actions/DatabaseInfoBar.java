/*
 * Builds the header band of a page showing user, server, database, collection (or view or bucket)
 * and an optional index, laid out by InfoBarBase, which calls back into the create*Row methods
 * here for each row's widget. create first asks ArchiveImportPage to restore a bar from saved
 * state and builds a fresh one only when that yields null. Each public setter stores the value
 * through the base class, updates the matching label or text field, then fires a state change.
 * saveState turns the shown values into a DatabaseInfoBarState, whose create rebuilds a bar
 * through the state constructor and restoreState.
 */
package t3.eldanex.actions;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * Title: DatabaseInfoBar<br>
 * Description: Header bar showing user, server, database, collection and index<br>
 */

public final class DatabaseInfoBar extends InfoBarBase implements ArchiveImportPage {

   /**
    * Same string that DatabaseInfoBarState.getType returns for saved bars.
    */
   private static final String TYPE_NAME = "DatabaseInfoBar";

   /**
    * The params carry style 0 and a null connection, so a bar rebuilt from state has no connection
    * until setConnection or updateConnection is called; the kind goes in by name because the state
    * constructor reads it back with ObjectKind.valueOf.
    */
   public static DatabaseInfoBar create(Composite parent, MongoConnection connection, String database, String collection,
                                        ObjectKind type, Optional indexName) {
      // An absent index is stored in the params as null.
      StateParams params = new StateParams("parent", parent, "style", 0, "connection", null,
                                                 "database", database, "collection", collection, "type", type.name(), "indexName", indexName.orElse(null));
      DatabaseInfoBar bar = ArchiveImportPage.restore(DatabaseInfoBar.class, params);
      // Null means nothing was restored, so a new bar is built with the live connection.
      if (bar == null) {
         bar = new DatabaseInfoBar(parent, SWT.NONE, connection, database, collection, type, indexName);
         bar.initialize();
         }
      return bar;
      }

   private DatabaseInfoBar(Composite parent, int style, MongoConnection connection, String database, String collection,
                           ObjectKind type, Optional indexName) {
      super(parent, style, connection, database, collection, indexName);
      this.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      // ROW_SPACING (18) is the column count and matches the cells the base adds when an index is
      // present: user icon, label and separator pair make 4, server 4, database 4, collection icon
      // and row 2, index separator pair, icon and row 4, for 4+4+4+2+4 = 18. Excluded labels give
      // up their cell; the filler labels are never excluded.
      setLayout(LayoutBuilder.fillDefaults().numColumns(ROW_SPACING).equalWidth(false)
                             .spacing(2 , 0).margins(0, 0).extendedMargins(5, 5, 4, 0).build());
      // Builds the child widgets; the create*Row hooks read getDatabase, getCollection and
      // getIndex, which the super call has already stored.
      initialize(type);
      }

   /**
    * Rebuild path used by DatabaseInfoBarState.create: database, collection and index come from
    * the state, where saveState wrote empty strings for null, so Strings.emptyToNull turns them
    * back; parent, style and kind come from the params, and the connection is left null.
    */
   DatabaseInfoBar(DatabaseInfoBarState state, StateParams params) {
      this((Composite) params.get("parent"), (Integer)params.get("style"), null, 
              Strings.emptyToNull((String) state.get("database")), Strings.emptyToNull((String) state.get("collectionOrView")),
              ObjectKind.valueOf((String) params.get("type")), 
              Strings.emptyToNull((String) state.get("index")) == null ? Optional.empty() : Optional.of((String) state.get("index")));
      // Applies what the constructor cannot derive without a connection: the saved user name and
      // host text.
      restoreState(state);
      }

   @Override
   public String getConnectionName() {
      return super.getConnectionName();
      }

   @Override
   protected Composite createServerRow() {
      // A one-label row; the label stays the row's first child because getHostLabel reads
      // children[0].
      Composite serverRow = new Composite(this, SWT.NONE);

      Label hostLabel = new Label(serverRow, SWT.NONE);
      hostLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
      hostLabel.setText(getServerLabelText());

      serverRow.setLayout(LayoutBuilder.fillDefaults().build());
      SwtHelper.attachCopyMenu(hostLabel);
      return serverRow;
      }

   private String getServerLabelText() {
      // Empty when there is no connection, otherwise the connection info's own description.
      if (getConnection() == null)  return("");
                                    return(getConnection().getConnectionInfo().describe());
      }

   @Override
   protected Composite createDatabaseRow() {
      Composite databaseRow = new Composite(this, SWT.NONE);

      Label databaseLabel = new Label(databaseRow, SWT.NONE);
      databaseLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
      // A null or empty database leaves the label blank; the base class also hides the database
      // icon in that case.
      if (!Strings.isNullOrEmpty(getDatabase()))
         databaseLabel.setText(getDatabase());
      databaseRow.setLayout(LayoutBuilder.fillDefaults().build());
      SwtHelper.attachCopyMenu(databaseLabel);
      return databaseRow;
      }

   @Override
   protected Composite createCollectionRow(ObjectKind type) {
      Composite collectionRow = new Composite(this, SWT.NONE);

      // Only COLLECTION_MODIFIABLE gets an editable Text; every other kind gets a read-only label
      // with a copy menu. Either widget is the row's first child, which getCollectionLabel and
      // getCollectionField rely on.
      if (ObjectKind.COLLECTION_MODIFIABLE.equals(type)) {
         Text collectionField = (Text) WidgetFactory.TextFactory.create(collectionRow);
         collectionField.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).indent(SWT.FILL, 2).build());
         if (!Strings.isNullOrEmpty(getCollection()))
            collectionField.setText(getCollection());
         // Each edit writes the text straight into the stored collection without firing a state
         // change; setCollection is the path that fires one.
         collectionField.addModifyListener(e -> assignCollection(collectionField.getText()));
         collectionRow.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
         collectionRow.setLayout(LayoutBuilder.swtDefaults().build());
         }
      else {
         Label collectionLabel = new Label(collectionRow, SWT.NONE);
         collectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
         if (!Strings.isNullOrEmpty(getCollection()))
            collectionLabel.setText(getCollection());
         collectionRow.setLayout(LayoutBuilder.fillDefaults().build());
         SwtHelper.attachCopyMenu(collectionLabel);
         }
      return collectionRow;
      }

   @Override
   protected Composite createIndexRow() {
      // No index means no row; the base only calls this when an index was given.
      if (getIndex()== null)  return(null);

      Composite collectionRow = new Composite(this, SWT.NONE);

      Label collectionLabel = new Label(collectionRow, SWT.NONE);
      collectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
      collectionLabel.setText(getIndex());
      collectionRow.setLayout(LayoutBuilder.fillDefaults().build());
      SwtHelper.attachCopyMenu(collectionLabel);
      return collectionRow;
      }

   public void setConnection(MongoConnection connection) {
      // Passes Integer.MAX_VALUE as the length limit for the host text.
      setConnection(connection, Integer.MAX_VALUE);
      }

   public void setConnection(MongoConnection connection, int maxLength) {
      // The connection is stored first because getServerLabelText and refreshUserName read it;
      // setHostDescription fires a state change of its own, so one call here fires two.
      assignConnection(connection);
      setHostDescription(getServerLabelText(), maxLength);
      refreshUserName();
      fireStateChanged();
      }

   public void setUserName(String name) {
      assignUserName(name);
      fireStateChanged();
      }

   public void setHostDescription(String desc, int maxLength) {
      // Truncation applies to the shown label only; saveState later stores this shown text as
      // hostDescription.
      setHostLabelText(TextUtils.truncate(desc, maxLength));
      fireStateChanged();
      }

   public void setDatabase(String name) {
      setDatabase(name, Integer.MAX_VALUE);
      }

   public void setDatabase(String name, int maxLength) {
      // The full name is stored while the label gets the truncated one.
      assignDatabase(name);
      setDatabaseLabelText(TextUtils.truncate(name, maxLength));
      fireStateChanged();
      }

   public void setCollection(String collection) {
      assignCollection(collection);
      // The widget is chosen by the kind recorded at initialize, matching what createCollectionRow
      // built.
      if (ObjectKind.COLLECTION_MODIFIABLE.equals(getCollectionType()))  setCollectionFieldText(collection);
                                                                   else  setCollectionLabelText(collection);
      fireStateChanged();
      }

   public void setIndex(String index) {
      // Stores the value and notifies listeners; the index row built at creation keeps its text.
      assignIndex(index);
      fireStateChanged();
      }

   private void setHostLabelText(String text) {
      getHostLabel().setText(text);
      }

   private void setDatabaseLabelText(String text) {
      getDatabaseLabel().setText(text);
      // For example, an empty text hides the database icon and the separator after the server and
      // drops both from the grid, so no stray separator remains; any other text shows them again.
      if (text.isEmpty()) {
         setLabelExcluded(getDatabaseIcon(), true);
         setLabelExcluded(hostSeparator, true);
         }
       else {
         setLabelExcluded(getDatabaseIcon(), false);
         setLabelExcluded(hostSeparator, false);
         }
      }

   private void setCollectionLabelText(String text) {
      getCollectionLabel().setText(text);
      // An empty collection hides its icon and the separator before it; any other text shows both.
      if (text.isEmpty()) {
         setLabelExcluded(getCollectionIcon(), true);
         setLabelExcluded(collectionSeparator, true);
         }
       else {
         setLabelExcluded(getCollectionIcon(), false);
         setLabelExcluded(collectionSeparator, false);
         }
      }

   private void setCollectionFieldText(String text) {
      getCollectionField().setText(text);
      }

   public boolean requestCollectionFocus() {
      // Casts the collection row's first child to Text, so it works only on a
      // COLLECTION_MODIFIABLE bar; a label there raises ClassCastException.
      return(getCollectionField().setFocus());
      }

   private Label getHostLabel() {
      // These accessors depend on each row holding its widget as child 0, as the create*Row
      // methods build it.
      return (Label) getServerRow().getChildren()[0];
      }

   private Label getDatabaseLabel() {
      return (Label) getDatabaseRow().getChildren()[0];
      }

   private Label getCollectionLabel() {
      return (Label) getCollectionRow().getChildren()[0];
      }

   private Text getCollectionField() {
      return (Text) getCollectionRow().getChildren()[0];
      }

   public void addCollectionModifyListener(ModifyListener ml) {
      // Like requestCollectionFocus, this needs the editable Text of a COLLECTION_MODIFIABLE bar.
      getCollectionField().addModifyListener(ml);
      }

   public void addCollectionFocusListener(FocusListener fl) {
      getCollectionField().addFocusListener(fl);
    }

   public static String getSubordinateStateKey() {
      return("databaseInfoBar");
      }

   public final DatabaseInfoBarState saveState() {
      DatabaseInfoBarState state = new DatabaseInfoBarState();
      populateState(state);
      return(state);
      }

   private void populateState(DatabaseInfoBarState state) {
      // Nulls become empty strings so every key holds a string; user is the credential name from
      // the connection, not the label text, so a bar without a connection saves an empty user,
      // while hostDescription is the label as shown, truncation included.
      state.put("user", getConnectionName());
      state.put("hostDescription", getHostLabel().getText());
      state.put("database", Strings.nullToEmpty(getDatabase()));
      state.put("collectionOrView", Strings.nullToEmpty(getCollection()));
      state.put("index", Strings.nullToEmpty(getIndex()));
      }

   private void restoreState(DatabaseInfoBarState state) {
      // Setting the user name also shows or hides the user icon, label and separator; the full
      // relayout then lets the grid take the changed exclude flags into account.
      assignUserName((String) state.get("user"));
      setHostLabelText((String) state.get("hostDescription"));
      layout(true, true);
      }

   @Override
   public void updateConnection(MongoConnection connection) {
      // Sets the connection with no length limit on the host text.
      setConnection(connection);
      }

   @Override
   public State getState() {
      // A new state object is built on each call.
      return(saveState());
      }

   }

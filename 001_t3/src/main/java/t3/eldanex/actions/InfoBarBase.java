/*
 * Base of the header band: the constructor only stores connection, database, collection and index,
 * and initialize(type) then builds the widgets into this composite's grid, left to right in
 * creation order. Each section is an icon, a row composite supplied by a subclass hook, and a
 * separator; sections with an empty value start hidden through setLabelExcluded. Methods that
 * touch labels, such as assignUserName, need initialize to have run first. On dispose, clear
 * resets the stored values and disposes the labels, the copy menu and the rows.
 */
package t3.eldanex.actions;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import app.utils.connman.MongoConnection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Title: InfoBarBase<br>
 * Description: Base class page header band with connection, database, collection and index
 * properties<br>
 */
public abstract class InfoBarBase extends Composite {

   // number of grid columns of the bar ///
   protected static int ROW_SPACING = 18;

   /**
    * Widgets made by initialize; they stay null until it runs.
    */
   private   Label userIcon;
   private   Label userLabel;
   private   Label hostIcon;
   private   Label databaseIcon;
   private   Label collectionIcon;
   private   Composite hostRow;
   private   Composite databaseRow;
   private   Composite collectionRow;
   private   Composite indexRow;
   private   Label userSeparator;
   /**
    * Protected so the subclass can hide or show these separators when the database or collection
    * text changes.
    */
   protected Label hostSeparator;
   protected Label collectionSeparator;

   /**
    * Values shown by the bar; set by the constructor and the assign methods, cleared on dispose.
    */
   private   MongoConnection connection;
   private   String database;
   private   String collection;
   private   String index;
   /**
    * Copy menu on the user label; assignUserName disposes it on an empty name and attaches a new
    * one on a non-empty name.
    */
   private   Menu userMenu;
   /**
    * Kind passed to initialize; subclasses read it to pick between the collection label and the
    * text field.
    */
   private   ObjectKind collectionType;

   protected InfoBarBase(Composite parent, int style, MongoConnection connection, 
           String database, String collection, Optional indexName) {
      super(parent, style);
      this.connection = connection;
      this.database = database;
      this.collection = collection;
      // An empty Optional leaves index null, which initialize takes as no index section.
      indexName.ifPresent((Consumer<String>)(k) -> index = k);
      }

   /**
    * Order matters: each build step adds its widgets to the grid in sequence, so the band reads
    * user, server, database, collection, index.
    */
   protected void initialize(ObjectKind type) {
      collectionType = type;
      buildUserSection();
      buildHostSection();
      buildDatabaseSection();
      buildCollectionSection(type);
      if (index != null)  buildIndexSection();
      // Cleans up values and child widgets when this composite is disposed.
      addDisposeListener(event -> clear());
      }

   private void buildUserSection() {
      userIcon = new Label(this, SWT.NONE);
      userIcon.setImage(IconRegistry.getIcon(IconKey.UserColor));
      userIcon.setLayoutData(LayoutDataBuilder.swtDefaults().build());

      userLabel = new Label(this, SWT.NONE);
      userLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER)
                                               .indent(0, 1).span(1, 1)
                                               .grab(false, false).build());
      userMenu = SwtHelper.attachCopyMenu(userLabel);
      userSeparator = createSeparator();
      // Hides the whole user section at once if the connection has no credential name.
      refreshUserName();
      }

   private void buildHostSection() {
      hostIcon = new Label(this, SWT.NONE);
      hostIcon.setImage(IconRegistry.getIcon(IconKey.Server));
      hostRow = createServerRow();
      hostSeparator = createSeparator();
      // With no database the server is the last visible part, so its trailing separator is hidden.
      if (Strings.isNullOrEmpty(database))  setLabelExcluded(hostSeparator, true);
                                                                 // hide initially
      }

   private void buildDatabaseSection() {
      databaseIcon = new Label(this, SWT.NONE);
      databaseIcon.setImage(IconRegistry.getIcon(IconKey.Database));
      databaseRow = createDatabaseRow();
      // Likewise the database icon hides without a database, and the separator before the
      // collection hides without a collection.
      if (Strings.isNullOrEmpty(database))  setLabelExcluded(databaseIcon, true);
                                                                 // hide initially
      collectionSeparator = createSeparator();
      if (Strings.isNullOrEmpty(collection))  setLabelExcluded(collectionSeparator, true);
                                                                // hide initially
      }

   /**
    * Shows both separators regardless of the current values.
    */
   protected void showSeparators() {
      setLabelExcluded(hostSeparator, false);
      setLabelExcluded(collectionSeparator, false);
      }

   /**
    * Adds two grid cells, the separator image and an empty filler label without layout data; only
    * the image is returned, so only it can be hidden or excluded.
    */
   private Label createSeparator() {
      Label separator = new Label(this, SWT.NONE);
      separator.setImage(IconRegistry.getIcon(IconKey.BreadcrumbSeparator));
      separator.setLayoutData(LayoutDataBuilder.swtDefaults().build());
      Label separatorFiller = new Label(this, SWT.NONE);
      return (separator);
      }

   private void buildCollectionSection(ObjectKind type) {
      collectionIcon = new Label(this, SWT.NONE);
      // COLLECTION and COLLECTION_MODIFIABLE get the collection icon, VIEW the view icon, and any
      // other kind, null included, the GridFS bucket icon.
      if ((ObjectKind.COLLECTION.equals(type)) || (ObjectKind.COLLECTION_MODIFIABLE.equals(type)))  collectionIcon.setImage(
              IconRegistry.getIcon(IconKey.OpenConnectionsTreeCollection));
      else
      if (ObjectKind.VIEW.equals(type))  collectionIcon.setImage(
              IconRegistry.getIcon(IconKey.OpenConnectionsTreeView));
      else  collectionIcon.setImage(IconRegistry.getIcon(IconKey.OpenConnectionsTreeGridFsBucket));
      collectionRow = createCollectionRow(type);
      // Only the icon is hidden when there is no collection; the row itself stays.
      if (Strings.isNullOrEmpty(collection))  setLabelExcluded(collectionIcon, true);
                                                                  // hide initially
      }

   /**
    * Called only with an index present, so nothing here starts hidden.
    */
   private void buildIndexSection() {
      Label indexSeparator = createSeparator();
      Label indexIcon = new Label(this, SWT.NONE);
      indexIcon.setImage(IconRegistry.getIcon(IconKey.Index));
      indexRow = createIndexRow();
      }

   /**
    * Subclass hooks called once each from initialize; the returned rows are kept and disposed by
    * clear.
    */
   protected abstract Composite createServerRow();

   protected abstract Composite createDatabaseRow();

   protected abstract Composite createCollectionRow(ObjectKind type);

   /**
    * Called only when an index exists; clear tolerates a null index row.
    */
   protected abstract Composite createIndexRow();
   public abstract void updateConnection(MongoConnection connection);

   /**
    * Empty when there is no connection or the connection has no credential, otherwise the
    * credential's name.
    */
   protected String getConnectionName() {
      if (connection == null)  return("");
      if (connection.getCredential() == null)  return("");
                               return(connection.getCredential().getName());
      }

   protected void refreshUserName() {
      assignUserName(getConnectionName());
      }

   protected void assignUserName(String userName) {
      // Null or empty hides the icon, label and separator and disposes the copy menu; any other
      // name shows them and attaches a new copy menu.
      if (Strings.isNullOrEmpty(userName)) {
         userLabel.setText("");
         setLabelExcluded(userIcon, true);
         setLabelExcluded(userLabel, true);
         setLabelExcluded(userSeparator, true);
         if (userMenu != null)  userMenu.dispose();
         userMenu = null;
         }
      else {
         userLabel.setText(userName);
         setLabelExcluded(userIcon, false);
         setLabelExcluded(userLabel, false);
         setLabelExcluded(userSeparator, false);
         userMenu = SwtHelper.attachCopyMenu(userLabel);
         }
      }

   /**
    * Hides or shows the label; when it has GridData, it is also excluded from or
    * included in the GridLayout.
    *
    * @param label
    * @param hidden
    */
   protected void setLabelExcluded(Label label, boolean hidden) {
      // Tolerates labels not built yet.
      if (label == null)  return;
      label.setVisible(!hidden);
      // Labels without GridData are only made invisible and keep their grid cell.
      if (!(label.getLayoutData() instanceof GridData))  return;
      ((GridData) label.getLayoutData()).exclude = hidden;
      }

   private void clear() {
      // Runs from the dispose listener: stored values are reset first, then the tracked labels,
      // the copy menu if one exists, and the row composites are disposed.
      collectionType = null;
      assignConnection(null);
      assignDatabase(null);
      assignCollection(null);
      assignIndex(null);

      userIcon.dispose();
      userLabel.dispose();
      hostIcon.dispose();
      databaseIcon.dispose();
      collectionIcon.dispose();
      if (userMenu != null)  userMenu.dispose();

      disposeComposite(hostRow);
      disposeComposite(databaseRow);
      disposeComposite(collectionRow);
      disposeComposite(indexRow);
      }

   private void disposeComposite(Composite composite) {
      // The index row is null when no index was given.
      if (composite == null)  return;
      // Children are disposed before their row.
      for (Control label : composite.getChildren())  label.dispose();
      composite.dispose();
      }

   public MongoConnection getConnection() {
      return(connection);
      }

   public String getDatabase() {
      return(database);
      }

   public String getCollection() {
      return(collection);
      }

   public String getIndex() {
      return(index);
      }

   protected Composite getServerRow() {
      return(hostRow);
      }

   protected Composite getDatabaseRow() {
      return(databaseRow);
      }

   protected Composite getCollectionRow() {
      return(collectionRow);
      }

   protected Composite getIndexRow() {
      return(indexRow);
      }

   protected Label getServerIcon() {
      return(hostIcon);
      }

   protected Label getDatabaseIcon() {
      return(databaseIcon);
      }

   protected Label getCollectionIcon() {
      return(collectionIcon);
      }

   protected ObjectKind getCollectionType() {
      return(collectionType);
      }

   /**
    * The assign methods only change the stored value; updating widgets and firing state changes is
    * left to the subclass setters.
    */
   protected void assignConnection(MongoConnection connection) {
      this.connection = connection;
      }

   public void assignDatabase(String database) {
      this.database = database;
      }

   protected void assignCollection(String collection) {
      this.collection = collection;
      }

   protected void assignIndex(String index) {
      this.index = index;
      }

   }

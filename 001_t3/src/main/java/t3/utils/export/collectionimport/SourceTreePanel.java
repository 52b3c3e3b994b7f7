package t3.utils.export.collectionimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Platform;
import t3.utils.PathMatcher;
import t3.utils.TriState;
import t3.utils.export.DumpFile;
import t3.utils.export.ExportEntry;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * This class shows the available folder structures to the user.
 */
class SourceTreePanel extends Composite {

   /**
    * The visual representation of all available databases, collections and their
    * desired target.
    */
   ImportTreeView treeView;

   /**
    * Caches all tree elements created.
    */
   final List<DatabaseNode> treeItems = new ArrayList<>();

   /**
    * The owner that created this panel.
    */
   final BsonFolderImportTab owner;

   /**
    * Creates a new Panel using the given swt component and preset values.
    *
    * @param imporTab the owner of this tree container.
    * @param parent   the swt parent.
    */
   SourceTreePanel(final BsonFolderImportTab imporTab, final Composite parent) {
      super(parent, SWT.NONE);
      this.owner = imporTab;
      // The tree view is the only child and fills the panel.
      this.setLayout(LayoutBuilder.create().numColumns(1).spacing(0, 0).padding(0, 0, 0, 0).build());
      buildTreePanel(this);
   }

   // -------------------------- User interface management

   /**
    * Displays all entries for the source folder. If triggerReset is set to true,
    * the selection stored in the owner's current units is restored instead of
    * selecting everything.
    *
    * @param path         the folder to load entries from.
    * @param triggerReset true to restore the selection from the current units.
    */
   protected void refreshTree(final String path, final boolean triggerReset) {
      // Read before clearing, so expandAll() only runs on the first population.
      final boolean initialLoad = this.treeItems.isEmpty();
      this.treeItems.clear();
      // Revalidates to refresh owner.folderFiles. The message is ignored; an invalid folder leaves
      // folderFiles empty and the tree empty.
      this.owner.validateSourceFolder(path);
      // Entries without a file name get no node.
      final List<DumpFile> fileEntries = this.owner.folderFiles.stream().filter(ExportEntry::hasFileName).map(DumpFile.class::cast) //
                                                             .collect(Collectors.toList());
      final Map<String, DatabaseNode> databases = new LinkedHashMap<>();
      // The LinkedHashSet drops duplicate name/path pairs and keeps scan order. The map is keyed
      // by name only, so a later path for the same name replaces the earlier one.
      final LinkedHashSet<Pair<String, Path>> dbPaths = fileEntries.stream()
            .map(f -> new Pair<>(f.getCollectionName(), f.getDatabasePath())) //
            .collect(Collectors.toCollection(LinkedHashSet::new));
      dbPaths.forEach(e -> {
         databases.put(e.getFirst(),
               new DatabaseNode(e.getFirst(), triggerReset ? TriState.FALSE : TriState.TRUE, e.getSecond()));
      });
      fileEntries.forEach(file -> {
         final DatabaseNode database = databases.get(file.getCollectionName());
         new CollectionNode(file.getDecodedName(), database, file.getPath(),
               triggerReset ? TriState.FALSE : TriState.TRUE);
      });

      if (triggerReset) {
         // collectSelectedFormats() builds a new map each call, so removing entries here leaves
         // the owner untouched.
         final Map<String, SourceTargetDescriptor> initialSelection = this.owner.collectSelectedFormats();
         for (final DatabaseNode db : databases.values()) {
            int localSelection = 0;
            final List<CollectionNode> children = db.getChildren();
            for (final CollectionNode collection : children) {
               // Matches on original names, for example database "shop" and collection "users"
               // give "shop.users".
               final String namespace = db.getOriginalName() + "." + collection.getOriginalName();
               // Removed so that whatever remains afterwards was not found in the folder.
               final SourceTargetDescriptor matchingOptions = initialSelection.remove(namespace);
               if (matchingOptions != null) {
                  localSelection++;
                  collection.setCheckState(TriState.TRUE);
                  collection.setName(matchingOptions.getTargetCollection());
                  // Applies a saved database rename only when it differs from the current name.
                  if (!matchingOptions.getTargetDatabase().equals(db.getName())) {
                     db.setName(matchingOptions.getTargetDatabase());
                  }
               }
            }
            // Checks all children to TRUE, some to MIDDLE, none to FALSE; for example 2 of 3 gives
            // MIDDLE. A database with no children counts as fully selected.
            if (localSelection == children.size()) {
               db.setCheckState(TriState.TRUE);
            } else if (localSelection > 0) {
               db.setCheckState(TriState.MIDDLE);
            } else {
               db.setCheckState(TriState.FALSE);
            }
         }
         if (!initialSelection.isEmpty()) {
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(
                  "The following previously selected collections can no longer be found in the ");
            messageBuilder.append(
                  "specified BSON dump folder. They will not be part of the import when it is run:\n");
            for (final SourceTargetDescriptor item : initialSelection.values()) {
               messageBuilder.append('\n');
               messageBuilder.append(item.toString());
            }

            // The dialog is deferred until after the refresh, and skipped if the panel or shell
            // has been disposed by then.
            this.getDisplay().asyncExec(() -> {
               if (!isDisposed() && !getShell().isDisposed()) {
                  MessageDialogs.showWarning(this.getShell(), "Missing Collections", messageBuilder.toString());
               }
            });
         }
      }

      this.treeItems.addAll(databases.values());
      // Later reloads keep the user's expansion state.
      if (initialLoad) {
         this.treeView.expandAll();
      }

      this.treeView.refresh();
      // Runs after refresh() so the widgets pick up the check states set above.
      this.treeView.updateCheckStates();
   }

   /**
    * Indicates if all items contained in this tree are selected for export and
    * unchanged.
    *
    * @return true if all items are checked and unchanged in this tree view.
    */
   boolean allSelectedValid() {
      // Both databases and collections must be fully checked and not renamed. An empty tree also
      // returns true.
      return treeItems.stream() //
                      .flatMap(root -> Stream.concat(Stream.of(root), root.getChildren().stream())) //
                      .allMatch(i -> i.getCheckState().equals(TriState.TRUE) && i.isUnchanged());
   }

   /**
    * Returns all selected collections for import.
    * @return a list of all selected collections.
    */
   Stream<CollectionNode> selectedUnits() {
      return treeItems.stream() //
                      .flatMap(database -> database.getChildren().stream()) //
                      .filter(node -> !node.getCheckState().equals(TriState.FALSE));
   }

   /**
    * Returns all databases that can imported as a whole.
    *
    * @return all fully selected databases that are unchanged, including their
    *         collections.
    */
   Stream<DatabaseNode> importableDatabases() {
      // Only fully checked databases whose own and children's names are unchanged qualify.
      return treeItems.stream()
            .filter(node -> node.getCheckState().equals(TriState.TRUE))
            .filter(ImportNode::isUnchanged)
            .filter(ImportNode::allUnchanged);
   }

   /**
    * Returns all units that can be imported into the selected database. This is
    * either a database that can be imported as a whole, or a collection whose
    * parent is either unselected or not eligible for export.
    *
    * @return all units exportable into the configured database.
    */
   Stream<ImportNode> importableUnits() {
      // Collected to a list so it can be reused for the contains() check. Collections of a
      // whole-database unit are left out so they are not imported twice.
      final List<DatabaseNode> validDatabases = this.importableDatabases().collect(Collectors.toList());
      return Stream.concat(validDatabases.stream(), //
            this.selectedUnits() //
                .filter(unit -> !validDatabases.contains(unit.getParent())));
   }

   /**
    * Indicates if at least one collection is selected for import.
    *
    * @return true if at least one collection is selected for import.
    */
   boolean hasSelectedUnits() {
      return selectedUnits().findFirst().isPresent();
   }

   /**
    * Assembles a message describing why the current selection is invalid, and
    * returns the message.
    *
    * @return the generated message. This message can be directly shown to the
    *         user.
    */
   public String validationError() {
      // Checks run in order selection, database names, collection names, duplicate targets, and
      // only the first failure is returned.
      if (!hasSelectedUnits()) {
         return "At least one collection must be included into the import";
      }

      // Only renamed databases are validated; original names from the dump are accepted as they
      // are.
      final List<String> invalidNames = treeItems.stream() //
                                         .filter(node -> !node.getCheckState().equals(TriState.FALSE)) //
                                         .filter(node -> !node.isUnchanged()) //
                                         .map(ImportNode::getName) //
                                         .filter(name -> !PathMatcher.validateDatabaseName(name).isEmpty()) //
                                         .collect(Collectors.toList());
      if (invalidNames.size() > 1) {
         return "The following database names are invalid: " + String.join(", ", invalidNames);
      } else if (invalidNames.size() == 1) {
         return "Database name " + invalidNames.get(0) + " is invalid";
      }

      final List<String> invalidCollections = selectedUnits() //
                                                      .filter(unit -> !unit.isUnchanged()) //
                                                      .filter(unit -> !PathMatcher.validateCollectionName(unit.getName()).isEmpty()) //
                                                      .map(CollectionNode::toString) //
                                                      .collect(Collectors.toList());
      if (invalidCollections.size() > 1) {
         return "The following collection names are invalid: " + String.join(", ", invalidCollections);
      } else if (invalidCollections.size() == 1) {
         return "Collection name " + invalidCollections.get(0) + " is invalid";
      }

      return duplicateTargetError(selectedUnits().map(ImportNode::toImportSpec)) //
            .orElse("");
   }

   /**
    * Checks the given selected import targets for duplicates.
    *
    * @param stream the import targets to check.
    * @return a message listing the duplicate targets, if any.
    */
   private Optional<String> duplicateTargetError(final Stream<? extends ExportEntry> stream) {
      // Pairs are target database and collection. The second and later occurrences are listed, for
      // example "\tshop.users".
      final HashSet<Pair<String, String>> items = new HashSet<>();
      final StringBuilder errBuilder = new StringBuilder();
      stream.filter(ExportEntry::hasFileName) //
            .filter(dir -> dir.getSelection() == TriState.TRUE).forEach(e -> {
               final Pair<String, String> pair = new Pair<>(e.getExportName(), e.getDecodedName());
               if (items.contains(pair)) {
                  errBuilder.append("\t").append(pair.getFirst()).append(".").append(pair.getSecond()).append("\n");
               } else {
                  items.add(pair);
               }
            });
      if (errBuilder.length() > 0) {
         return Optional.of("Duplicate target(s):\n" + errBuilder.toString());
      } else {
         return Optional.empty();
      }
   }

   protected void buildTreePanel(final Composite parent) {
      createTreeWidget(parent);
   }

   void createTreeWidget(final Composite parent) {
      this.treeView = ImportTreeView.create(parent, this.treeItems);
      this.treeView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      // "&&" shows a literal ampersand instead of a mnemonic. A single "&" is used on Windows with
      // a custom theme.
      this.treeView.setTitle("Available Databases "
            + (Platform.isWindows() && ThemeManager.instance.isCustomTheme() ? "&" : "&&") + " Collections");
      this.treeView.setChangeListener(r -> {
         // Any edit in the tree, check or rename, marks the tab modified.
         this.owner.markModified();
      });
   }

   /**
    * Reloads the tree from the owner's current restore path.
    *
    * @param initialLoad true to restore the selection from the current units.
    */
   public void reloadTree(final boolean initialLoad) {
      // The flag is passed on as triggerReset: true restores the selection from the owner's units,
      // false checks everything.
      this.refreshTree(this.owner.restorePath, initialLoad);
   }
}

/*
 * Maps each IconKey constant to the resource path of an image and passes those paths to ImageCache
 * for loading. The constructor builds the whole map once by calling registerIcons. Every entry but
 * one is built by putting the directory a subclass returns from getBasePath in front of a relative
 * file name. After construction, getImage looks a path up and hands it to ImageCache.loadImage,
 * while getPath returns the bare path string. verifyIcons checks every IconKey constant against
 * the same map and against ImageCache.imageExists, and prints one line for each key that has no
 * path or whose file cannot be found. The map is the only state, and it is complete before any
 * lookup can run.
 */
package t3.utils.gui.icons;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageCache;

/**
 * Subclasses choose only the base directory. The file names, size folders and key-to-file pairs
 * are fixed here unless a subclass overrides registerIcons. Nothing in this class removes entries
 * once the constructor has filled the map.
 */
public abstract class BaseIconRegistry {

	/**
	 * A raw Map from IconKey to String path. The getters cast each value to String, so any other
	 * value type a subclass puts here would make getImage, getPath or verifyIcons throw
	 * ClassCastException for that key. Java runs the field initializer before the constructor
	 * body, so the map already exists when registerIcons starts putting entries. HashMap keeps one
	 * entry per key: a second put for the same key silently replaces the earlier path.
	 */
	protected Map iconPaths = new HashMap();

	/**
	 * Calls the overridable registerIcons, and through it the abstract getBasePath, before any
	 * subclass constructor has run. Any subclass field set in its own initializer or constructor
	 * still holds its default value (null, zero or false) at that moment. getBasePath must
	 * therefore return something that does not depend on such fields, such as a constant or a
	 * literal. An override of registerIcons is bound by the same rule.
	 */
	public BaseIconRegistry() {
		this.registerIcons();
	}

	/**
	 * The result is joined to each relative name by plain string concatenation, with no separator
	 * added, so it has to end with a slash. With a prefix of /res/icons/ the Clone entry becomes
	 * /res/icons/32x32/Clone.png, whereas /res/icons would give /res/icons32x32/Clone.png. It is
	 * called once per entry, not once per registry, so it should return the same value on every
	 * call.
	 */
	protected abstract String getBasePath();

	/**
	 * A subclass may override this to add or replace entries, calling super first so that its own
	 * puts win. An override that skips super leaves all the keys below unregistered, and getImage
	 * then returns null for each of them.
	 */
	protected void registerIcons() {
		// Connection manager icons. The action buttons use the 32x32 folder, while the two tree
		// entries, group and server, come from the non-square 20x16 folder. A subclass with its
		// own base path needs every size folder used in this method under that path.
		iconPaths.put(IconKey.ConnectionManagerClone, getBasePath() + "32x32/Clone.png");
		iconPaths.put(IconKey.ConnectionManagerDelete, getBasePath() + "32x32/Delete.png");
		iconPaths.put(IconKey.ConnectionManagerEdit, getBasePath() + "32x32/Edit.png");
		iconPaths.put(IconKey.ConnectionManagerExportConnection, getBasePath() + "32x32/Export-connection.png");
		iconPaths.put(IconKey.ConnectionManagerExportToUri, getBasePath() + "32x32/Export-to-URI.png");
		iconPaths.put(IconKey.ConnectionManagerImportConnection, getBasePath() + "32x32/Import-connection.png");
		iconPaths.put(IconKey.ConnectionManagerNewConnection, getBasePath() + "32x32/New-connection.png");
		iconPaths.put(IconKey.ConnectionManagerNewGroup, getBasePath() + "32x32/New-group-color.png");
		iconPaths.put(IconKey.ConnectionManagerTreeGroup, getBasePath() + "20x16/Folder-color.png");
		iconPaths.put(IconKey.ConnectionManagerTreeServer, getBasePath() + "20x16/Server-db-connection-color.png");

		// Global toolbar icons, all from the 32x32 folder. Several have a 16x16 twin registered
		// further down under a shorter key, such as GlobalToolBarSQL and SQL. The same symbol is
		// then available at two sizes, and a caller picks the size by picking the key.
		iconPaths.put(IconKey.GlobalToolBarConnect, getBasePath() + "32x32/Connect.png");
		iconPaths.put(IconKey.GlobalToolBarCollection, getBasePath() + "32x32/Collection.png");
		iconPaths.put(IconKey.GlobalToolBarIntelliShell, getBasePath() + "32x32/Intellishell.png");
		iconPaths.put(IconKey.GlobalToolBarSQL, getBasePath() + "32x32/SQL.png");
		iconPaths.put(IconKey.GlobalToolBarAggregation, getBasePath() + "32x32/Aggregate.png");
		iconPaths.put(IconKey.GlobalToolBarMapReduce, getBasePath() + "32x32/Map-reduce.png");
		iconPaths.put(IconKey.GlobalToolBarImport, getBasePath() + "32x32/Import.png");
		iconPaths.put(IconKey.GlobalToolBarExport, getBasePath() + "32x32/Export.png");
		iconPaths.put(IconKey.GlobalToolbarReschema, getBasePath() + "32x32/Reschema.png");
		iconPaths.put(IconKey.GlobalToolBarSQLMigration, getBasePath() + "32x32/SQL-Migration.png");
		iconPaths.put(IconKey.GlobalToolBarUsers, getBasePath() + "32x32/Users.png");
		iconPaths.put(IconKey.GlobalToolBarRoles, getBasePath() + "32x32/Roles.png");
		iconPaths.put(IconKey.GlobalToolBarSchema, getBasePath() + "32x32/Schema.png");
		iconPaths.put(IconKey.GlobalToolBarDCS, getBasePath() + "32x32/Compare.png");
		iconPaths.put(IconKey.GlobalToolBarTasks, getBasePath() + "32x32/Tasks.png");
		iconPaths.put(IconKey.GlobalToolBarFeedback, getBasePath() + "32x32/Feedback.png");
		iconPaths.put(IconKey.GlobalToolBarServer3T, getBasePath() + "32x32/Server-3T.png");
		iconPaths.put(IconKey.GlobalToolBarDataMasking, getBasePath() + "32x32/Data-masking.png");

		// Open connections tree icons come from the 14x14 folder. Many share a file name with a
		// 16x16 entry below but sit in a different size folder, so the two keys yield different
		// images. For example, Collection-color.png backs both OpenConnectionsTreeCollection here
		// and Collection further down.
		iconPaths.put(IconKey.OpenConnectionsTreeCollection, getBasePath() + "14x14/Collection-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeConnection, getBasePath() + "14x14/Server-db-connection-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeDatabase, getBasePath() + "14x14/Database-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeFolder, getBasePath() + "14x14/Folder-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeGridFsBucket, getBasePath() + "14x14/GridFS-Bucket-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeIndex, getBasePath() + "14x14/Index-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeRoles, getBasePath() + "14x14/Roles-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeUsers, getBasePath() + "14x14/Users-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeView, getBasePath() + "14x14/Views-color.png");

		// Large task and status icons at 32x32. The task keys mirror the 16x16 Tasks entries
		// below, but the file names differ in places. LargeTasksAdd uses Tasks-new.png while
		// TasksAdd uses Tasks-add-new-color.png, and LargeTasksUnschedule uses
		// Tasks-unschedule.png while TasksUnschedule uses Tasks-schedule-remove-color.png.
		// Renaming a file therefore means checking each size on its own.
		iconPaths.put(IconKey.LargeTasksAdd, getBasePath() + "32x32/Tasks-new.png");
		iconPaths.put(IconKey.LargeTasksClone, getBasePath() + "32x32/Tasks-clone.png");
		iconPaths.put(IconKey.LargeTasksEdit, getBasePath() + "32x32/Tasks-edit.png");
		iconPaths.put(IconKey.LargeTasksRemove, getBasePath() + "32x32/Tasks-remove.png");
		iconPaths.put(IconKey.LargeTasksRun, getBasePath() + "32x32/Tasks-run.png");
		iconPaths.put(IconKey.LargeTasksSchedule, getBasePath() + "32x32/Tasks-schedule.png");
		iconPaths.put(IconKey.LargeTasksUnschedule, getBasePath() + "32x32/Tasks-unschedule.png");
		iconPaths.put(IconKey.LargeCross, getBasePath() + "32x32/Cross.png");
		iconPaths.put(IconKey.LargeExclamation, getBasePath() + "32x32/Exclamation.png");
		iconPaths.put(IconKey.LargeTickGreen, getBasePath() + "32x32/Tick-green.png");

		// General 16x16 icons, mostly in alphabetical order of key. Several keys point at the same
		// file, for example Bookmark and Favorite, Count and DocumentsCount, or RemoveMultiple and
		// ShowRemoveDialog. Changing one of those paths changes only that key, so related keys
		// have to be edited together if they should keep showing the same image.
		iconPaths.put(IconKey.Add, getBasePath() + "16x16/Add-color.png");
		iconPaths.put(IconKey.AddBlue, getBasePath() + "16x16/Add-blue.png");
		iconPaths.put(IconKey.AddChildMapping, getBasePath() + "16x16/Add-child-mapping-color.png");
		iconPaths.put(IconKey.AddSiblingMapping, getBasePath() + "16x16/Add-sibling-mapping-color.png");
		iconPaths.put(IconKey.Aggregation, getBasePath() + "16x16/Open-in-aggregation-editor-color.png");
		iconPaths.put(IconKey.ArrayAdd, getBasePath() + "16x16/Array-add-color.png");
		iconPaths.put(IconKey.ArrayRemove, getBasePath() + "16x16/Array-remove-color.png");
		// Auto-completion attribute keys differ only by a trailing letter. Each one loads the file
		// carrying the same letter in lower case, so AutoCompletionAttributeK loads
		// Script-attribute-k-color.png. Nothing derives one from the other, so a key and its file
		// must be changed together.
		iconPaths.put(IconKey.AutoCompletionAttributeA, getBasePath() + "16x16/Script-attribute-a-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeC, getBasePath() + "16x16/Script-attribute-c-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeE, getBasePath() + "16x16/Script-attribute-e-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeF, getBasePath() + "16x16/Script-attribute-f-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeI, getBasePath() + "16x16/Script-attribute-i-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeK, getBasePath() + "16x16/Script-attribute-k-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeL, getBasePath() + "16x16/Script-attribute-l-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeM, getBasePath() + "16x16/Script-attribute-m-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeO, getBasePath() + "16x16/Script-attribute-o-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeP, getBasePath() + "16x16/Script-attribute-p-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeT, getBasePath() + "16x16/Script-attribute-t-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeV, getBasePath() + "16x16/Script-attribute-v-color.png");
		iconPaths.put(IconKey.AutoCompletionFunction, getBasePath() + "16x16/Function-color.png");
		iconPaths.put(IconKey.AutoCompletionGhost, getBasePath() + "16x16/Ghost-color.png");
		iconPaths.put(IconKey.AutoCompletionNew, getBasePath() + "16x16/New-color.png");
		iconPaths.put(IconKey.AutoCompletionScriptBlock, getBasePath() + "16x16/Script-block-color.png");
		iconPaths.put(IconKey.AutoCompletionScriptGlobe, getBasePath() + "16x16/Script-globe-color.png");
		iconPaths.put(IconKey.AutoCompletionScriptImport, getBasePath() + "16x16/Script-import-color.png");
		iconPaths.put(IconKey.AutoCompletionShellHelper, getBasePath() + "16x16/Shell-helper-color.png");
		iconPaths.put(IconKey.AutoCompletionWarning, getBasePath() + "16x16/Script-exclamation-color.png");
		// Background status icons come from the 12x12 folder. Each state has a plain variant and
		// an on-error or on-ok variant under its own key. A caller switches images by switching
		// keys; the path itself never changes at runtime.
		iconPaths.put(IconKey.BackgroundError, getBasePath() + "12x12/Error-color.png");
		iconPaths.put(IconKey.BackgroundErrorOnOK, getBasePath() + "12x12/Error-on-ok-color.png");
		iconPaths.put(IconKey.BackgroundHourglass, getBasePath() + "12x12/Hourglass-color.png");
		iconPaths.put(IconKey.BackgroundHourglassOnError, getBasePath() + "12x12/Hourglass-on-error-color.png");
		iconPaths.put(IconKey.BackgroundRunning, getBasePath() + "12x12/Running-color.png");
		iconPaths.put(IconKey.BackgroundRunningOnError, getBasePath() + "12x12/Running-on-error-color.png");
		// The only entry whose path ignores getBasePath. It is a fixed absolute resource path, so
		// every subclass gets the same blank image whatever base directory it returns.
		iconPaths.put(IconKey.Blank, "/t3/utils/blank-16x16.png");
		iconPaths.put(IconKey.Bookmark, getBasePath() + "16x16/Favourite-color.png");
		iconPaths.put(IconKey.Bookmarked, getBasePath() + "16x16/Favourite-selected-color.png");
		iconPaths.put(IconKey.Bottom, getBasePath() + "16x16/Bottom.png");
		// This file sits directly in the base directory with no size folder. A base directory laid
		// out only by size folders must still hold this file at its top level.
		iconPaths.put(IconKey.BreadcrumbSeparator, getBasePath() + "Breadcrumb-separator.png");
		iconPaths.put(IconKey.Broom, getBasePath() + "16x16/Broom-color.png");
		iconPaths.put(IconKey.Cancel, getBasePath() + "16x16/Cancel-color.png");
		iconPaths.put(IconKey.ChangeSource, getBasePath() + "16x16/Change-source-color.png");
		iconPaths.put(IconKey.ChangeSourceAlt, getBasePath() + "16x16/Change-source-alt-color.png");
		iconPaths.put(IconKey.ChangeType, getBasePath() + "16x16/Change-type-color.png");
		iconPaths.put(IconKey.Clear, getBasePath() + "16x16/Cleanup-color.png");
		iconPaths.put(IconKey.ClearTabs, getBasePath() + "16x16/Delete-tabs-color.png");
		iconPaths.put(IconKey.ClosePanel, getBasePath() + "16x16/Close-panel-color.png");
		iconPaths.put(IconKey.CogWheel, getBasePath() + "16x16/View-options-dropdown.png");
		iconPaths.put(IconKey.Code, getBasePath() + "16x16/Code-color.png");
		iconPaths.put(IconKey.CollapseLeft, getBasePath() + "16x16/Collapse-left-arrow-color.png");
		iconPaths.put(IconKey.CollapseUp, getBasePath() + "16x16/Collapse-arrow-color.png");
		iconPaths.put(IconKey.Collection, getBasePath() + "16x16/Collection-color.png");
		iconPaths.put(IconKey.CollectionAdd, getBasePath() + "16x16/Add-collection-color.png");
		iconPaths.put(IconKey.CollectionRemove, getBasePath() + "16x16/Remove-collection-color.png");
		iconPaths.put(IconKey.CollectionRename, getBasePath() + "16x16/Rename-collection-color.png");
		iconPaths.put(IconKey.ColorPicker, getBasePath() + "16x16/Choose-colors.png");
		iconPaths.put(IconKey.ColumnAdd, getBasePath() + "16x16/Column-add-color.png");
		iconPaths.put(IconKey.ColumnHide, getBasePath() + "16x16/Hide-column-color.png");
		iconPaths.put(IconKey.ColumnShow, getBasePath() + "16x16/Show-column-color.png");
		iconPaths.put(IconKey.Connect, getBasePath() + "16x16/Connect-color.png");
		iconPaths.put(IconKey.Copy, getBasePath() + "16x16/Copy-color.png");
		iconPaths.put(IconKey.Count, getBasePath() + "16x16/Count-color.png");
		// Current-operation document attribute keys follow the same letter rule as the
		// auto-completion ones, so CurrOpDocumentAttributeQ loads Document-attribute-q-color.png.
		iconPaths.put(IconKey.CurrOpDocumentAttributeG, getBasePath() + "16x16/Document-attribute-g-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeI, getBasePath() + "16x16/Document-attribute-i-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeK, getBasePath() + "16x16/Document-attribute-k-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeN, getBasePath() + "16x16/Document-attribute-n-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeQ, getBasePath() + "16x16/Document-attribute-q-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeR, getBasePath() + "16x16/Document-attribute-r-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeU, getBasePath() + "16x16/Document-attribute-u-color.png");
		iconPaths.put(IconKey.Cut, getBasePath() + "16x16/Cut-color.png");
		iconPaths.put(IconKey.Database, getBasePath() + "16x16/Database-color.png");
		iconPaths.put(IconKey.DatabaseAdd, getBasePath() + "16x16/Add-database-color.png");
		iconPaths.put(IconKey.DatabaseRemove, getBasePath() + "16x16/Remove-database-color.png");
		iconPaths.put(IconKey.DataMasking, getBasePath() + "16x16/Data-masking-color.png");
		iconPaths.put(IconKey.DCS, getBasePath() + "16x16/compare-color.png");
		iconPaths.put(IconKey.Delete, getBasePath() + "16x16/Delete-color.png");
		iconPaths.put(IconKey.DeselectAll, getBasePath() + "16x16/Deselect-all-color.png");
		iconPaths.put(IconKey.Disabled, getBasePath() + "16x16/Disabled.png");
		iconPaths.put(IconKey.Disconnect, getBasePath() + "16x16/Disconnect-color.png");
		iconPaths.put(IconKey.DisconnectAll, getBasePath() + "16x16/Disconnect-all-color.png");
		iconPaths.put(IconKey.DisconnectOthers, getBasePath() + "16x16/Disconnect-others-color.png");
		iconPaths.put(IconKey.Document, getBasePath() + "16x16/Document-color.png");
		iconPaths.put(IconKey.DocumentAdd, getBasePath() + "16x16/Add-collection-color.png");
		iconPaths.put(IconKey.DocumentEdit, getBasePath() + "16x16/Edit-document-color.png");
		iconPaths.put(IconKey.DocumentView, getBasePath() + "16x16/View-document-color.png");
		iconPaths.put(IconKey.Documents, getBasePath() + "16x16/Documents-color.png");
		iconPaths.put(IconKey.DocumentsCount, getBasePath() + "16x16/Count-color.png");
		iconPaths.put(IconKey.DragAndDropBlue, getBasePath() + "16x16/Drag-and-drop-blue.png");
		iconPaths.put(IconKey.DragRule, getBasePath() + "16x16/Field-color.png");
		iconPaths.put(IconKey.Duplicate, getBasePath() + "16x16/Duplicate-color.png");
		iconPaths.put(IconKey.Edit, getBasePath() + "16x16/Edit-color.png");
		iconPaths.put(IconKey.Enabled, getBasePath() + "16x16/Enabled.png");
		// Error points at the same file as Cancel, so both keys produce the same image.
		iconPaths.put(IconKey.Error, getBasePath() + "16x16/Cancel-color.png");
		// ErrorSmall, like WandSmall further down, comes from the 8x8 folder.
		iconPaths.put(IconKey.ErrorSmall, getBasePath() + "8x8/Error-color.png");
		iconPaths.put(IconKey.ExcludeMapping, getBasePath() + "16x16/Exclude-mapping-color.png");
		iconPaths.put(IconKey.ExecutionTime, getBasePath() + "16x16/Execution-time-color.png");
		iconPaths.put(IconKey.ExpandDown, getBasePath() + "16x16/Expand-arrow-color.png");
		iconPaths.put(IconKey.ExpandRight, getBasePath() + "16x16/Expand-right-arrow-color.png");
		iconPaths.put(IconKey.Explain, getBasePath() + "16x16/Explain-color.png");
		iconPaths.put(IconKey.ExplainAtCursor, getBasePath() + "16x16/Explain-from-current-cursor-color.png");
		iconPaths.put(IconKey.ExplainFull, getBasePath() + "16x16/Full-explain-color.png");
		iconPaths.put(IconKey.ExplainSelection, getBasePath() + "16x16/Explain-from-current-selection-color.png");
		iconPaths.put(IconKey.Extract, getBasePath() + "16x16/Extract-color.png");
		iconPaths.put(IconKey.Favorite, getBasePath() + "16x16/Favourite-color.png");
		iconPaths.put(IconKey.FavoriteSelected, getBasePath() + "16x16/Favourite-selected-color.png");
		iconPaths.put(IconKey.Field, getBasePath() + "16x16/Field-color.png");
		iconPaths.put(IconKey.FieldAdd, getBasePath() + "16x16/Add-field-color.png");
		iconPaths.put(IconKey.FieldEdit, getBasePath() + "16x16/Edit-field-color.png");
		iconPaths.put(IconKey.FieldRemove, getBasePath() + "16x16/Remove-field-color.png");
		iconPaths.put(IconKey.File, getBasePath() + "16x16/File-color.png");
		iconPaths.put(IconKey.FilePicker, getBasePath() + "16x16/File-picker-color.png");
		iconPaths.put(IconKey.FirstPage, getBasePath() + "16x16/Back-to-start-color.png");
		iconPaths.put(IconKey.Flatten, getBasePath() + "16x16/Flatten.png");
		iconPaths.put(IconKey.GenerateDocumentation, getBasePath() + "16x16/Generate-documentation-color.png");
		iconPaths.put(IconKey.HidePassword, getBasePath() + "16x16/Hide-eye-color.png");
		iconPaths.put(IconKey.Help, getBasePath() + "16x16/Help-color.png");
		iconPaths.put(IconKey.HideEmbedded, getBasePath() + "16x16/Hide-embedded-fields-color-v2.png");
		iconPaths.put(IconKey.History, getBasePath() + "16x16/Query-history-color.png");
		iconPaths.put(IconKey.IncludeMapping, getBasePath() + "16x16/Include-mapping-color.png");
		iconPaths.put(IconKey.Index, getBasePath() + "16x16/Index-color.png");
		iconPaths.put(IconKey.Info, getBasePath() + "16x16/Info-color.png");
		iconPaths.put(IconKey.InTableSearch, getBasePath() + "16x16/In-table-search-color.png");
		iconPaths.put(IconKey.IntelliShell, getBasePath() + "16x16/IntelliShell-color.png");
		iconPaths.put(IconKey.Key, getBasePath() + "16x16/Key-color.png");
		iconPaths.put(IconKey.KeyDelete, getBasePath() + "16x16/Key-delete-color.png");
		iconPaths.put(IconKey.LastPage, getBasePath() + "16x16/Advance-to-end-color.png");
		// Layered shares Duplicate-color.png with Duplicate, so both keys produce the same image.
		iconPaths.put(IconKey.Layered, getBasePath() + "16x16/Duplicate-color.png");
		iconPaths.put(IconKey.Lightning, getBasePath() + "16x16/Lightning-color.png");
		iconPaths.put(IconKey.Link, getBasePath() + "16x16/Link-color.png");
		iconPaths.put(IconKey.LinkBlue, getBasePath() + "16x16/Link-blue.png");
		iconPaths.put(IconKey.LinkBreak, getBasePath() + "16x16/Link-break-color.png");
		iconPaths.put(IconKey.LockLocked, getBasePath() + "16x16/Lock-color.png");
		iconPaths.put(IconKey.LockUnlocked, getBasePath() + "16x16/Lock-unlocked-color.png");
		iconPaths.put(IconKey.MainDataSet, getBasePath() + "16x16/main-dataset-color.png");
		iconPaths.put(IconKey.MapArrayToRows, getBasePath() + "16x16/Map-array-to-rows-color.png");
		iconPaths.put(IconKey.MapObjectFields, getBasePath() + "16x16/Map-object-fields-color.png");
		iconPaths.put(IconKey.MapSchema, getBasePath() + "16x16/Map-schema-color.png");
		iconPaths.put(IconKey.Move, getBasePath() + "16x16/Move.png");
		iconPaths.put(IconKey.MoveDown, getBasePath() + "16x16/Move-down-color.png");
		iconPaths.put(IconKey.MoveUp, getBasePath() + "16x16/Move-up-color.png");
		iconPaths.put(IconKey.MultiLineEditor, getBasePath() + "16x16/Multiline-editor-color.png");
		iconPaths.put(IconKey.NextPage, getBasePath() + "16x16/Next-color.png");
		iconPaths.put(IconKey.ObjectAdd, getBasePath() + "16x16/Object-add-color.png");
		iconPaths.put(IconKey.ObjectRemove, getBasePath() + "16x16/Object-remove-color.png");
		iconPaths.put(IconKey.OneToMany, getBasePath() + "16x16/One-to-many-color.png");
		iconPaths.put(IconKey.OneToOne, getBasePath() + "16x16/One-to-one-color.png");
		iconPaths.put(IconKey.OneToOneAdd, getBasePath() + "16x16/One-to-one-add-color.png");
		iconPaths.put(IconKey.Open, getBasePath() + "16x16/Open-color.png");
		iconPaths.put(IconKey.Paste, getBasePath() + "16x16/Paste-color.png");
		iconPaths.put(IconKey.Pin, getBasePath() + "16x16/Pin-color.png");
		iconPaths.put(IconKey.PrevPage, getBasePath() + "16x16/Back-color.png");
		iconPaths.put(IconKey.Privilege, getBasePath() + "16x16/Privilege-color.png");
		iconPaths.put(IconKey.RawShellMode, getBasePath() + "16x16/Raw-shell-color.png");
		iconPaths.put(IconKey.Redo, getBasePath() + "16x16/Redo.png");
		iconPaths.put(IconKey.Refresh, getBasePath() + "16x16/Refresh-color.png");
		iconPaths.put(IconKey.RelationshipTypeEmbed, getBasePath() + "16x16/Relationship-type-embed-color.png");
		iconPaths.put(IconKey.Remove, getBasePath() + "16x16/Remove-color.png");
		iconPaths.put(IconKey.RemoveMultiple, getBasePath() + "16x16/Show-remove-dialog-color.png");
		iconPaths.put(IconKey.Replace, getBasePath() + "16x16/Replace-color.png");
		iconPaths.put(IconKey.ReplaceColored, getBasePath() + "16x16/Change-source-alt-blue.png");
		iconPaths.put(IconKey.ReplicaSet, getBasePath() + "16x16/Replica-set-color.png");
		iconPaths.put(IconKey.Reschema, getBasePath() + "16x16/Reschema-color.png");
		iconPaths.put(IconKey.RetainTabs, getBasePath() + "16x16/Show-tabs-color.png");

		// The alphabetical run continues here. Role and User use the plural Roles and Users files,
		// the same names the OpenConnectionsTree entries use but taken from the 16x16 folder.
		// UserColor is the key that loads the singular User-color.png.
		iconPaths.put(IconKey.Role, getBasePath() + "16x16/Roles-color.png");
		iconPaths.put(IconKey.RoleCustom, getBasePath() + "16x16/Roles-green.png");
		iconPaths.put(IconKey.Run, getBasePath() + "16x16/Run-color.png");
		iconPaths.put(IconKey.RunAtCursor, getBasePath() + "16x16/Run-from-current-cursor-color.png");
		iconPaths.put(IconKey.RunSelection, getBasePath() + "16x16/Run-from-current-selection-color.png");
		iconPaths.put(IconKey.Save, getBasePath() + "16x16/Save-color.png");
		iconPaths.put(IconKey.SaveAs, getBasePath() + "16x16/Save-as-color.png");
		iconPaths.put(IconKey.SchemaExplorer, getBasePath() + "16x16/Schema-explorer-color.png");
		iconPaths.put(IconKey.Script, getBasePath() + "16x16/Script-color.png");
		iconPaths.put(IconKey.Search, getBasePath() + "16x16/Search-color.png");
		iconPaths.put(IconKey.SelectAll, getBasePath() + "16x16/Select-all-color.png");
		iconPaths.put(IconKey.Server, getBasePath() + "16x16/Server-db-connection-color.png");
		iconPaths.put(IconKey.Server3T, getBasePath() + "16x16/Server-3t-color.png");
		iconPaths.put(IconKey.ServerPrimary, getBasePath() + "16x16/Server-primary-color.png");
		iconPaths.put(IconKey.ServerSecondary, getBasePath() + "16x16/Server-secondary-color.png");
		iconPaths.put(IconKey.Session, getBasePath() + "16x16/Session-color.png");
		iconPaths.put(IconKey.SetDefault, getBasePath() + "16x16/Set-default-query-color.png");
		iconPaths.put(IconKey.ShowEmbedded, getBasePath() + "16x16/Show-embedded-fields-color-v2.png");
		iconPaths.put(IconKey.ShowInput, getBasePath() + "16x16/Show-input-color.png");
		iconPaths.put(IconKey.ShowOutput, getBasePath() + "16x16/Show-output-color.png");
		iconPaths.put(IconKey.ShowPassword, getBasePath() + "16x16/View-eye-color.png");
		iconPaths.put(IconKey.ShowRemoveDialog, getBasePath() + "16x16/Show-remove-dialog-color.png");
		iconPaths.put(IconKey.ShowUpdateDialog, getBasePath() + "16x16/Show-update-dialog-color.png");
		iconPaths.put(IconKey.SliderDot, getBasePath() + "16x16/Slider-dot.png");
		iconPaths.put(IconKey.SliderDotEnabled, getBasePath() + "16x16/Slider-dot-enabled.png");
		iconPaths.put(IconKey.SortAscending, getBasePath() + "16x16/Sort-ascending-color.png");
		iconPaths.put(IconKey.SortDescending, getBasePath() + "16x16/Sort-descending-color.png");
		iconPaths.put(IconKey.SplitHorizontally, getBasePath() + "16x16/Split-horizontally-color.png");
		iconPaths.put(IconKey.SplitVertically, getBasePath() + "16x16/Split-vertically-color.png");
		iconPaths.put(IconKey.SQL, getBasePath() + "16x16/SQL-color.png");
		iconPaths.put(IconKey.SQLMigration, getBasePath() + "16x16/migrations-color.png");
		iconPaths.put(IconKey.Success, getBasePath() + "16x16/Success-color.png");
		iconPaths.put(IconKey.Table, getBasePath() + "16x16/Table-color.png");
		iconPaths.put(IconKey.TableCell, getBasePath() + "16x16/Table-element-color.png");
		iconPaths.put(IconKey.TableColumn, getBasePath() + "16x16/Column-color.png");
		iconPaths.put(IconKey.TableLinkOnChild, getBasePath() + "16x16/Table-link-on-child-color.png");
		iconPaths.put(IconKey.TableLinkOnParent, getBasePath() + "16x16/Table-link-on-parent-color.png");
		iconPaths.put(IconKey.TableNotLinked, getBasePath() + "16x16/Table-not-linked-color.png");
		iconPaths.put(IconKey.Tasks, getBasePath() + "16x16/Tasks-color.png");
		iconPaths.put(IconKey.TasksAdd, getBasePath() + "16x16/Tasks-add-new-color.png");
		iconPaths.put(IconKey.TasksEdit, getBasePath() + "16x16/Tasks-edit-color.png");
		iconPaths.put(IconKey.TasksRemove, getBasePath() + "16x16/Tasks-remove-color.png");
		iconPaths.put(IconKey.TasksRun, getBasePath() + "16x16/Tasks-run-color.png");
		iconPaths.put(IconKey.TasksRunOnServer3T, getBasePath() + "16x16/Run-on-server-3t-color.png");
		iconPaths.put(IconKey.TasksSchedule, getBasePath() + "16x16/Tasks-schedule-color.png");
		iconPaths.put(IconKey.TasksUnschedule, getBasePath() + "16x16/Tasks-schedule-remove-color.png");
		iconPaths.put(IconKey.TasksConfigureServer3T, getBasePath() + "16x16/Run-tasks-on-server-3t-color.png");
		iconPaths.put(IconKey.TextFormat, getBasePath() + "16x16/Text-prose-color.png");
		iconPaths.put(IconKey.TextIndent, getBasePath() + "16x16/Text-indent-color.png");
		iconPaths.put(IconKey.TextIndentRemove, getBasePath() + "16x16/Text-indent-remove-color.png");
		iconPaths.put(IconKey.Tick, getBasePath() + "16x16/Tick-color.png");
		iconPaths.put(IconKey.Top, getBasePath() + "16x16/Top.png");
		iconPaths.put(IconKey.Undo, getBasePath() + "16x16/Undo.png");
		iconPaths.put(IconKey.Unwind, getBasePath() + "16x16/Unwind-color.png");
		iconPaths.put(IconKey.UpdateMultiple, getBasePath() + "16x16/Show-update-dialog-color.png");
		iconPaths.put(IconKey.User, getBasePath() + "16x16/Users-color.png");
		iconPaths.put(IconKey.UserColor, getBasePath() + "16x16/User-color.png");
		// UserAuth is the one 20x16 entry outside the connection manager group.
		iconPaths.put(IconKey.UserAuth, getBasePath() + "20x16/Connection-auth-color.png");
		iconPaths.put(IconKey.ViewAdd, getBasePath() + "16x16/Views-add-color.png");
		iconPaths.put(IconKey.ViewEdit, getBasePath() + "16x16/Views-edit-color.png");
		iconPaths.put(IconKey.VisualQueryBuilder, getBasePath() + "16x16/Visual-query-builder-color.png");
		iconPaths.put(IconKey.Wand, getBasePath() + "16x16/Wand-color.png");
		iconPaths.put(IconKey.WandSmall, getBasePath() + "8x8/Wand-color.png");
		iconPaths.put(IconKey.Warning, getBasePath() + "16x16/Warning-color.png");
		// KeyBullet, TabClose, TabCloseHover and SchemaExplorerChartImprecise come after Warning,
		// outside the alphabetical order. Scan the whole method before adding a key that may
		// already be present, because a second put would replace the earlier path.
		iconPaths.put(IconKey.KeyBullet, getBasePath() + "16x16/Key-bullet-color.png");
		// Tab close icons come from the 15x15 folder. The hover image is a separate key: the
		// registry keeps no hover state and returns whichever path is asked for.
		iconPaths.put(IconKey.TabClose, getBasePath() + "15x15/Close.png");
		iconPaths.put(IconKey.TabCloseHover, getBasePath() + "15x15/Close-hover.png");
		// The only 32x32 entry outside the groups at the top of this method.
		iconPaths.put(IconKey.SchemaExplorerChartImprecise, getBasePath() + "32x32/Warning-chart-color.png");
	}

	/**
	 * Passes true as the load flag to the two-argument form, which decides how the result is
	 * obtained and when it is null.
	 */
	public Image getImage(IconKey iconKey) {
		return this.getImage(iconKey, true);
	}

	/**
	 * Returns null when the icon has no registered path, including a null key, because HashMap
	 * accepts null lookups. Otherwise the path and the load flag are passed to
	 * ImageCache.loadImage, and what it returns is passed back unchanged.
	 */
	public Image getImage(IconKey iconKey, boolean load) {
		// The cast holds as long as only String values are stored in the map.
		String path = (String) iconPaths.get(iconKey);
		// Checked here so that an unregistered key never reaches loadImage as a null path.
		if (path == null) {
			return null;
		}
		// What loadImage does with the flag is decided inside ImageCache. This method neither
		// disposes of nor keeps the returned Image.
		return ImageCache.loadImage(path, load);
	}

	/**
	 * Returns the stored path, base prefix included, or null for an unregistered or null key. It
	 * does not consult ImageCache, so it gives no sign of whether the file exists; verifyIcons is
	 * the only method here that checks that.
	 */
	public String getPath(IconKey iconKey) {
		return (String) iconPaths.get(iconKey);
	}

	// Reports every icon that has no registered path or whose image resource is missing.
	public void verifyIcons() {
		// Iterates the enum constants in declaration order, so the printed report follows the
		// order of IconKey, not the order of registerIcons. A key that registerIcons never puts
		// shows up here, while getImage just returns null for it.
		for (IconKey iconKey : IconKey.values()) {
			String path = (String) iconPaths.get(iconKey);
			// Unregistered keys are reported without calling ImageCache, so imageExists only ever
			// receives a non-null path.
			if (path == null) {
				System.out.println(iconKey.toString() + " not registered");
			} else if (!ImageCache.imageExists(path)) {
				System.out.println(iconKey.toString() + " not found (" + path + ")");
			}
		}
	}

}

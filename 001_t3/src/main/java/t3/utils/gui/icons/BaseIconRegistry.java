package t3.utils.gui.icons;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageResources;

/**
 * Maps each Icon constant to a resource path under a base directory chosen by the subclass. The
 * map is filled once, during construction, and is not synchronized.
 */
public abstract class BaseIconRegistry {

	/**
	 * Raw map keyed by Icon with String values; every read casts the value back to String, so only
	 * String paths may be stored here.
	 */
	protected Map iconPaths = new HashMap();

	/**
	 * Builds the whole icon-to-path table once per instance; lookups afterwards only read the map.
	 */
	public BaseIconRegistry() {
		// Calls an overridable method from the constructor, so a subclass override of
		// registerIcons or getBasePath runs before the subclass's own field initializers;
		// getBasePath must not depend on subclass instance fields, or the paths are built from
		// their default values.
		this.registerIcons();
	}

	/**
	 * Prefix joined directly to each relative path such as "32x32/Clone.png" with no separator
	 * added, so the returned value must end with the directory separator. For example, a base of
	 * "/icons/" yields "/icons/32x32/Clone.png".
	 */
	protected abstract String getBasePath();

	/**
	 * Subclasses may override this to add or replace entries after calling super; a later put for
	 * the same Icon replaces the earlier path. Several icons share one file (for example Favorite
	 * and Bookmark), which is allowed because only keys must be unique. The folder name in each
	 * path gives the pixel size the image is drawn at.
	 */
	protected void registerIcons() {
		iconPaths.put(Icon.ConnectionManagerClone, getBasePath() + "32x32/Clone.png");
		iconPaths.put(Icon.ConnectionManagerDelete, getBasePath() + "32x32/Delete.png");
		iconPaths.put(Icon.ConnectionManagerEdit, getBasePath() + "32x32/Edit.png");
		iconPaths.put(Icon.ConnectionManagerExportConnection, getBasePath() + "32x32/Export-connection.png");
		iconPaths.put(Icon.ConnectionManagerExportToUri, getBasePath() + "32x32/Export-to-URI.png");
		iconPaths.put(Icon.ConnectionManagerImportConnection, getBasePath() + "32x32/Import-connection.png");
		iconPaths.put(Icon.ConnectionManagerNewConnection, getBasePath() + "32x32/New-connection.png");
		iconPaths.put(Icon.ConnectionManagerNewGroup, getBasePath() + "32x32/New-group-color.png");
		// Tree rows use a 20x16 image, not the 16x16 set used by most other entries.
		iconPaths.put(Icon.ConnectionManagerTreeGroup, getBasePath() + "20x16/Folder-color.png");
		iconPaths.put(Icon.ConnectionManagerTreeServer, getBasePath() + "20x16/Server-db-connection-color.png");

		iconPaths.put(Icon.GlobalToolBarConnect, getBasePath() + "32x32/Connect.png");
		iconPaths.put(Icon.GlobalToolBarCollection, getBasePath() + "32x32/Collection.png");
		iconPaths.put(Icon.GlobalToolBarIntelliShell, getBasePath() + "32x32/Intellishell.png");
		iconPaths.put(Icon.GlobalToolBarSQL, getBasePath() + "32x32/SQL.png");
		iconPaths.put(Icon.GlobalToolBarAggregation, getBasePath() + "32x32/Aggregate.png");
		iconPaths.put(Icon.GlobalToolBarMapReduce, getBasePath() + "32x32/Map-reduce.png");
		iconPaths.put(Icon.GlobalToolBarImport, getBasePath() + "32x32/Import.png");
		iconPaths.put(Icon.GlobalToolBarExport, getBasePath() + "32x32/Export.png");
		iconPaths.put(Icon.GlobalToolbarReschema, getBasePath() + "32x32/Reschema.png");
		iconPaths.put(Icon.GlobalToolBarSQLMigration, getBasePath() + "32x32/SQL-Migration.png");
		iconPaths.put(Icon.GlobalToolBarUsers, getBasePath() + "32x32/Users.png");
		iconPaths.put(Icon.GlobalToolBarRoles, getBasePath() + "32x32/Roles.png");
		iconPaths.put(Icon.GlobalToolBarSchema, getBasePath() + "32x32/Schema.png");
		iconPaths.put(Icon.GlobalToolBarDCS, getBasePath() + "32x32/Compare.png");
		iconPaths.put(Icon.GlobalToolBarTasks, getBasePath() + "32x32/Tasks.png");
		iconPaths.put(Icon.GlobalToolBarFeedback, getBasePath() + "32x32/Feedback.png");
		iconPaths.put(Icon.GlobalToolBarServer3T, getBasePath() + "32x32/Server-3T.png");
		iconPaths.put(Icon.GlobalToolBarDataMasking, getBasePath() + "32x32/Data-masking.png");

		// Open-connections tree entries use the 14x14 set, a different size from the general 16x16
		// icons.
		iconPaths.put(Icon.OpenConnectionsTreeCollection, getBasePath() + "14x14/Collection-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeConnection, getBasePath() + "14x14/Server-db-connection-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeDatabase, getBasePath() + "14x14/Database-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeFolder, getBasePath() + "14x14/Folder-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeGridFsBucket, getBasePath() + "14x14/GridFS-Bucket-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeIndex, getBasePath() + "14x14/Index-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeRoles, getBasePath() + "14x14/Roles-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeUsers, getBasePath() + "14x14/Users-color.png");
		iconPaths.put(Icon.OpenConnectionsTreeView, getBasePath() + "14x14/Views-color.png");

		iconPaths.put(Icon.LargeTasksAdd, getBasePath() + "32x32/Tasks-new.png");
		iconPaths.put(Icon.LargeTasksClone, getBasePath() + "32x32/Tasks-clone.png");
		iconPaths.put(Icon.LargeTasksEdit, getBasePath() + "32x32/Tasks-edit.png");
		iconPaths.put(Icon.LargeTasksRemove, getBasePath() + "32x32/Tasks-remove.png");
		iconPaths.put(Icon.LargeTasksRun, getBasePath() + "32x32/Tasks-run.png");
		iconPaths.put(Icon.LargeTasksSchedule, getBasePath() + "32x32/Tasks-schedule.png");
		iconPaths.put(Icon.LargeTasksUnschedule, getBasePath() + "32x32/Tasks-unschedule.png");
		iconPaths.put(Icon.LargeCross, getBasePath() + "32x32/Cross.png");
		iconPaths.put(Icon.LargeExclamation, getBasePath() + "32x32/Exclamation.png");
		iconPaths.put(Icon.LargeTickGreen, getBasePath() + "32x32/Tick-green.png");

		iconPaths.put(Icon.Add, getBasePath() + "16x16/Add-color.png");
		iconPaths.put(Icon.AddBlue, getBasePath() + "16x16/Add-blue.png");
		iconPaths.put(Icon.AddChildMapping, getBasePath() + "16x16/Add-child-mapping-color.png");
		iconPaths.put(Icon.AddSiblingMapping, getBasePath() + "16x16/Add-sibling-mapping-color.png");
		iconPaths.put(Icon.Aggregation, getBasePath() + "16x16/Open-in-aggregation-editor-color.png");
		iconPaths.put(Icon.ArrayAdd, getBasePath() + "16x16/Array-add-color.png");
		iconPaths.put(Icon.ArrayRemove, getBasePath() + "16x16/Array-remove-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeA, getBasePath() + "16x16/Script-attribute-a-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeC, getBasePath() + "16x16/Script-attribute-c-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeE, getBasePath() + "16x16/Script-attribute-e-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeF, getBasePath() + "16x16/Script-attribute-f-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeI, getBasePath() + "16x16/Script-attribute-i-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeK, getBasePath() + "16x16/Script-attribute-k-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeL, getBasePath() + "16x16/Script-attribute-l-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeM, getBasePath() + "16x16/Script-attribute-m-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeO, getBasePath() + "16x16/Script-attribute-o-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeP, getBasePath() + "16x16/Script-attribute-p-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeT, getBasePath() + "16x16/Script-attribute-t-color.png");
		iconPaths.put(Icon.AutoCompletionAttributeV, getBasePath() + "16x16/Script-attribute-v-color.png");
		iconPaths.put(Icon.AutoCompletionFunction, getBasePath() + "16x16/Function-color.png");
		iconPaths.put(Icon.AutoCompletionGhost, getBasePath() + "16x16/Ghost-color.png");
		iconPaths.put(Icon.AutoCompletionNew, getBasePath() + "16x16/New-color.png");
		iconPaths.put(Icon.AutoCompletionScriptBlock, getBasePath() + "16x16/Script-block-color.png");
		iconPaths.put(Icon.AutoCompletionScriptGlobe, getBasePath() + "16x16/Script-globe-color.png");
		iconPaths.put(Icon.AutoCompletionScriptImport, getBasePath() + "16x16/Script-import-color.png");
		iconPaths.put(Icon.AutoCompletionShellHelper, getBasePath() + "16x16/Shell-helper-color.png");
		iconPaths.put(Icon.AutoCompletionWarning, getBasePath() + "16x16/Script-exclamation-color.png");
		// Background-state badges come from the 12x12 set.
		iconPaths.put(Icon.BackgroundError, getBasePath() + "12x12/Error-color.png");
		iconPaths.put(Icon.BackgroundErrorOnOK, getBasePath() + "12x12/Error-on-ok-color.png");
		iconPaths.put(Icon.BackgroundHourglass, getBasePath() + "12x12/Hourglass-color.png");
		iconPaths.put(Icon.BackgroundHourglassOnError, getBasePath() + "12x12/Hourglass-on-error-color.png");
		iconPaths.put(Icon.BackgroundRunning, getBasePath() + "12x12/Running-color.png");
		iconPaths.put(Icon.BackgroundRunningOnError, getBasePath() + "12x12/Running-on-error-color.png");
		// The only entry that ignores getBasePath: an absolute path, so it resolves the same way
		// whatever base a subclass chooses.
		iconPaths.put(Icon.Blank, "/t3/utils/blank-16x16.png");
		iconPaths.put(Icon.Bookmark, getBasePath() + "16x16/Favourite-color.png");
		iconPaths.put(Icon.Bookmarked, getBasePath() + "16x16/Favourite-selected-color.png");
		iconPaths.put(Icon.Bottom, getBasePath() + "16x16/Bottom.png");
		// No size folder here: the file sits directly under the base path.
		iconPaths.put(Icon.BreadcrumbSeparator, getBasePath() + "Breadcrumb-separator.png");
		iconPaths.put(Icon.Broom, getBasePath() + "16x16/Broom-color.png");
		iconPaths.put(Icon.Cancel, getBasePath() + "16x16/Cancel-color.png");
		iconPaths.put(Icon.ChangeSource, getBasePath() + "16x16/Change-source-color.png");
		iconPaths.put(Icon.ChangeSourceAlt, getBasePath() + "16x16/Change-source-alt-color.png");
		iconPaths.put(Icon.ChangeType, getBasePath() + "16x16/Change-type-color.png");
		iconPaths.put(Icon.Clear, getBasePath() + "16x16/Cleanup-color.png");
		iconPaths.put(Icon.ClearTabs, getBasePath() + "16x16/Delete-tabs-color.png");
		iconPaths.put(Icon.ClosePanel, getBasePath() + "16x16/Close-panel-color.png");
		iconPaths.put(Icon.CogWheel, getBasePath() + "16x16/View-options-dropdown.png");
		iconPaths.put(Icon.Code, getBasePath() + "16x16/Code-color.png");
		iconPaths.put(Icon.CollapseLeft, getBasePath() + "16x16/Collapse-left-arrow-color.png");
		iconPaths.put(Icon.CollapseUp, getBasePath() + "16x16/Collapse-arrow-color.png");
		iconPaths.put(Icon.Collection, getBasePath() + "16x16/Collection-color.png");
		iconPaths.put(Icon.CollectionAdd, getBasePath() + "16x16/Add-collection-color.png");
		iconPaths.put(Icon.CollectionRemove, getBasePath() + "16x16/Remove-collection-color.png");
		iconPaths.put(Icon.CollectionRename, getBasePath() + "16x16/Rename-collection-color.png");
		iconPaths.put(Icon.ColorPicker, getBasePath() + "16x16/Choose-colors.png");
		iconPaths.put(Icon.ColumnAdd, getBasePath() + "16x16/Column-add-color.png");
		iconPaths.put(Icon.ColumnHide, getBasePath() + "16x16/Hide-column-color.png");
		iconPaths.put(Icon.ColumnShow, getBasePath() + "16x16/Show-column-color.png");
		iconPaths.put(Icon.Connect, getBasePath() + "16x16/Connect-color.png");
		iconPaths.put(Icon.Copy, getBasePath() + "16x16/Copy-color.png");
		iconPaths.put(Icon.Count, getBasePath() + "16x16/Count-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeG, getBasePath() + "16x16/Document-attribute-g-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeI, getBasePath() + "16x16/Document-attribute-i-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeK, getBasePath() + "16x16/Document-attribute-k-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeN, getBasePath() + "16x16/Document-attribute-n-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeQ, getBasePath() + "16x16/Document-attribute-q-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeR, getBasePath() + "16x16/Document-attribute-r-color.png");
		iconPaths.put(Icon.CurrOpDocumentAttributeU, getBasePath() + "16x16/Document-attribute-u-color.png");
		iconPaths.put(Icon.Cut, getBasePath() + "16x16/Cut-color.png");
		iconPaths.put(Icon.Database, getBasePath() + "16x16/Database-color.png");
		iconPaths.put(Icon.DatabaseAdd, getBasePath() + "16x16/Add-database-color.png");
		iconPaths.put(Icon.DatabaseRemove, getBasePath() + "16x16/Remove-database-color.png");
		iconPaths.put(Icon.DataMasking, getBasePath() + "16x16/Data-masking-color.png");
		iconPaths.put(Icon.DCS, getBasePath() + "16x16/compare-color.png");
		iconPaths.put(Icon.Delete, getBasePath() + "16x16/Delete-color.png");
		iconPaths.put(Icon.DeselectAll, getBasePath() + "16x16/Deselect-all-color.png");
		iconPaths.put(Icon.Disabled, getBasePath() + "16x16/Disabled.png");
		iconPaths.put(Icon.Disconnect, getBasePath() + "16x16/Disconnect-color.png");
		iconPaths.put(Icon.DisconnectAll, getBasePath() + "16x16/Disconnect-all-color.png");
		iconPaths.put(Icon.DisconnectOthers, getBasePath() + "16x16/Disconnect-others-color.png");
		iconPaths.put(Icon.Document, getBasePath() + "16x16/Document-color.png");
		// Reuses the add-collection image rather than a document-specific file.
		iconPaths.put(Icon.DocumentAdd, getBasePath() + "16x16/Add-collection-color.png");
		iconPaths.put(Icon.DocumentEdit, getBasePath() + "16x16/Edit-document-color.png");
		iconPaths.put(Icon.DocumentView, getBasePath() + "16x16/View-document-color.png");
		iconPaths.put(Icon.Documents, getBasePath() + "16x16/Documents-color.png");
		iconPaths.put(Icon.DocumentsCount, getBasePath() + "16x16/Count-color.png");
		iconPaths.put(Icon.DragAndDropBlue, getBasePath() + "16x16/Drag-and-drop-blue.png");
		iconPaths.put(Icon.DragRule, getBasePath() + "16x16/Field-color.png");
		iconPaths.put(Icon.Duplicate, getBasePath() + "16x16/Duplicate-color.png");
		iconPaths.put(Icon.Edit, getBasePath() + "16x16/Edit-color.png");
		iconPaths.put(Icon.Enabled, getBasePath() + "16x16/Enabled.png");
		iconPaths.put(Icon.Error, getBasePath() + "16x16/Cancel-color.png");
		// The 8x8 variant; ErrorSmall and Error point at different files, not one image scaled.
		iconPaths.put(Icon.ErrorSmall, getBasePath() + "8x8/Error-color.png");
		iconPaths.put(Icon.ExcludeMapping, getBasePath() + "16x16/Exclude-mapping-color.png");
		iconPaths.put(Icon.ExecutionTime, getBasePath() + "16x16/Execution-time-color.png");
		iconPaths.put(Icon.ExpandDown, getBasePath() + "16x16/Expand-arrow-color.png");
		iconPaths.put(Icon.ExpandRight, getBasePath() + "16x16/Expand-right-arrow-color.png");
		iconPaths.put(Icon.Explain, getBasePath() + "16x16/Explain-color.png");
		iconPaths.put(Icon.ExplainAtCursor, getBasePath() + "16x16/Explain-from-current-cursor-color.png");
		iconPaths.put(Icon.ExplainFull, getBasePath() + "16x16/Full-explain-color.png");
		iconPaths.put(Icon.ExplainSelection, getBasePath() + "16x16/Explain-from-current-selection-color.png");
		iconPaths.put(Icon.Extract, getBasePath() + "16x16/Extract-color.png");
		iconPaths.put(Icon.Favorite, getBasePath() + "16x16/Favourite-color.png");
		iconPaths.put(Icon.FavoriteSelected, getBasePath() + "16x16/Favourite-selected-color.png");
		iconPaths.put(Icon.Field, getBasePath() + "16x16/Field-color.png");
		iconPaths.put(Icon.FieldAdd, getBasePath() + "16x16/Add-field-color.png");
		iconPaths.put(Icon.FieldEdit, getBasePath() + "16x16/Edit-field-color.png");
		iconPaths.put(Icon.FieldRemove, getBasePath() + "16x16/Remove-field-color.png");
		iconPaths.put(Icon.File, getBasePath() + "16x16/File-color.png");
		iconPaths.put(Icon.FilePicker, getBasePath() + "16x16/File-picker-color.png");
		iconPaths.put(Icon.FirstPage, getBasePath() + "16x16/Back-to-start-color.png");
		iconPaths.put(Icon.Flatten, getBasePath() + "16x16/Flatten.png");
		iconPaths.put(Icon.GenerateDocumentation, getBasePath() + "16x16/Generate-documentation-color.png");
		iconPaths.put(Icon.HidePassword, getBasePath() + "16x16/Hide-eye-color.png");
		iconPaths.put(Icon.Help, getBasePath() + "16x16/Help-color.png");
		iconPaths.put(Icon.HideEmbedded, getBasePath() + "16x16/Hide-embedded-fields-color-v2.png");
		iconPaths.put(Icon.History, getBasePath() + "16x16/Query-history-color.png");
		iconPaths.put(Icon.IncludeMapping, getBasePath() + "16x16/Include-mapping-color.png");
		iconPaths.put(Icon.Index, getBasePath() + "16x16/Index-color.png");
		iconPaths.put(Icon.Info, getBasePath() + "16x16/Info-color.png");
		iconPaths.put(Icon.InTableSearch, getBasePath() + "16x16/In-table-search-color.png");
		iconPaths.put(Icon.IntelliShell, getBasePath() + "16x16/IntelliShell-color.png");
		iconPaths.put(Icon.Key, getBasePath() + "16x16/Key-color.png");
		iconPaths.put(Icon.KeyDelete, getBasePath() + "16x16/Key-delete-color.png");
		iconPaths.put(Icon.LastPage, getBasePath() + "16x16/Advance-to-end-color.png");
		iconPaths.put(Icon.Layered, getBasePath() + "16x16/Duplicate-color.png");
		iconPaths.put(Icon.Lightning, getBasePath() + "16x16/Lightning-color.png");
		iconPaths.put(Icon.Link, getBasePath() + "16x16/Link-color.png");
		iconPaths.put(Icon.LinkBlue, getBasePath() + "16x16/Link-blue.png");
		iconPaths.put(Icon.LinkBreak, getBasePath() + "16x16/Link-break-color.png");
		iconPaths.put(Icon.LockLocked, getBasePath() + "16x16/Lock-color.png");
		iconPaths.put(Icon.LockUnlocked, getBasePath() + "16x16/Lock-unlocked-color.png");
		iconPaths.put(Icon.MainDataSet, getBasePath() + "16x16/main-dataset-color.png");
		iconPaths.put(Icon.MapArrayToRows, getBasePath() + "16x16/Map-array-to-rows-color.png");
		iconPaths.put(Icon.MapObjectFields, getBasePath() + "16x16/Map-object-fields-color.png");
		iconPaths.put(Icon.MapSchema, getBasePath() + "16x16/Map-schema-color.png");
		iconPaths.put(Icon.Move, getBasePath() + "16x16/Move.png");
		iconPaths.put(Icon.MoveDown, getBasePath() + "16x16/Move-down-color.png");
		iconPaths.put(Icon.MoveUp, getBasePath() + "16x16/Move-up-color.png");
		iconPaths.put(Icon.MultiLineEditor, getBasePath() + "16x16/Multiline-editor-color.png");
		iconPaths.put(Icon.NextPage, getBasePath() + "16x16/Next-color.png");
		iconPaths.put(Icon.ObjectAdd, getBasePath() + "16x16/Object-add-color.png");
		iconPaths.put(Icon.ObjectRemove, getBasePath() + "16x16/Object-remove-color.png");
		iconPaths.put(Icon.OneToMany, getBasePath() + "16x16/One-to-many-color.png");
		iconPaths.put(Icon.OneToOne, getBasePath() + "16x16/One-to-one-color.png");
		iconPaths.put(Icon.OneToOneAdd, getBasePath() + "16x16/One-to-one-add-color.png");
		iconPaths.put(Icon.Open, getBasePath() + "16x16/Open-color.png");
		iconPaths.put(Icon.Paste, getBasePath() + "16x16/Paste-color.png");
		iconPaths.put(Icon.Pin, getBasePath() + "16x16/Pin-color.png");
		iconPaths.put(Icon.PrevPage, getBasePath() + "16x16/Back-color.png");
		iconPaths.put(Icon.Privilege, getBasePath() + "16x16/Privilege-color.png");
		iconPaths.put(Icon.RawShellMode, getBasePath() + "16x16/Raw-shell-color.png");
		iconPaths.put(Icon.Redo, getBasePath() + "16x16/Redo.png");
		iconPaths.put(Icon.Refresh, getBasePath() + "16x16/Refresh-color.png");
		iconPaths.put(Icon.RelationshipTypeEmbed, getBasePath() + "16x16/Relationship-type-embed-color.png");
		iconPaths.put(Icon.Remove, getBasePath() + "16x16/Remove-color.png");
		iconPaths.put(Icon.RemoveMultiple, getBasePath() + "16x16/Show-remove-dialog-color.png");
		iconPaths.put(Icon.Replace, getBasePath() + "16x16/Replace-color.png");
		iconPaths.put(Icon.ReplaceColored, getBasePath() + "16x16/Change-source-alt-blue.png");
		iconPaths.put(Icon.ReplicaSet, getBasePath() + "16x16/Replica-set-color.png");
		iconPaths.put(Icon.Reschema, getBasePath() + "16x16/Reschema-color.png");
		iconPaths.put(Icon.RetainTabs, getBasePath() + "16x16/Show-tabs-color.png");

		iconPaths.put(Icon.Role, getBasePath() + "16x16/Roles-color.png");
		iconPaths.put(Icon.RoleCustom, getBasePath() + "16x16/Roles-green.png");
		iconPaths.put(Icon.Run, getBasePath() + "16x16/Run-color.png");
		iconPaths.put(Icon.RunAtCursor, getBasePath() + "16x16/Run-from-current-cursor-color.png");
		iconPaths.put(Icon.RunSelection, getBasePath() + "16x16/Run-from-current-selection-color.png");
		iconPaths.put(Icon.Save, getBasePath() + "16x16/Save-color.png");
		iconPaths.put(Icon.SaveAs, getBasePath() + "16x16/Save-as-color.png");
		iconPaths.put(Icon.SchemaExplorer, getBasePath() + "16x16/Schema-explorer-color.png");
		iconPaths.put(Icon.Script, getBasePath() + "16x16/Script-color.png");
		iconPaths.put(Icon.Search, getBasePath() + "16x16/Search-color.png");
		iconPaths.put(Icon.SelectAll, getBasePath() + "16x16/Select-all-color.png");
		iconPaths.put(Icon.Server, getBasePath() + "16x16/Server-db-connection-color.png");
		iconPaths.put(Icon.Server3T, getBasePath() + "16x16/Server-3t-color.png");
		iconPaths.put(Icon.ServerPrimary, getBasePath() + "16x16/Server-primary-color.png");
		iconPaths.put(Icon.ServerSecondary, getBasePath() + "16x16/Server-secondary-color.png");
		iconPaths.put(Icon.Session, getBasePath() + "16x16/Session-color.png");
		iconPaths.put(Icon.SetDefault, getBasePath() + "16x16/Set-default-query-color.png");
		iconPaths.put(Icon.ShowEmbedded, getBasePath() + "16x16/Show-embedded-fields-color-v2.png");
		iconPaths.put(Icon.ShowInput, getBasePath() + "16x16/Show-input-color.png");
		iconPaths.put(Icon.ShowOutput, getBasePath() + "16x16/Show-output-color.png");
		iconPaths.put(Icon.ShowPassword, getBasePath() + "16x16/View-eye-color.png");
		iconPaths.put(Icon.ShowRemoveDialog, getBasePath() + "16x16/Show-remove-dialog-color.png");
		iconPaths.put(Icon.ShowUpdateDialog, getBasePath() + "16x16/Show-update-dialog-color.png");
		iconPaths.put(Icon.SliderDot, getBasePath() + "16x16/Slider-dot.png");
		iconPaths.put(Icon.SliderDotEnabled, getBasePath() + "16x16/Slider-dot-enabled.png");
		iconPaths.put(Icon.SortAscending, getBasePath() + "16x16/Sort-ascending-color.png");
		iconPaths.put(Icon.SortDescending, getBasePath() + "16x16/Sort-descending-color.png");
		iconPaths.put(Icon.SplitHorizontally, getBasePath() + "16x16/Split-horizontally-color.png");
		iconPaths.put(Icon.SplitVertically, getBasePath() + "16x16/Split-vertically-color.png");
		iconPaths.put(Icon.SQL, getBasePath() + "16x16/SQL-color.png");
		iconPaths.put(Icon.SQLMigration, getBasePath() + "16x16/migrations-color.png");
		iconPaths.put(Icon.Success, getBasePath() + "16x16/Success-color.png");
		iconPaths.put(Icon.Table, getBasePath() + "16x16/Table-color.png");
		iconPaths.put(Icon.TableCell, getBasePath() + "16x16/Table-element-color.png");
		iconPaths.put(Icon.TableColumn, getBasePath() + "16x16/Column-color.png");
		iconPaths.put(Icon.TableLinkOnChild, getBasePath() + "16x16/Table-link-on-child-color.png");
		iconPaths.put(Icon.TableLinkOnParent, getBasePath() + "16x16/Table-link-on-parent-color.png");
		iconPaths.put(Icon.TableNotLinked, getBasePath() + "16x16/Table-not-linked-color.png");
		iconPaths.put(Icon.Tasks, getBasePath() + "16x16/Tasks-color.png");
		iconPaths.put(Icon.TasksAdd, getBasePath() + "16x16/Tasks-add-new-color.png");
		iconPaths.put(Icon.TasksEdit, getBasePath() + "16x16/Tasks-edit-color.png");
		iconPaths.put(Icon.TasksRemove, getBasePath() + "16x16/Tasks-remove-color.png");
		iconPaths.put(Icon.TasksRun, getBasePath() + "16x16/Tasks-run-color.png");
		iconPaths.put(Icon.TasksRunOnServer3T, getBasePath() + "16x16/Run-on-server-3t-color.png");
		iconPaths.put(Icon.TasksSchedule, getBasePath() + "16x16/Tasks-schedule-color.png");
		iconPaths.put(Icon.TasksUnschedule, getBasePath() + "16x16/Tasks-schedule-remove-color.png");
		iconPaths.put(Icon.TasksConfigureServer3T, getBasePath() + "16x16/Run-tasks-on-server-3t-color.png");
		iconPaths.put(Icon.TextFormat, getBasePath() + "16x16/Text-prose-color.png");
		iconPaths.put(Icon.TextIndent, getBasePath() + "16x16/Text-indent-color.png");
		iconPaths.put(Icon.TextIndentRemove, getBasePath() + "16x16/Text-indent-remove-color.png");
		iconPaths.put(Icon.Tick, getBasePath() + "16x16/Tick-color.png");
		iconPaths.put(Icon.Top, getBasePath() + "16x16/Top.png");
		iconPaths.put(Icon.Undo, getBasePath() + "16x16/Undo.png");
		iconPaths.put(Icon.Unwind, getBasePath() + "16x16/Unwind-color.png");
		iconPaths.put(Icon.UpdateMultiple, getBasePath() + "16x16/Show-update-dialog-color.png");
		iconPaths.put(Icon.User, getBasePath() + "16x16/Users-color.png");
		iconPaths.put(Icon.UserColor, getBasePath() + "16x16/User-color.png");
		iconPaths.put(Icon.UserAuth, getBasePath() + "20x16/Connection-auth-color.png");
		iconPaths.put(Icon.ViewAdd, getBasePath() + "16x16/Views-add-color.png");
		iconPaths.put(Icon.ViewEdit, getBasePath() + "16x16/Views-edit-color.png");
		iconPaths.put(Icon.VisualQueryBuilder, getBasePath() + "16x16/Visual-query-builder-color.png");
		iconPaths.put(Icon.Wand, getBasePath() + "16x16/Wand-color.png");
		iconPaths.put(Icon.WandSmall, getBasePath() + "8x8/Wand-color.png");
		iconPaths.put(Icon.Warning, getBasePath() + "16x16/Warning-color.png");
		iconPaths.put(Icon.KeyBullet, getBasePath() + "16x16/Key-bullet-color.png");
		// Tab close buttons use 15x15 images.
		iconPaths.put(Icon.TabClose, getBasePath() + "15x15/Close.png");
		iconPaths.put(Icon.TabCloseHover, getBasePath() + "15x15/Close-hover.png");
		// A 32x32 image registered among the 16x16 entries, so it displays larger than its
		// neighbours.
		iconPaths.put(Icon.SchemaExplorerChartImprecise, getBasePath() + "32x32/Warning-chart-color.png");
	}

	/**
	 * Shortcut for getImage(iconKey, true).
	 */
	public Image getImage(Icon iconKey) {
		return this.getImage(iconKey, true);
	}

	/**
	 * Returns null when the icon has no registered path, including a null key, because HashMap
	 * accepts null lookups. Otherwise the path and the load flag are passed to
	 * ImageResources.loadImage, and what it returns is passed back unchanged.
	 */
	public Image getImage(Icon iconKey, boolean load) {
		String path = (String) iconPaths.get(iconKey);
		if (path == null) {
			return null;
		}
		return ImageResources.loadImage(path, load);
	}

	/**
	 * Returns the registered path, or null if the icon was never registered; nothing is loaded and
	 * existence is not checked.
	 */
	public String getPath(Icon iconKey) {
		return (String) iconPaths.get(iconKey);
	}

	// Reports every icon that has no registered path or whose image resource is missing.
	public void verifyIcons() {
		// Checks every constant of the Icon enum, so a constant added without a matching put is
		// reported as not registered.
		for (Icon iconKey : Icon.values()) {
			String path = (String) iconPaths.get(iconKey);
			if (path == null) {
				// Output goes to standard output only; nothing is thrown or returned, so callers
				// cannot detect failures programmatically.
				System.out.println(iconKey.toString() + " not registered");
			} else if (!ImageResources.imageExists(path)) {
				System.out.println(iconKey.toString() + " not found (" + path + ")");
			}
		}
	}

}

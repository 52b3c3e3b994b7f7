package t3.eldanex.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import eldanex.mongodb.app.AppController;
import t3.eldanex.ui.collection.AddCollectionDialog;
import t3.utils.ExceptionFormatter;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocumentChange;
import t3.utils.export.CollisionPolicy;
import t3.utils.export.ExportDialog;
import t3.utils.export.InsertionMode;
import t3.utils.export.TargetAction;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ViewCollectionDialog;
import t3.utils.ops.BackgroundOp;
import t3.utils.ops.OpController;
import t3.utils.ops.OpOption;
import t3.utils.taskview.TaskTreeView;
import t3.utils.state.ArchiveImportPage;
import t3.utils.widgets.SwtHelper;
import t3.utils.tree.BucketNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folder.CollectionRefNode;
import t3.utils.tree.folder.ShortcutNode;
import t3.utils.tree.folder.ViewTargetNode;

public final class AppWindow implements ArchiveImportPage {

	/** The primary application controller. */
	AppController controller;

	/** Builds the background operations. */
	OpController opController;

	/** Tree navigator showing open MongoDB connections, databases and collections. */
	private OpenConnectionsTreeView navigatorTree = null;

	/** Task view in which started operations are selected. */
	TaskTreeView taskTreeView;

	void dropBuckets() {
		List<CollectionNode> files = new ArrayList<>();

		// find selected buckets and related files/chunk collections
		final List<BucketNode> buckets = navigatorTree.getSelectedBuckets();
		// Buckets with no database node are skipped when collecting their files/chunks
		// collections, but they still count in the confirmation and are still dropped below.
		for (final BucketNode bucket : buckets) {
			final DatabaseNode n = bucket.getDatabase();
			if (n == null) {
				continue;
			}

			final CollectionNode files_n = n.findCollection(bucket.getName() + ".files");
			final CollectionNode chunks_n = n.findCollection(bucket.getName() + ".chunks");
			if (files_n != null) {
				files.add(files_n);
			}
			if (chunks_n != null) {
				files.add(chunks_n);
			}
		}

		if (buckets.isEmpty()) {
			return;
		}

		// The first bucket's connection is used for the confirmation text, so a multi-bucket
		// selection is assumed to share one connection.
		final MongoConnection conn = buckets.get(0).getConnection();
		if (conn == null) {
			return;
		}

		final int ret;

		if (buckets.size() == 1) {
			ret = MessageDialogs.openMessageDialog(this.getShell(), "Drop Bucket",
					"Drop bucket\n" + buckets.get(0).getDatabaseName() + "." + buckets.get(0).getName() + "\non\n"
							+ conn.getDisplayName() + " ?"
							+ "\n\nThis operation cannot be undone.",
					3, new String[] { "&Drop Bucket", "&Cancel" }, 0);
		} else {
			ret = MessageDialogs.openMessageDialog(this.getShell(), "Drop Buckets",
					"Drop " + buckets.size() + " buckets\non\n" + conn.getDisplayName() + " ?"
							+ "\n\nThis operation cannot be undone.",
					3, new String[] { "&Drop Buckets", "&Cancel" }, 0);
		}
		// Any result other than the first button, including closing the dialog, counts as cancel.
		if (ret != 0) {
			return;
		}

		// drop gridfs files and chunks collections
		buckets.forEach(n -> n.getConnection().removeGridFsBucket(n.getDatabaseName(), n.getName()));

		// clean up collections
		controller.dropCollectionsInBackground(files);
	}


	void renameSelectedCollection() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		if (!(data instanceof CollectionNode)) {
			return;
		}

		// CHECK: read-only collection?
		if (((CollectionNode) data).isReadOnly()) {
			return;
		}

		controller.renameCollection((CollectionNode) data);
	}

	void renameSelectedView() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		if (!(data instanceof ViewNode)) {
			return;
		}

		// CHECK: read-only view?
		if (((ViewNode) data).isReadOnly()) {
			return;
		}

		controller.renameView((ViewNode) data);
	}

	void copyCollections(final DatabaseNode source, final DatabaseNode target) {
		// GUARD: are neither of the two arguments NULL?
		if ((source == null) || (target == null)) {
			return;
		}

		// CHECK: are we connected to source and target databases?
		if ((source.getConnection() == null) || (target.getConnection() == null)) {
			return;
		}

		// CHECK: would copying schema items unto itself
		if (source.getName().equals(target.getName()) &&
				source.getConnection().isSameConnection(target.getConnection())) {
			MessageDialogs.showError(this.getShell(), "Copy Collections",
					"Cannot copy database '" + source.getName() + "' onto itself.");
			return;
		}


		// --------------------------------------------------------------------
		// first: load source database schema tree, THEN show dialogs and copy!
		// --------------------------------------------------------------------
		source.getConnection().loadDatabase(source.getName(), (err) -> {
			// handle arrival of Throwable 'err' while we were reading descendants
			if (this.getShell().isDisposed()) {
				return;
			}

			if (err != null) {
				this.getShell().getDisplay().asyncExec(() -> {
					MessageDialogs.showException(this.getShell(), "Copy Database",
							"Failed to read source collection names", err);
				});
				return;
			}

			// successfully loaded source children....
			// now go to the UI thread and start copy dialogs....
			this.getShell().getDisplay().asyncExec(() -> {
				// force descendants to update
				source.invalidateChildren();
				this.navigatorTree.getTreeViewer().refresh(source, true);

				final List items = new ArrayList<>();
				items.addAll(source.getCollections());
				// Only views that can be copied as collections join the collection list. All
				// schema nodes are still passed separately to be copied as views.
				for (final ViewNode n : (List<ViewNode>) source.getViews()) {
					if (n.isCopyableAsCollection()) {
						items.add(n);
					}
				}

				copyItems(items, source.getSchemaNodes(), target);
			});
		});
	}

	void duplicateSelectedCollection() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		if (!(data instanceof CollectionNode)) {
			return;
		}

		// CHECK: read-only collection?
		if (((CollectionNode) data).isReadOnly()) {
			return;
		}

		final CollectionNode files = (CollectionNode) data;
		final List<CollectionNode> sources = new ArrayList<>();
		sources.add(files);
		copyItems(sources, null, files.getDatabase(), false);
	}

	boolean copyItems(final List items, final List views,
			final DatabaseNode target) {
		return copyItems(items, views, target, true);
	}

	/**
	 * Loads the target database, then copies the given collections and afterwards the given views into it.
	 *
	 * @return False if there is no usable target, otherwise true.
	 */
	boolean copyItems(final List items, final List views,
			final DatabaseNode target, final boolean handleCopyIntoSelf) {
		// GUARD: no usable target?
		if ((target == null) || target.isReadOnlyDatabase()) {
			// False means no copy was started. True means only that loading was scheduled;
			// cancellations and errors happen later, asynchronously.
			return false;
		}

		final List<Object> cp_items = new ArrayList<>();
		final List<Object> cp_views = new ArrayList<>();

		if (items != null) {
			cp_items.addAll(items);
		}

		if (views != null) {
			cp_views.addAll(views);
		}

		// load descendants of target database
		target.getConnection().loadDatabase(target.getName(), (err) -> {
			// handle arrival of Throwable 'err' while we were reading descendants
			if (this.getShell().isDisposed()) {
				return;
			}

			if (err != null) {
				this.getShell().getDisplay().asyncExec(() -> {
					MessageDialogs.showException(this.getShell(), "Copy Collections / Views",
							"Failed to read target collection/view names", err);
				});
				return;
			}

			// successfully loaded target children....
			// now go to the UI thread and start copy dialogs....
			this.getShell().getDisplay().asyncExec(() -> {
				// force descendants refresh for target node
				target.invalidateChildren();
				// A refresh failure is only logged, so the copy can still go ahead.
				try {
					this.navigatorTree.getTreeViewer().refresh(target, true);
				} catch (final Throwable ex) {
					Logger.error(ex);
				}

				// step 1: copy the collections; stops if the user cancels a dialog
				if (copyCollectionsInto(cp_items, target, handleCopyIntoSelf)) {

					// step 2: copy the views
					copyViewsInto(cp_views, target);
				}
			});
		});
		return true;
	}

	/**
	 * Copy the given collections into the target collection.
	 *
	 * @param sources Source collections
	 * @param target Target collection
	 */
	public void copyGridFsTo(final List sources, final CollectionNode target) {
		// GUARD: nothing to copy?
		if ((sources == null) || sources.isEmpty()) {
			return;
		}

		// GUARD: did we come up with a copy target?
		if (target == null) {
			return;
		}

		final DatabaseNode target_collection = target.getDatabase();
		final MongoConnection target_connection = target.getConnection();
		final String target_bucketName = target.getName();

		ExportParams cachedParams = null;
		final List<String> existingNames = target_connection
				.listCollectionNames(target_collection.getName(), true);

		for (final CollectionNode n : (List<CollectionNode>) sources) {
			// actual target collection name
			String actualTargetBucketName = target_bucketName;

			// actual source collection for loading documents
			final DatabaseNode source_collection = n.getDatabase();
			final MongoConnection source_connection = source_collection.getConnection();

			TargetAction target_action;
			InsertionMode insert_method;

			boolean overwrite = true;

			// The dialog opens for each source until the user chooses apply-to-all. After that,
			// every later source reuses the cached action, insertion mode, overwrite flag and
			// target name without asking.
			if (cachedParams == null) {
				// generate default copy name
				String copyName = "";
				// Only existingNames is checked here. Within this loop a name is suggested only
				// while no cached selection exists, and an applied-to-all selection reuses one
				// target name for every source.
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0) {
						copyName = "Copy_of_" + n.getName();
					} else {
						copyName = String.format("Copy(%d)_of_%s", i, n.getName());
					}

					// is generated duplicate 'copyName' present in node children?
					if (!existingNames.contains(copyName)) {
						break;
					}
				}

				// create dialog for user selection
				CollisionPolicy copyPolicy = CollisionPolicy.DEFAULT;

				// With several sources, or when source and target are the same bucket, the dialog
				// is opened in copy-into-self mode.
				if (sources.size() > 1) {
					copyPolicy = CollisionPolicy.COPY_INTO_SELF;
				}
				// NOTE: is the source the target collection itself?
				if (n.getDatabaseName().equals(target.getDatabaseName()) &&
						n.getName().equals(target.getName()) &&
						target_connection.isSameConnection(n.getConnection())) {
					copyPolicy = CollisionPolicy.COPY_INTO_SELF;
				}

				final ExportDialog dialog = new ApplyAllExportDialog(this, this.getShell(), copyName, sources.size() > 1,
						sources.size() == 1, copyPolicy);
				dialog.setSourceAndTarget(source_connection, source_collection.getName(), n.getName(),
						target_connection, target_collection.getName(), target_bucketName);

				// GUARD: did user cancel?
				if (dialog.open() != Window.OK) {
					return;
				}
				target_action = dialog.getTargetAction();
				insert_method = dialog.getInsertionMode();
				overwrite = dialog.isOverwrite();

				// A new target is filled by appending, so the chosen insertion mode is overridden.
				// Replacing the target forces existing documents to be overwritten.
				if (target_action == TargetAction.CREATE_NEW_TARGET) {
					actualTargetBucketName = dialog.getNewTargetName();

					// a newly created target is filled like any other collection:
					// append, inserting with a new _id on clash
					insert_method = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
					target_action = TargetAction.APPEND;
				}

				// replacing the target overwrites existing documents
				else
				if (target_action == TargetAction.REPLACE_TARGET) {
					insert_method = InsertionMode.OVERWRITE_EXISTING;
				}

				// GUARD: should we cache user selection for the next items?
				if (!dialog.isApplyToAll()) {
					cachedParams = null;
				} else {
					cachedParams = new ExportParams(n, target_action, insert_method, actualTargetBucketName, overwrite);
				}

			}
			else {
				// reuse the cached user selection
				target_action = cachedParams.exportOptions;
				insert_method = cachedParams.exporter;
				overwrite = cachedParams.overwrite;
				actualTargetBucketName = cachedParams.outputName;
			}

			// prepare operation for tree
			final BackgroundOp op_copy = opController.newOperation()
					.title("Copy Collection - ")
					.options(OpOption.PROGRESS_IN_TITLE)
					.details(String.format("Source DB: %s @ %s", source_collection.getName(), source_connection.getSettings().getName()),
							String.format("Target DB: %s @ %s", target_collection.getName(), target_connection.getSettings().getName()))
					.build();

			final int[] progress = { 0, 1 };
			op_copy.setProgress(progress[0], progress[1]);

			// Each copy gets its own parent operation with a total of 1, so the first done or
			// error callback finishes it. The counter lives in an array because the lambda can
			// capture only effectively final locals.
			final Function<String, Void> opDone = s -> {
				SwtHelper.runOnUi(() -> {
					progress[0]++;
					if (progress[0] >= progress[1]) {
						op_copy.finish();
					} else {
						op_copy.setProgress(progress[0], progress[1]);
					}

					// update subtree in UI thread
					this.navigatorTree.refreshDatabase(target_collection);
				});
				return null;
			};
			// Errors go through the same completion path as success, so a failed copy still
			// advances progress and refreshes the target database instead of leaving the parent
			// operation open.
			final Consumer<Throwable> handleError = e -> opDone
					.apply(ExceptionFormatter.format(
							"",
							e));

			final BackgroundOp op_copyItem = opController.newOperation()
					.parent(op_copy)

					// ui subtree refresh
					.onDone(opDone)

					// problem/error reporting
					.onError(handleError)

					// end user friendly source -> target names
					.title(n.getName() + " \u2192 " + actualTargetBucketName)
					.options(OpOption.ADD_PROGRESS_AT_END)
					.build();


			final DocumentChange change = controller.getDocumentViewModel()
					.copyCollection(
							source_connection,
							source_collection.getName(),
							n.getName(),
							op_copyItem,
							target_connection,
							target_collection.getName(),
							actualTargetBucketName,
							insert_method,
							target_action == TargetAction.REPLACE_TARGET,
							overwrite);

			op_copyItem.addTask(change);
			op_copy.addTask(change);

			taskTreeView.selectItem(op_copy);
			restoreOperations();
		}
	}

	/**
	 * Copy a list of collections into the target database.
	 *
	 * @param items Collections to copy
	 * @param target Target database node
	 * @param handleCopyIntoSelf Whether copying a collection onto itself is offered as copy into self, else as duplicate
	 *
	 * @return False if the user cancelled a dialog, otherwise true.
	 */
	private boolean copyCollectionsInto(final List items, final DatabaseNode target,
			final boolean handleCopyIntoSelf) {
		// GUARD: nothing to copy?
		if (items == null) {
			return true;
		}

		if (target == null) {
			return true;
		}

		if (target.getConnection() == null) {
			return true;
		}

		final List<ExportParams> exports = new ArrayList<>();

		final MongoConnection target_connection = target.getConnection();

		final List<String> existingNames = target_connection
				.listCollectionNames(target.getName(), true);

		// cache for state reuse on next copy selection
		TargetAction cachedTargetAction = TargetAction.APPEND;
		InsertionMode cachedInsertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
		boolean cachedOverwrite = true;
		boolean cachedNewTarget = false;

		boolean cacheUserSelection = false;

		for (int i = 0; i < items.size(); i++) {
			final CollectionNode n = (CollectionNode) items.get(i);

			TargetAction target_action = TargetAction.APPEND;
			InsertionMode insert_method = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
			boolean overwrite = true;
			String actualTargetBucketName = n.getName();

			// enter dialog flow when target already contains a collection with such name
			if (existingNames.contains(n.getName())) {
				// find alternative copy name
				String copyName = "";
				// Name probing tries "Copy_of_X", then "Copy(1)_of_X", "Copy(2)_of_X" and so
				// on. A name must be free in the target and not already chosen by an earlier
				// item in this batch, so two clashing sources never get the same output name.
				// If no free name is found, copyName keeps the last candidate tried.
				for (int j = 0; j < Integer.MAX_VALUE; j++) {
					if (j == 0) {
						copyName = "Copy_of_" + n.getName();
					} else {
						copyName = String.format("Copy(%d)_of_%s", j, n.getName());
					}

					// is generated duplicate 'copyName' present in node children?
					boolean v = existingNames.contains(copyName);

					// also is generated duplicate 'copyName' present in export parameter cache?
					for (final ExportParams p : exports) {
						if (copyName.equals(p.outputName)) {
							v = true;
							break;
						}
					}

					// OK, copy name is acceptable, break loop
					if (!v) {
						break;
					}
				}

				// no cached user selection yet?
				if (!cacheUserSelection) {
					// actual source collection for loading documents
					final DatabaseNode source_collection = n.getDatabase();
					final MongoConnection source_connection = source_collection.getConnection();

					// create dialog for user selection
					CollisionPolicy copyPolicy = CollisionPolicy.DEFAULT;

					// views can only be replaced
					if ((n instanceof ViewNode)) {
						copyPolicy = CollisionPolicy.REPLACE_ONLY;
					}
					// NOTE: is the source collection in the target database?
					else if (n.getDatabaseName().equals(target.getName()) &&
							target_connection.isSameConnection(n.getConnection())) {
						if (handleCopyIntoSelf) {
							copyPolicy = CollisionPolicy.COPY_INTO_SELF;
						} else {
							copyPolicy = CollisionPolicy.DUPLICATE;
						}
					}

					// Apply-to-all is offered only while later items remain; for the last item it
					// would have no effect.
					final ExportDialog dialog = new ExportDialog(this.getShell(), copyName, i < items.size() - 1, true,
							copyPolicy);
					dialog.setSourceAndTarget(source_connection, source_collection.getName(), n.getName(),
							target_connection, target.getName(), n.getName());
					// A single collection copied within its own database starts with "create new
					// target" preselected, since appending it onto itself is rarely intended.
					if ((items.size() == 1) && (source_collection == target)) {
						dialog.setTargetAction(TargetAction.CREATE_NEW_TARGET);
					}

					// GUARD: did user cancel?
					if (dialog.open() != Window.OK) {
						return false;
					}

					target_action = dialog.getTargetAction();
					insert_method = dialog.getInsertionMode();
					overwrite = dialog.isOverwrite();

					if (target_action == TargetAction.CREATE_NEW_TARGET) {
						actualTargetBucketName = dialog.getNewTargetName();

						// a newly created target is filled like any other collection:
						// append, inserting with a new _id on clash
						insert_method = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
						target_action = TargetAction.APPEND;
					}
					// replacing the target overwrites existing documents
					else
					if (target_action == TargetAction.REPLACE_TARGET) {
						insert_method = InsertionMode.OVERWRITE_EXISTING;
					}

					// GUARD: should we cache user selection for the next items?
					if (!dialog.isApplyToAll()) {
						// do not use cache at all
					} else {
						// dialogs for next items will use same setting
						cacheUserSelection = true;

						cachedTargetAction = target_action;
						cachedInsertionMode = insert_method;
						cachedOverwrite = overwrite;
						cachedNewTarget = dialog.getTargetAction() == TargetAction.CREATE_NEW_TARGET;
					}
				}
				else {
					// reuse the cached user selection
					target_action = cachedTargetAction;
					insert_method = cachedInsertionMode;
					overwrite = cachedOverwrite;
					if (cachedNewTarget) {
						actualTargetBucketName = copyName;
					}
				}
			}

			final ExportParams p = new ExportParams(n, target_action, insert_method, actualTargetBucketName, overwrite);
			exports.add(p);
		}

		// GUARD: run copy operations?
		if (exports.isEmpty()) {
			return true;
		}

		// create parent entry in operations tree
		final DatabaseNode source_collection = exports.get(0).collection.getDatabase();
		final MongoConnection source_connection = source_collection.getConnection();

		final BackgroundOp op_copy = opController.newOperation()
				.title("Copy Collections - ")
				.options(OpOption.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", source_collection.getName(), source_connection.getSettings().getName()),
						String.format("Target DB: %s @ %s", target.getName(), target_connection.getSettings().getName()))
				.build();

		final int[] progress = { 0, exports.size() };
		op_copy.setProgress(progress[0], progress[1]);

		// export all collections
		for (final ExportParams p : exports) {
			// All item callbacks share one counter whose total is exports.size(). The parent
			// finishes only after every child has reported done or error, e.g. 3 exports finish on
			// the third callback. The increment runs on the UI thread, so callbacks from
			// background threads don't race on it.
			final Function<String, Void> opDone = s -> {
				SwtHelper.runOnUi(() -> {
					progress[0]++;
					if (progress[0] >= progress[1]) {
						op_copy.finish();
					} else {
						op_copy.setProgress(progress[0], progress[1]);
					}

					// update subtree in UI thread
					this.navigatorTree.refreshDatabase(target);
				});
				return null;
			};
			// A failure counts as a finished item, so with 3 items and one failure the parent
			// still reaches 3/3 and finishes.
			final Consumer<Throwable> handleError = e -> opDone
					.apply(ExceptionFormatter.format(
							"",
							e));

			final BackgroundOp op_copyItem = opController.newOperation()
					.parent(op_copy)

					// ui subtree refresh
					.onDone(opDone)

					// problem/error reporting
					.onError(handleError)

					.title(p.collection.getName() + " \u2192 " + p.outputName)
					.options(OpOption.ADD_PROGRESS_AT_END)
					.build();


			final DocumentChange change = controller.getDocumentViewModel()
					.copyCollection(
							source_connection,
							source_collection.getName(),
							p.collection.getName(),
							op_copyItem,
							target_connection,
							target.getName(),
							p.outputName,
							p.exporter,
							p.exportOptions == TargetAction.REPLACE_TARGET,
							p.overwrite);

			op_copyItem.addTask(change);
			op_copy.addTask(change);
		}

		// select operation on result tree / show task pane
		taskTreeView.selectItem(op_copy);
		restoreOperations();
		return true;
	}

	/**
	 * Copy a list of views into the target database.
	 *
	 * @param views Views to copy
	 * @param target Target database node
	 */
	private void copyViewsInto(final List views, final DatabaseNode target) {
		// GUARD: are there any views in here?
		if (views == null) {
			return;
		}

		final List<ImportSource> exports = new ArrayList<>();

		final MongoConnection target_connection = target.getConnection();

		// Step 1/3) determine target name for each view
		for (final ViewNode n : (List<ViewNode>) views) {
			String targetView = n.getName();
			final ImportSource options;

			// find alternative copy name
			if (target.containsName(n.getName())) {
				// Probing here checks the target's children and the names already given to views
				// in this run. The target's collection names are not checked.
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0) {
						targetView = "Copy_of_" + n.getName();
					} else {
						targetView = String.format("Copy(%d)_of_%s", i, n.getName());
					}

					// is generated duplicate 'copyName' present in node children?
					boolean v = target.containsName(targetView);

					// also is generated duplicate 'copyName' already taken by a previous view?
					for (final ImportSource p : exports) {
						if (targetView.equals(p.name)) {
							v = true;
							break;
						}
					}

					// OK, copy name is acceptable, break loop
					if (!v) {
						break;
					}
				}
			}

			options = new ImportSource(n, targetView);

			// enqueue single job within export job queue
			exports.add(options);
		}

		// GUARD: run copy operations?
		if (exports.isEmpty()) {
			return;
		}

		final DatabaseNode source_collection = exports.get(0).source.getDatabase();
		final MongoConnection source_connection = source_collection.getConnection();

		final BackgroundOp op_copy = opController.newOperation()
				.title("Copy Views - ")
				.options(OpOption.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", source_collection.getName(), source_connection.getSettings().getName()),
						String.format("Target DB: %s @ %s", target.getName(), target_connection.getSettings().getName()))
				.build();

		final int[] progress = { 0, exports.size() };
		op_copy.setProgress(progress[0], progress[1]);

		for (final ImportSource opt : exports) {

			// Same shared counter as for collections: the parent "Copy Views" operation finishes
			// when the callback count reaches the number of views.
			final Function<String, Void> opDone = s -> {
				SwtHelper.runOnUi(() -> {
					progress[0]++;
					if (progress[0] >= progress[1]) {
						op_copy.finish();
					} else {
						op_copy.setProgress(progress[0], progress[1]);
					}

					// update subtree in UI thread
					this.navigatorTree.refreshDatabase(target);
				});
				return null;
			};
			final Consumer<Throwable> handleError = e -> opDone
					.apply(ExceptionFormatter.format(
							"",
							e));

			final BackgroundOp op_copyItem = opController.newOperation()
					.parent(op_copy)

					// ui subtree refresh
					.onDone(opDone)
					// problem/error reporting
					.onError(handleError)

					.title(opt.source.getName() + " \u2192 " + opt.name)
					.options(OpOption.INDETERMINATE_PROGRESS, OpOption.ADD_PROGRESS_AT_END)
					.build();


			final DocumentChange change = controller.getDocumentViewModel()
					.copyView(
							opt.source.getViewDefinition(),
							op_copyItem,
							target_connection,
							target.getName(),
							opt.name);

			op_copyItem.addTask(change);
			op_copy.addTask(change);
		}

		// select operation on result tree / show task pane
		taskTreeView.selectItem(op_copy);
		restoreOperations();
	}

	void addViewFromCollection() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		final DatabaseNode collection;
		if (data instanceof DatabaseNode) {
			collection = (DatabaseNode) data;
		} else if (data instanceof ViewTargetNode) {
			collection = ((ViewTargetNode) data).getOwnerDatabase();
		} else if (data instanceof CollectionNode) {
			collection = ((CollectionNode) data).getDatabase();
		} else {	// no collection? get out of here!
			return;
		}

		final ViewCollectionDialog dlg = new ViewCollectionDialog(this.getShell(), collection.getConnection(), collection.getName(),
				"Add View",
				"Please enter the collection you want to create a view on:", false);

		// GUARD: did user cancel the dialog?
		if (dlg.open() != Window.OK) {
			return;
		}

		final List<String> names = dlg.getSelectedCollections();

		// NOTE: a view is created on exactly one collection
		if (names.size() != 1) {
			return;
		}

		this.addView(collection.getConnection(), collection.getName(), names.get(0));
	}

	void openAddCollection() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		final DatabaseNode collection;
		if (data instanceof DatabaseNode) {
			collection = (DatabaseNode) data;
		}
		else if (data instanceof CollectionRefNode) {
			collection = ((CollectionRefNode) data).getOwnerDatabase();
		} else {	// no collection? get out of here!
			return;
		}

		final AddCollectionDialog dlg = new AddCollectionDialog(this.getShell(),
				collection.getConnection(), collection.getName());
		if (dlg.open() != Window.OK) {
			return;
		}

		this.controller.createCollection(
				collection,
				dlg.getCollectionName(),
				dlg.isCapped(),
				dlg.getMaxSize(),
				dlg.getMaxDocuments(),
				dlg.isAutoIndexId(),
				dlg.getExtraFlag(),
				dlg.getStorageEngineText(),
				dlg.getOptions(),
				dlg.getCollation());
	}

	public void closeConnectionTabs(final MongoConnection connection, final String databaseChoice) {
		if (this.navigatorTree == null) {
			return;
		}

		this.navigatorTree.closeConnectionTabs(connection, databaseChoice);
	}

	void addGridFsBucketItem() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();
		DatabaseNode collection = null;
		if (data instanceof DatabaseNode) {
			collection = (DatabaseNode) data;
		} else if (data instanceof ShortcutNode) {
			collection = ((ShortcutNode) data).getOwnerDatabase();
		}

		// Buckets are not added to read-only databases, or when the selection resolves to no
		// database.
		if ((collection == null) || collection.isReadOnlyDatabase()) {
			return;
		}

		controller.addGridFsBucket(collection);
	}

	void addDatabaseItem() {
		final TreeItem[] selection = navigatorTree.getSelectedTreeItems();
		if ((selection == null) || (selection.length == 0)) {
			return;
		}

		final Object data = selection[0].getData();

		if (data instanceof ConnectionNode) {
			final ConnectionNode n = (ConnectionNode) data;
			controller.createDatabase(n);
		}
	}

	void dropSelectedIndexes() {
		final List selected = this.navigatorTree.getSelectedElements();

		// GUARD: nothing selected?
		if (selected.isEmpty()) {
			return;
		}

		// CHECK: any read-only items?
		if (OpenConnectionsTreeView.anyViewIsReadOnly(selected)) {
			return;
		}

		// delegate deletion to controller
		controller.dropIndexes(selected);
	}
}

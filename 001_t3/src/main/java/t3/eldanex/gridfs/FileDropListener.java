/*
 * Uploads files dropped on the tab's table to its bucket. Drag-over is forced to a copy. The drop
 * keeps the regular files, asks the tab for the add options, passes files and options to the
 * GridFS controller and then starts the status display.
 */
package t3.eldanex.gridfs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

import t3.utils.gui.dialogs.MessageDialogs;
import org.apache.commons.math3.util.Pair;

/**
 * Files dropped on the table are added to the bucket, after the same questions as Add Files.
 * Folders are skipped.
 */
class FileDropListener extends DropTargetAdapter
{
	final GridFsViewTab owner;
	final FileTransfer transfer;
	FileDropListener(GridFsViewTab owner, FileTransfer transfer)
	{
		this.owner = owner;
		this.transfer = transfer;
	}
	@Override
	public void dragEnter(DropTargetEvent event)
	{
		// A default or move drop becomes a copy if the source allows one, and is refused
		// otherwise.
		if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE)
			event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
	}
	@Override
	public void drop(DropTargetEvent event)
	{
		if (!transfer.isSupportedType(event.currentDataType) || !(event.data instanceof String[]))
			return;
		if (owner.busy)
		{
			MessageDialogs.showError(owner.getShell(), "Busy", "Previous operation still running!");
			return;
		}
		List files = new ArrayList();
		for (String path : (String[]) event.data)
		{
			File file = new File(path);
			// isFile is false both for folders and for paths that no longer exist.
			if (file.isFile())
				files.add(file);
		}
		if (files.isEmpty())
			return;
		Pair addOptions = owner.askAddOptions();
		if (addOptions == null)
			return;
		// An option counts as set only when it is 1, so a pair (1, 0) passes true and then false.
		owner.appWindow.getController().getGridFsController().uploadFiles(owner.getConnection(), owner.getDatabaseName(), owner.getBucketName(), owner, files, (Integer) addOptions.getFirst() == 1, (Integer) addOptions.getSecond() == 1);
		owner.startStatusThread("Adding files", true);
	}
}

/*
 * Runs GridFS searches, downloads, deletes, uploads, renames and metadata edits for a file list
 * view, each on its own background thread so the SWT thread stays free. Every operation builds a
 * worker that talks to the bucket and reports progress through the view, then posts one asyncExec
 * back to the view's Display. That callback untracks the thread, returns early if the view is
 * disposed, shows any error and calls endOperation. The threadsByView map links each view to its
 * running worker so cancelOperation can interrupt it; workers check the interrupt flag between
 * items and turn it into a cancellation message. The find methods only build a filter, returning
 * false on bad input, and hand it to searchFiles.
 */
package t3.utils.gridfs.view;

import com.google.common.base.Strings;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.FileNames;
import t3.utils.NamedThread;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.FileListPage;
import t3.utils.gridfs.FileListView;
import t3.utils.gridfs.GridFsFileInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DateParser;
import t3.utils.json.DocumentParseException;

public class GridFSViewController {
	/**
	 * One entry per view; starting another operation on the same view replaces the earlier entry.
	 */
	private HashMap threadsByView = new HashMap<>();

	private void trackThread(FileListView viewForSwtThread, Thread t) {
		threadsByView.put(viewForSwtThread, t);
	}

	/**
	 * Called from each completion callback; a missing entry, for example after cancelOperation
	 * removed it, is only logged.
	 */
	private void untrackThread(FileListView viewForSwtThread) {
		Thread t = (Thread) threadsByView.remove(viewForSwtThread);
		if (t == null) {
			Logger.debug("No associated GridFS operation");
		}
	}

	/**
	 * The entry is removed before the interrupt, so the worker's later untrack finds nothing.
	 * Workers see the interrupt at their per-item checks; one raised inside a driver call can
	 * surface as MongoInterruptedException, which errorMessage handles.
	 */
	public void cancelOperation(FileListView viewForSwtThread) {
		Thread t = (Thread) threadsByView.remove(viewForSwtThread);
		if (t == null) {
			Logger.debug("No associated GridFS operation");
		} else {
			t.interrupt();
		}
	}

	/**
	 * Returns false only when the filter cannot be built; true means a search thread was started,
	 * not that anything matched.
	 */
	public boolean findByName(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread,
			String name, int skip, int limit, FileField sortBy, int sortOrder) {
		Document filter;

		// Null or empty input gives an empty filter, which lists every file.
		if (Strings.isNullOrEmpty(name)) {
			filter = new Document();
		} else {
			try {
				// Pattern.quote makes the input literal and the surrounding .* turns it into a
				// case-insensitive contains match, so "LOG" finds "changelog.txt".
				Pattern pattern = Pattern.compile(
						String.format(".*%s.*", Pattern.quote(name)),
						Pattern.CASE_INSENSITIVE);
				filter = new Document(FileField.NAME.toString(), pattern);
			} catch (Exception e) {
				return false;
			}
		}

		searchFiles(connection, database, bucketName, viewForSwtThread, filter, skip,
				limit, sortBy, sortOrder);

		return true;
	}

	/**
	 * Input the ObjectId constructor rejects returns false before any thread starts.
	 */
	public boolean findById(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread,
			String id, int skip, int limit, FileField sortBy, int sortOrder) {
		ObjectId i;

		try {
			i = new ObjectId(id);
		} catch (IllegalArgumentException e) {
			return false;
		}

		searchFiles(connection, database, bucketName, viewForSwtThread,
				new Document("_id", i), skip, limit, sortBy, sortOrder);

		return true;
	}

	public boolean findByUploadDate(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, String date,
			boolean from, int skip, int limit, FileField sortBy, int sortOrder) {
		// An unparseable date gives null and thus false, with no search started.
		Instant instant = DateParser.parseInstant(date);
		if (instant == null) {
			return false;
		}

		// Both bounds are inclusive: from selects $gte, otherwise $lte. Date.from yields a
		// java.util.Date, which the driver stores as a BSON date.
		searchFiles(connection, database, bucketName, viewForSwtThread,
				new Document(FileField.UPLOAD_DATE.toString(), new Document(
						from ? "$gte" : "$lte", Date.from(instant))), skip, limit,
				sortBy, sortOrder);

		return true;
	}

	public boolean findBySize(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, String sizeStr,
			boolean larger, int skip, int limit, FileField sortBy, int sortOrder) {
		long size;

		try {
			// The number is compared with the stored length in bytes; 0 with larger false matches
			// only empty files.
			size = Long.parseLong(sizeStr);
		} catch (NumberFormatException e) {
			return false;
		}

		searchFiles(connection, database, bucketName, viewForSwtThread,
				new Document(FileField.SIZE.toString(), new Document(larger ? "$gte"
						: "$lte", size)), skip, limit, sortBy, sortOrder);

		return true;
	}

	public boolean findByContentType(final MongoConnection connection,
			final String database, final String bucketName, final FileListView viewForSwtThread,
			String type, int skip, int limit, FileField sortBy, int sortOrder) {
		Document filter;

		// Same literal, case-insensitive contains match as findByName, applied to contentType.
		if (Strings.isNullOrEmpty(type)) {
			filter = new Document();
		} else {
			try {
				Pattern pattern = Pattern.compile(
						String.format(".*%s.*", Pattern.quote(type)),
						Pattern.CASE_INSENSITIVE);
				filter = new Document(FileField.TYPE.toString(), pattern);
			} catch (Exception e) {
				return false;
			}
		}

		searchFiles(connection, database, bucketName, viewForSwtThread, filter, skip,
				limit, sortBy, sortOrder);

		return true;
	}

	public boolean findByMd5(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, String md5,
			int skip, int limit, FileField sortBy, int sortOrder) {
		Document filter;

		// The MD5 must match the stored value exactly, including case; empty input lists every
		// file.
		if (Strings.isNullOrEmpty(md5)) {
			filter = new Document();
		} else {
			try {
				filter = new Document(FileField.MD5.toString(), md5);
			} catch (Exception e) {
				return false;
			}
		}

		searchFiles(connection, database, bucketName, viewForSwtThread, filter, skip,
				limit, sortBy, sortOrder);

		return true;
	}
	
	/**
	 * Counts the documents of the files collection that match the search filter.
	 */
	private long countFiles(MongoConnection connection, String database, String bucketName, Document filter) {
		// GridFS keeps file documents in the collection named bucketName plus .files, the same one
		// the bucket's find reads, so the count uses the same filter as the page.
		return connection
            .getDatabase(database)
            .getCollection(bucketName + ".files")
            .countDocuments(filter);
	}

	/**
	 * firstElemIndex is the number of documents to skip, or -1 for the last page; lastElemIndex is
	 * the page size, with zero or less meaning no limit.
	 */
	private void searchFiles(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, Document filter,
			int firstElemIndex, int lastElemIndex, FileField sortBy, int sortOrder) {
		final Display display = viewForSwtThread.getDisplay();

		// Results and counters live only in this lambda; finished values are copied into
		// effectively final locals before the GUI callback reads them.
		Runnable mongoWorker = () -> {
			String errorMessage = "";
			boolean wasTerminated = false;
			List files = new ArrayList<>();
			int numberOfElements = 0;
			int n = 0;
			int from = firstElemIndex;
			int total = 0;

			try {
				GridFSBucket bucket = openBucket(connection, database, bucketName);
				GridFSFindIterable data = bucket.find(filter);

				if (sortBy != null) {
					// sortOrder is passed unchanged, so 1 sorts ascending and -1 descending, as
					// MongoDB sort documents expect.
					data.sort(new Document(sortBy.toString(), sortOrder));
				}
				
				// The count is a separate query, so it reflects the collection at that moment and
				// is truncated to int.
				total = (int)countFiles(connection, database, bucketName, filter);
				/* -1 requests the last page */
				if (from == -1) {
					// Example: total 100, page size 25 gives a start of 75. If total is no larger
					// than the page size, the start is 0.
					int lastPageStart = total - lastElemIndex;
					if (lastPageStart > 0) {
						from = lastPageStart;
					} else {
						from = 0;
					}
				}

				if (lastElemIndex <= 0) {
					// With no limit, the expected count drives progress only.
					numberOfElements = total - from;
				} else {
					// Example: from 50 and page size 25 return the 51st to 75th matches; returned
					// is recorded as 25 even if fewer arrive.
					data.skip(from).limit(lastElemIndex);
					numberOfElements = lastElemIndex;
				}

				// On interrupt the loop stops, and the cancel message set below means the partial
				// page is never shown.
				for (GridFSFile file : data) {
					if (Thread.currentThread().isInterrupted()) {
						wasTerminated = true;
						break;
					}

					GridFsFileInfo gridFsFileInfo = GridFsFileInfo
							.fromGridFsFile(file);

					files.add(gridFsFileInfo);
					n++;
					reportProgress(viewForSwtThread, n, numberOfElements);
				}
			} catch (Exception e) {
				errorMessage = errorMessage(e);
			}

			if (wasTerminated) {
				errorMessage = "Operation was canceled.";
			}

			final String error = errorMessage;
			// hasMore compares skipped plus returned with total: skip 0, page 25, total 100 gives
			// 25 < 100, so more exists; the last-page start of 75 gives 100, so none.
			final FileListPage fileListPage = new FileListPage();
			fileListPage.files = files;
			fileListPage.skipped = from;
			fileListPage.limit = lastElemIndex;
			fileListPage.returned = numberOfElements;
			fileListPage.total = total;

			/* Perform UI update on GUI thread */
			display.asyncExec(() -> {
				// Untracking comes before the disposed check so the map entry is dropped even when
				// the window has closed.
				untrackThread(viewForSwtThread);

				if (viewForSwtThread.isDisposed()) {
					/* The window is already closed */
					return;
				}

				if (error.isEmpty()) {
					viewForSwtThread.endOperation();
					viewForSwtThread.showFileListPage(fileListPage);
				} else {
					MessageDialogs.showError(
							viewForSwtThread.getShell(),
							"Retrieving Files", error);
					viewForSwtThread.endOperation();
				}
			});
		};

		// The thread is tracked before it starts, so a cancel issued right after this method
		// returns finds it.
		Thread t = new NamedThread(mongoWorker,
				"GridFSViewController::writeWorker");
		trackThread(viewForSwtThread, t);
		t.start();
	}

	/**
	 * Integer percent done: 5 of 20 gives 25. A zero or negative expected count reports nothing,
	 * which avoids dividing by zero.
	 */
	private void reportProgress(FileListView viewForSwtThread, int n, int total) {
		if (total > 0) {
			viewForSwtThread.setProgress((int) ((double) n / (double) total * 100));
		}
	}

	/**
	 * Conflicts are settled with dialogs here, before any download, so this runs on the SWT
	 * thread; only the chosen pairs of GridFS file and target path reach the worker.
	 */
	public void writeOutFiles(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, List files,
			String dirIncludingTrailingSeparator) {
		final Display display = viewForSwtThread.getDisplay();

		/* Produce correct path */
		if (!dirIncludingTrailingSeparator.endsWith(File.separator)) {
			dirIncludingTrailingSeparator += System
					.getProperty("file.separator");
		}

		/* To be used within the worker lambda */
		final String targetDir = dirIncludingTrailingSeparator;

		/* Check which files should be written and already warn about overwriting */
		ArrayList<Pair<GridFsFileInfo, File>> filesToWrite = new ArrayList<Pair<GridFsFileInfo, File>>();
		// 0 means ask for each existing file, 1 overwrite all remaining, 2 skip all remaining.
		int duplicateAction = 0;

		for (Object obj : files) {
			GridFsFileInfo fileInfo = (GridFsFileInfo) obj;
			// Only the last path segment of the GridFS name is used: "docs/a.txt" becomes a.txt in
			// the target folder, after FileNames.sanitize.
			File inFile = new File(fileInfo.getName());
			File outFile = new File(
					dirIncludingTrailingSeparator
							+ FileNames.sanitize(inFile.getName()));

			if (outFile.exists()) {
				boolean overwrite = false;
				if (duplicateAction == 0) {
					int ret = MessageDialogs
							.open(
                                    viewForSwtThread.getShell(),
                                    "Write out files",
                                    outFile.getAbsolutePath()
                                            + " already exists. Overwrite?",
                                    3,
                                    new String[] { "&Overwrite",
                                            "Overwrite &all",
                                            "&Do not overwrite",
                                            "&Never overwrite", "&Cancel" },
                                    0);

					// Button indexes follow the label order. Overwrite and Do not overwrite apply
					// to this file only, the two all-or-never choices are remembered, and any
					// other result, such as Cancel, returns with nothing written and no thread
					// started.
					if (ret == 0) {
						overwrite = true;
					} else if (ret == 1) {
						duplicateAction = 1;
					} else if (ret == 2) {
						overwrite = false;
					} else if (ret == 3) {
						duplicateAction = 2;
					} else {
						return;
					}
				}

				// A remembered choice, whether just made or made earlier, also decides the current
				// file.
				if (duplicateAction == 1) {
					overwrite = true;
				} else if (duplicateAction == 2) {
					overwrite = false;
				}

				if (overwrite) {
					filesToWrite.add(new Pair<GridFsFileInfo, File>(fileInfo, outFile));
				}
			} else {
				filesToWrite.add(new Pair<GridFsFileInfo, File>(fileInfo, outFile));
			}
		}

		Runnable writeWorker = () -> {
			String errorMessage = "";
			int nOfFilesWritten = 0;
			boolean wasTerminated = false;
			int total = filesToWrite.size();
			int n = 0;

			try {
				GridFSBucket bucket = openBucket(connection, database, bucketName);
				for (Pair<GridFsFileInfo, File> pair : filesToWrite) {
					if (Thread.currentThread().isInterrupted()) {
						wasTerminated = true;
						break;
					}

					// The id is looked up again, so a file deleted since listing is skipped
					// without counting as written, though it still advances progress.
					Document filter = new Document("_id", pair.getFirst().getId());
					GridFSFile data = bucket.find(filter).first();
					if (data != null) {
						FileOutputStream stream = new FileOutputStream(pair.getSecond());
						bucket.downloadToStream(data.getId(), stream);
						stream.close();
						nOfFilesWritten++;
					}

					n++;
					reportProgress(viewForSwtThread, n, total);
				}

			}    catch (Exception e) {
                errorMessage = errorMessage(e);
			}

			if (wasTerminated) {
				errorMessage = "Operation was canceled.";
			}

			final String error = errorMessage;
			final int nOfFilesWrittenFinal = nOfFilesWritten;
			
            /* Switch back to GUI thread */
            display.asyncExec(() -> {
                untrackThread(viewForSwtThread);
                
                if (viewForSwtThread.isDisposed()) {
                    /* The window is already closed */
                    return;
                }
                
                if (!error.isEmpty()) {
                    MessageDialogs.showError(
                            viewForSwtThread.getShell(),
                            "Write out files", error);
                    
                }
                
                // The count is shown even after an error or cancel and covers only the files
                // downloaded before it.
                MessageDialogs.showInformation(viewForSwtThread.getShell(),
                        "Write out files", nOfFilesWrittenFinal
                                + " file(s) written to " + targetDir);
                
                viewForSwtThread.endOperation();
            });
		};

		Thread t = new NamedThread(writeWorker,
				"GridFSViewController::writeWorker");
		trackThread(viewForSwtThread, t);
		t.start();
	}

	/**
	 * Deletes in list order; a failure stops at that file, and those before it stay deleted.
	 */
	public void removeFiles(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, List files) {
		final Display display = viewForSwtThread.getDisplay();
		// Filled by the worker and read only in the GUI callback, which runs after the worker has
		// finished adding to it.
		final ArrayList filesRemoved = new ArrayList<>();

		Runnable removeWorker = () -> {
			String errorMessage = "";
			boolean wasTerminated = false;
			int total = files.size();
			int n = 0;

			try {
				GridFSBucket bucket = openBucket(connection, database, bucketName);

				for (Object obj : files) {
					GridFsFileInfo fileInfo = (GridFsFileInfo) obj;

					if (Thread.currentThread().isInterrupted()) {
						wasTerminated = true;
						break;
					}

					// The cast needs a BsonValue id, which is what fromGridFsFile copies from
					// GridFSFile.getId.
					bucket.delete((BsonValue) fileInfo.getId());
					filesRemoved.add(fileInfo);

					n++;
					reportProgress(viewForSwtThread, n, total);
				}
			} catch (Exception e) {
				errorMessage = errorMessage(e);
			}

			if (wasTerminated) {
				errorMessage = "Operation was canceled.";
			}

			final String error = errorMessage;

			/* Switch back to GUI thread */
			display.asyncExec(() -> {
				untrackThread(viewForSwtThread);

				if (viewForSwtThread.isDisposed()) {
					/* The window is already closed */
					return;
				}

				// After an error the view gets onRemoveFailed instead of per-file removals, even
				// for files already deleted.
				if (error.isEmpty()) {
					for (Object file : filesRemoved) {
						GridFsFileInfo fileInfo = (GridFsFileInfo) file;
						viewForSwtThread.removeFile(fileInfo);
					}

					viewForSwtThread.refreshList();
					viewForSwtThread.endOperation();
				} else {
					MessageDialogs.showError(viewForSwtThread.getShell(), "Remove files",
							error);
					viewForSwtThread.endOperation();
					viewForSwtThread.onRemoveFailed();
				}
			});
		};

		Thread t = new NamedThread(removeWorker,
				"GridFSViewController::writeWorker");
		trackThread(viewForSwtThread, t);
		t.start();
	}

	/**
	 * Uploads each local File in list order; with overwrite set, an existing GridFS file of the
	 * same name is deleted first.
	 */
	public void uploadFiles(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread, List filesToUpload,
			boolean keepPath, boolean overwrite) {
        final Display display = viewForSwtThread.getDisplay();
        final ArrayList fileIdsUploaded = new ArrayList<>();

        Runnable uploadWorker = () -> {
            String errorMessage = "";
            boolean wasTerminated = false;
            int total = filesToUpload.size();
            int n = 0;

            try {
                // withDisableMD5(true) stops the driver from computing an MD5, so uploaded files
                // carry none and getMd5 returns an empty string for them.
                GridFSBucket bucket = openBucket(connection, database, bucketName)
                    .withDisableMD5(true);

                for (Object obj : filesToUpload) {
                    File file = (File) obj;

                    if (Thread.currentThread().isInterrupted()) {
                        wasTerminated = true;
                        break;
                    }

                    // keepPath stores the full absolute local path as the GridFS name; otherwise
                    // only the last segment is used.
                    String filename = keepPath ? file.getAbsolutePath()
                            : file.getName();

                    Document filter = new Document(FileField.NAME.toString(),
                            filename);

                    // Only the first file found with that name is deleted; any others with the
                    // same name remain beside the new upload.
                    if (overwrite) {
                        GridFSFile existingFile = bucket
                                .find(filter)
                                .first();

                        if (existingFile != null) {
                            bucket.delete(existingFile.getObjectId());
                        }
                    }

                    ObjectId id;
                    // try-with-resources closes the input even when the upload throws.
                    try (FileInputStream in = new FileInputStream(file)) {
                        id = bucket.uploadFromStream(filename, in);
                    }

                    // The collected ids let the GUI callback reload the new documents once the
                    // worker ends.
                    fileIdsUploaded.add(id);

                    n++;
                    reportProgress(viewForSwtThread, n, total);

                }
            } catch (Exception e) {
                errorMessage = errorMessage(e);
            }

            if (wasTerminated) {
                errorMessage = "Operation was canceled.";
            }

            final String error = errorMessage;

            /* Switch back to GUI thread */
            display.asyncExec(() -> {
                untrackThread(viewForSwtThread);

                if (viewForSwtThread.isDisposed()) {
                    /* The window is already closed */
                    return;
                }

                // These lookups run on the SWT thread, one per uploaded id; ids no longer found
                // are skipped.
                GridFSBucket bucket = openBucket(connection, database, bucketName);
                GridFsFileInfo firstElement = null;

                for (Object fileId : fileIdsUploaded) {
                    GridFSFile file = bucket
                            .find(new Document("_id", fileId)).first();
                    if (file == null) {
                        continue;
                    }

                    GridFsFileInfo uploadedFile = GridFsFileInfo
                            .fromGridFsFile(file);

                    if (firstElement == null) {
                        firstElement = uploadedFile;
                    }

                    viewForSwtThread.selectFile(uploadedFile, overwrite);
                }

                if (!error.isEmpty()) {
                    MessageDialogs.showError(viewForSwtThread.getShell(), "Add files",
                            error);
                }

                // firstElement is still null when nothing was uploaded or none of the uploads was
                // found again.
                viewForSwtThread.addFile(firstElement);
                viewForSwtThread.endOperation();
            });
        };

        Thread t = new NamedThread(uploadWorker,
                "GridFSViewController::writeWorker");
        trackThread(viewForSwtThread, t);
        t.start();
	}

	/**
	 * Splits at the last dot and keeps the dot with the extension: "report.tar.gz" gives
	 * report.tar and .gz, "README" gives README and an empty string, ".bashrc" gives an empty name
	 * and .bashrc.
	 */
	private static Pair splitExtension(String filename) {
		/* Split name and extension */
		int extensionIndex = filename.lastIndexOf('.');
		String name;
		String ext;

		if (extensionIndex == -1) {
			name = filename;
			ext = "";
		} else {
			name = filename.substring(0, extensionIndex);
			ext = filename.substring(extensionIndex);
		}

		return new Pair(name, ext);
	}

	/**
	 * Downloads one file to a new temp file, then opens it with the program the operating system
	 * links to its extension.
	 */
	public void openFile(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread,
			GridFsFileInfo fileInfo) {
		final Display display = viewForSwtThread.getDisplay();
		Pair parts = splitExtension(fileInfo.getName());
		final String name = (String) parts.getFirst();
		final String ext = (String) parts.getSecond();

		Runnable writeWorker = () -> {
			String errorMessage = "";
			boolean wasTerminated = false;

			try {
				GridFSBucket bucket = openBucket(connection, database,
						bucketName);
				Document idFilter = new Document("_id", fileInfo.getId());
				GridFSFile data = bucket.find(idFilter).first();

				if (data == null) {
					errorMessage = "Could not find " + fileInfo.getName();
				} else {
					// The extension becomes the temp-file suffix so the operating system can
					// choose the program; the name gets a fixed prefix.
					File out = File.createTempFile(
							FileNames.sanitize("studio3t" + name), ext);
					FileOutputStream stream = new FileOutputStream(out);
					bucket.downloadToStream(data.getId(), stream);
					stream.close();

					// The interrupt is checked only after the download, so a cancel during the
					// transfer still leaves the temp file but skips launching it.
					if (Thread.currentThread().isInterrupted()) {
						wasTerminated = true;
					} else {
						Program.launch(out.getAbsolutePath());
					}
				}
			} catch (Exception e) {
                errorMessage = errorMessage(e);
			}

			if (wasTerminated) {
				errorMessage = "Operation was canceled.";
			}

			final String error = errorMessage;

			/* Switch back to GUI thread */
			display.asyncExec(() -> {
				untrackThread(viewForSwtThread);
				if (viewForSwtThread.isDisposed()) {
					/* The window is already closed */
					return;
				}

				if (!error.isEmpty()) {
					MessageDialogs.showError(
							viewForSwtThread.getShell(),
							"Open file", error);
				}

				viewForSwtThread.endOperation();

			});
		};

		final Thread t = new NamedThread(writeWorker,
				"GridFSViewController::writeWorker");
		trackThread(viewForSwtThread, t);
		t.start();
	}

	/**
	 * Renames by id after checking that the file still exists; the local name changes only on
	 * success, on the SWT thread.
	 */
	public void renameFile(final MongoConnection connection, final String database,
			final String bucketName, final FileListView viewForSwtThread,
			GridFsFileInfo fileInfo, String newName) {
		final Display display = viewForSwtThread.getDisplay();

		Runnable writeWorker = () -> {
			String errorMessage = "";

			try {
				GridFSBucket bucket = openBucket(connection, database,
						bucketName);
				Document idFilter = new Document("_id", fileInfo.getId());
				GridFSFile data = bucket.find(idFilter).first();

				if (data == null) {
					errorMessage = "Could not find " + fileInfo.getName()
							+ " in GridFS.\nPlease refresh your view.";

				} else {
					// GridFS rename changes the filename in the file document only; the chunks
					// stay as they are.
					bucket.rename(data.getId(), newName);
				}
			} catch (Exception e) {
                errorMessage = errorMessage(e);
			}

			final String error = errorMessage;

			/* Switch back to GUI thread */
			display.asyncExec(() -> {
				untrackThread(viewForSwtThread);

				if (viewForSwtThread.isDisposed()) {
					/* The window is already closed */
					return;
				}

				if (error.isEmpty()) {
					fileInfo.setName(newName);
					viewForSwtThread.refreshList();
				} else {
					MessageDialogs
							.showError(viewForSwtThread.getShell(),
									"Rename file", error);
				}

				viewForSwtThread.endOperation();
			});
		};

		Thread t = new NamedThread(writeWorker,
				"GridFSViewController::writeWorker");
		trackThread(viewForSwtThread, t);
		t.start();
	}

	/**
	 * Parses the JSON on the calling thread; a parse error returns false with no thread started,
	 * and true only means the update was queued.
	 */
	public boolean updateMetadata(final MongoConnection connection,
			final String database, final String bucketName,
			final FileListView viewForSwtThread, GridFsFileInfo fileInfo,
			String metaDataString) {
		final Display display = viewForSwtThread.getDisplay();
		ExtendedJsonParser parser = new ExtendedJsonParser();
		RootDocument metaData;

		try {
			metaData = parser.parseDocument(metaDataString, false);
		} catch (DocumentParseException e) {
			return false;
		}

		// Converted to a driver Document now, before setIdField changes the RootDocument that
		// later becomes the file's in-memory metadata.
		final Document metaDataFinal = BsonConverter.toDocument(metaData);

		metaData.setIdField("_id");

		Runnable writeWorker = () -> {
			String errorMessage = "";

			try {
				GridFSBucket bucket = openBucket(connection, database,
						bucketName);
				Document idFilter = new Document("_id", fileInfo.getId());
				GridFSFile data = bucket.find().first();
				// The files collection is used directly because metadata is written with a plain
				// updateOne.
				MongoCollection filesColl = (connection
						.getMongoClient()
						.getDatabase(database))
						.getCollection(bucketName + ".files");
				Document fileDoc = (Document) filesColl.find(idFilter).first();

				if (data == null || fileDoc == null) {
					errorMessage = "Could not find " + fileInfo.getName()
							+ " in GridFS.\nPlease refresh your view.";

				} else {
					// Updates.set replaces the whole metadata field with the new document rather
					// than merging keys.
					filesColl.updateOne(
							Filters.eq("_id", fileInfo.getId()),
							Updates.set("metadata", metaDataFinal));
				}
			} catch (Exception e) {
                errorMessage = errorMessage(e);
			}

			final String error = errorMessage;

			/* Switch back to GUI thread */
			display.asyncExec(() -> {
				untrackThread(viewForSwtThread);

				if (viewForSwtThread.isDisposed()) {
					/* The window is already closed */
					return;
				}

				if (error.isEmpty()) {
					// The flag is cleared because the metadata now comes from JSON that parsed
					// without error.
					fileInfo.setMetadataInvalid(false);
					fileInfo.setMetadata(metaData);
					viewForSwtThread.refreshList();
				} else {
					MessageDialogs
							.showError(viewForSwtThread.getShell(),
									"Update file", error);
				}

				viewForSwtThread.endOperation();
			});
		};

		Thread t = new NamedThread(writeWorker,
				"GridFSViewController::writeWorker");
		trackThread(viewForSwtThread, t);
		t.start();
		return true;
	}

	/**
	 * Order matters: MongoSocketException and MongoInterruptedException both extend
	 * MongoException, so they are tested before the general MongoException branch. The returned
	 * text is what the error dialogs show.
	 */
	private String errorMessage(Exception e) {
        String errorMsg;
        
        if (e instanceof MongoSocketException)   {
            errorMsg = "Connection error!";
            Logger.error(errorMsg);
            /* Log only the message, not the stack trace */
            Logger.error(e.getMessage());
        } else if (e instanceof MongoInterruptedException) {
            errorMsg = "Operation interrupted!";
            Logger.info(errorMsg);
            
            /* Log the message too */
            Logger.info(e.getMessage());
        } else if (e instanceof MongoException) {
            /* Use error message from driver */
            errorMsg = "Database error:\n" + e.getMessage();
            Logger.error(errorMsg);
        } else if (e instanceof IllegalStateException) {
            errorMsg = "An unexpected error occurred:\n" + e.getMessage();

            Logger.error(errorMsg);
            Logger.error(e);
        } else {
            errorMsg = "An error occurred while accessing the database:\n" + e.getMessage();
            
            Logger.error(errorMsg);
            Logger.error(e);
        }
        
        return errorMsg;
    }
	
	/**
	 * A new bucket handle is made on every call; GridFS then uses the collections bucketName.files
	 * and bucketName.chunks in that database.
	 */
	private GridFSBucket openBucket(final MongoConnection connection, final String database,
			final String bucketName) {
		return GridFSBuckets.create(connection.getDatabase(database), bucketName);
	}
}

/*
 * Keeps saved tasks in an in-memory map keyed by name, and stores each one as a file named by the
 * task id in the tasks folder of the app's dot directory. Each file is a zip whose first entry,
 * named 3t.task, holds the task map as XStream XML. writeTaskFile produces it and loadTask reads
 * it back through Task.fromMap. loadAll rebuilds the map from disk, and save, create, copy, rename
 * and delete change both the folder and the map. Files that fail to parse become InvalidTask
 * entries that remember their path, so they can still be listed and deleted.
 */
package app.task;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.f.scheduling.TaskLocation;
import t3.f.scheduling.TaskSaveDialog;
import t3.f.scheduling.TaskScope;
import t3.utils.AppPaths;
import t3.utils.XStreams;
import t3.utils.gui.dialogs.MessageDialogs;

public class TaskManager {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static TaskManager instance;
	private final Path tasksPath;
	/**
	 * Task name to Task; a later put under the same name replaces the earlier entry.
	 */
	private final Map tasksByName;

	private TaskManager() {
		tasksPath = Paths.get(AppPaths.getDotDirectory().toString(), "tasks");
		tasksByName = new HashMap();
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public Task saveTask(Task task, Runnable onSaved, Consumer onError) {
		try {
			// Saving over an existing name takes the old id, so writeTaskFile overwrites the same
			// file instead of leaving two files with one name.
			Task origTask = (Task) tasksByName.get(task.getName());
			if (origTask != null) {
				tasksByName.remove(task.getName());	
				task.setId(origTask.getId()); 
			}
			writeTaskFile(task);
			onSaved.run();
			return task;
		} catch (IOException e) {
			Logger.error(e);
			onError.accept(e);
			return null;
		}
	}

	public Task createTask(Shell shell, TaskScope scope, TaskLocation location, Function buildTask,
						   Consumer onSaved, Consumer onError) {
		TaskSaveDialog dialog = new TaskSaveDialog(shell, scope, location);
		// Reopens the dialog after an overwrite is declined; returns null when the dialog is
		// cancelled or saving fails.
		while (dialog.open() == Window.OK) {
			String name = dialog.getTaskName();
			Task task = (Task) buildTask.apply(name);
			boolean confirm = true;
			// Overwrite confirmation is only asked for when the task is also saved locally.
			if (dialog.isAlsoSaveLocal() && tasksByName.containsKey(name)) {
				confirm = MessageDialogs.showConfirmWithLabel(AppWindow.current().getShell(), "Task already exists",
						"A task with the name " + name + " already exists.\n\nWould you like to overwrite the existing task?",
						"Overwrite");
			}
			if (!confirm) {
				continue;
			}
			try {
				// When not saving locally, the built task is returned without writing a file or
				// calling onSaved.
				if (dialog.isAlsoSaveLocal()) {
					Task existingTask = (Task) tasksByName.get(name);
					if (existingTask != null) {
						// The old task is deleted first because its file is named by its own id,
						// which differs from the new task's id.
						deleteTask(existingTask);
					}
					writeTaskFile(task);
					onSaved.accept(task);
				}
				return task;
			} catch (Exception e) {
				Logger.error(e);
				onError.accept(e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the parsed task, or an InvalidTask holding the file's name entry or a generated
	 * placeholder name, together with the path.
	 */
	public Task loadTask(InputStream taskSource, Path filePath) {
		String fileTaskName = "";
		XStream xStream = XStreams.create();
		try {
			ZipInputStream zIn = new ZipInputStream(taskSource);
			ZipEntry rootEntry = zIn.getNextEntry();
			// A stream with no entries gives a null entry and a NullPointerException here, which
			// is handled in the unrecognized-format branch.
			if (!rootEntry.getName().equals("3t.task")) {
				throw new IllegalStateException();
			}
			Map taskMap = (Map) xStream.fromXML(zIn);
			Task task = Task.fromMap(taskMap);
			if (task != null) {
				return task;
			}
			// Reached only when Task.fromMap returned null, so the stored name can still label the
			// InvalidTask.
			fileTaskName = (String) taskMap.get("name");
		} catch (ZipError | ZipException | NullPointerException | IllegalStateException e) {
			MessageDialogs.showErrorWithCause(AppWindow.current().getShell(), "Loading task", "Unrecognized file format", e);
			Logger.error(e, "Failed to load task (unrecognized file format)");
		} catch (Exception e) {
			MessageDialogs.showErrorWithCause(AppWindow.current().getShell(), "Loading task",
					"Unable to load file '" + filePath + "'", e);
			Logger.error(e, "Failed to load task (unable to load file)");
		}
		// Errors thrown before the name was read leave it empty, so a unique placeholder is
		// generated.
		if (fileTaskName.isEmpty()) {
			fileTaskName = nextFailedName();
		}
		return new InvalidTask(fileTaskName, filePath);
	}

	/**
	 * Tries the bare prefix first, then appends 1, 2 and so on; e.g. if the prefix and prefix plus
	 * 1 are taken, the result is prefix plus 2.
	 */
	private String nextFailedName() {
		String prefix = "Failed to load task name ";
		String result = prefix;
		int index = 1;
		while (tasksByName.containsKey(result)) {
			result = prefix + index++;
		}
		return result;
	}

	public List loadAll() {
		// Clearing first drops tasks whose files are gone; a missing folder yields an empty list.
		tasksByName.clear();
		if (Files.notExists(tasksPath.toAbsolutePath())) {
			Logger.info("Tasks file does not exist: " + tasksPath.toString());
			return getTasks();
		}
		try (Stream<Path> paths = Files.walk(Paths.get(tasksPath.toString()))) {
			paths.filter((Predicate<Path>) Files::isRegularFile).forEach((filePath) -> {
				Task task = null;
				// Path.endsWith compares whole trailing path elements, so only files named exactly
				// .DS_Store are skipped.
				if (!filePath.endsWith(".DS_Store")) {
					try (InputStream fileIn = new BufferedInputStream(new FileInputStream(filePath.toString()))) {
						task = loadTask(fileIn, filePath);
					} catch (Exception e) {
						MessageDialogs.showErrorWithCause(AppWindow.current().getShell(), "Loading task",
								"Unable to load file '" + filePath + "'", e);
						Logger.error(e, "Failed to load task (unable to load file)");
					}
				}
				if (task != null) {
					// Files whose tasks share a name overwrite each other here, and the last one
					// walked wins.
					tasksByName.put(task.getName(), task);
				}
			});
		} catch (IOException e) {
			Logger.error(e, "Failed to load tasks from " + tasksPath);
		}
		return getTasks();
	}

	public List getTasks() {
		return Lists.newArrayList(tasksByName.values());
	}

	private void writeTaskFile(Task task) throws IOException {
		// Creates the folder on first use; the file is named by the task id, so writing the same
		// task again replaces its file.
		if (!Files.exists(tasksPath)) {
			Files.createDirectories(tasksPath);
		}
		try (ZipOutputStream zOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(
				Paths.get(tasksPath.toString(), task.getId().toString()))))) {
			XStream xStream = XStreams.create();
			ZipEntry entry = new ZipEntry("3t.task");
			zOut.putNextEntry(entry);
			xStream.toXML(task.toMap(), zOut);

			// The map is updated only after toXML has returned.
			tasksByName.put(task.getName(), task);
		}
		AppWindow.current().showCpDialog();
	}

	public Task copyTask(Task task) throws IOException {
		Task copy = task.copy();
		// Tries "Copy of <name>", then "(1)", "(2)" and so on appended until the name is unused;
		// the copy already has a new id from Task.copy, so it gets its own file.
		String baseName = "Copy of " + copy.getName();
		String name = baseName;
		if (tasksByName.containsKey(name)) {
			int i = 0;
			do {
				++i;
				name = "Copy of " + copy.getName() + "(" + i + ")";
			} while (tasksByName.containsKey(name));
		}
		copy.setName(name);
		writeTaskFile(copy);
		return copy;
	}

	public void deleteTask(Task task) throws IOException {
		Path path;
		// InvalidTask entries are removed by the path they were loaded from; others by their id
		// file name.
		if (task instanceof InvalidTask) {
			path = ((InvalidTask) task).getPath();
		} else {
			path = Paths.get(tasksPath.toString(), task.getId().toString());
		}
		try {
			// If the file no longer exists, the map entry stays and no tab is refreshed.
			if (Files.exists(path)) {
				Files.delete(path);
				tasksByName.remove(task.getName());
				TabManager.getInstance().refreshTab(task);
			}
		} catch (Exception e) {
			Logger.error(e, "Failed to delete task: ");
			throw e;
		}
		AppWindow.current().showCpDialog();
	}

	public void renameTask(Task renamedTask, String newName) throws IOException {
		// Refuses a name that is already taken, including the task's own current name.
		if (this.tasksByName.containsKey(newName)) {
			throw new IOException("A task with the name " + newName + " already exists.");
		}
		// The copy keeps the old name, which is used to remove the old map entry and to refresh
		// its tab; the renamed task keeps its id, so its file is rewritten in place.
		Task copy = renamedTask.copy();
		renamedTask.setName(newName);
		this.tasksByName.remove(copy.getName());
		try {
			writeTaskFile(renamedTask);
			TabManager.getInstance().refreshTab(copy);
		} catch (IOException e) {
			Logger.error(e, "Failed to rename task: " + e.getMessage());
			throw e;
		}
	}
}

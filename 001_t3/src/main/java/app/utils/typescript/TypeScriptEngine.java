package app.utils.typescript;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.NamedThread;

/**
 * The TypeScript engine in a Java object, responsible for loading it,
 * instantiating the runtime and delivering the necessary functions to .ts source
 * files.
 * 
 * <p>
 * Notes regarding the V8 runtime
 * <p>
 * All interactions with the V8 runtime must run in the main thread of the
 * engine. For that reason, this is running in a single-thread executor. The
 * asynchronous methods return a Future, which only indicates that the task was
 * submitted to the executor, not that it was executed completely.
 * <p>
 * To wait for the call to return, use the regular Future mechanisms like Future#get.
 */
public class TypeScriptEngine {

	/**
	 * Created on first use by getInstance; there is no synchronization, so the first call should
	 * happen on one thread.
	 */
	private static TypeScriptEngine instance;

	/**
	 * Set to true only at the end of a startup in which every step succeeded, and back to false by
	 * shutdown. createSession checks it.
	 */
	private boolean available = false;

	/**
	 * Written by a failed startup or shutdown on either the executor or the caller thread. Later
	 * errors overwrite earlier ones.
	 */
	private Throwable startupError;

	/**
	 * Reference to the J2V8 runtime.
	 */
	V8 v8;

	/**
	 * Reference to the virtual file system to access in-memory files.
	 */
	VirtualFileSystem virtualFileSystem;

	// the executor used by the engine for J2V8 calls
	private final ExecutorService executor = Executors
			.newSingleThreadExecutor(runnable -> new NamedThread(runnable, "TypeScriptEngineThread"));

	// milliseconds to wait for any call to J2V8
	private static final long CALL_TIMEOUT_MILLIS = 20000;

	private TypeScriptEngine() {
	}

	/**
	 * Lazy-initialization for the engine.
	 * 
	 * @return The singleton instance for the engine.
	 */
	public static TypeScriptEngine getInstance() {
		// Unsynchronized check-then-create: two threads racing here can each build an engine with
		// its own executor.
		if (instance == null)
			instance = new TypeScriptEngine();
		return instance;
	}

	/**
	 * Starts the engine on the executor thread by instantiating the V8 runtime.
	 * This method doesn't wait for the call to return, which means it will
	 * return immediately with a Future instance. To synchronously wait for the
	 * startup call to finish, use Future#get.
	 * 
	 * @return The Future for running this command on the executor.
	 */
	public Future startAsync() {
		// A no-op listener, so callers that only need the Future share one code path.
		return startAsync(listener -> {
		});
	}

	/**
	 * Same as {@link #startAsync()}, but takes a startup listener that is notified
	 * on the executor thread when the startup is finished.
	 * 
	 * @param listener The startup listener.
	 * @return The Future for running this command on the executor.
	 */
	public Future startAsync(StartupListener listener) {
		// Runs on the single engine thread, so every later V8 call queued behind it sees a fully
		// built runtime.
		return executor.submit(() -> {
			try {
				// The order matters: initLanguageServices needs both v8 and virtualFileSystem
				// already set.
				v8 = createRuntime();
				virtualFileSystem = new VirtualFileSystem();
				initLanguageServices();

				// Reached only if all three steps above succeed. Any failure leaves the engine
				// unavailable.
				available = true;
			} catch (Throwable e) {
				startupError = e;
				Logger.error(e, "Exception while starting up TypeScriptEngine.");
			} finally {
				// Runs on both success and failure, so the listener always learns the outcome.
				// Passing false signals a failed startup.
				listener.startupFinished(available);
			}
		});
	}

	/**
	 * Synchronously starts up the engine and waits for it to complete in the caller
	 * thread.
	 * 
	 * @param timeout The timeout for the startup procedure.
	 * @throws TypeScriptException Is thrown when something unexpected happened
	 *                             during startup.
	 */
	public void startBlocking(Duration timeout) throws TypeScriptException {
		try {
			// A timeout here only stops the wait. The startup task keeps running on the executor
			// and may still finish later.
			startAsync().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
			if (!available)
				throw new TypeScriptException("Exception during startup.", startupError);
		} catch (TypeScriptException e) {
			throw e;
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the method returns without throwing, so the
			// caller cannot tell this case from success.
			Thread.currentThread().interrupt();
		} catch (Throwable e) {
			startupError = e;
			Logger.error(e, "Exception while starting up TypeScriptEngine.");
			throw new TypeScriptException("Exception during startup.", e);
		}
	}

	/**
	 * Shuts the engine down and its V8 runtime on the executor thread.
	 * 
	 * @return The Future for running this command on the executor.
	 */
	public Future shutdownAsync() {
		return shutdownAsync(listener -> {
		});
	}

	/**
	 * Shuts the engine down and its V8 runtime on the executor thread, just like
	 * {@link #shutdownAsync()}, but takes an additional listener which is called
	 * after the shutdown is complete.
	 * 
	 * @param listener The startup listener.
	 * @return The Future for running this command on the executor.
	 */
	public Future shutdownAsync(StartupListener listener) {
		// This task runs on the executor that it then shuts down, so nothing queued after it will
		// run.
		return executor.submit(() -> {
			try {
				// The null check covers a shutdown after a failed or never-run startup, where v8
				// was never assigned.
				if (v8 != null)
					v8.release(false);

				// shutdownNow interrupts the running thread, which is this task itself. The task
				// still completes, but any later submit is rejected.
				if (executor != null)
					executor.shutdownNow();

				available = false;

			} catch (Throwable e) {
				startupError = e;
				Logger.error(e, "Exception while shutting down TypeScriptEngine.");
			} finally {
				// Passes true when the engine ended up unavailable, reusing StartupListener as a
				// shutdown callback.
				listener.startupFinished(!available);
			}
		});
	}

	/**
	 * Shuts down the engine blocking and waits for it to complete in the caller
	 * thread.
	 * 
	 * @param timeout The timeout for the shutdown procedure.
	 * @throws TypeScriptException Is thrown when something unexpected happened
	 *                             during shut down.
	 */
	public void shutdownBlocking(Duration timeout) throws TypeScriptException {
		try {
			// Because the executor is shut down, calling this a second time fails at submit and is
			// reported as a TypeScriptException.
			shutdownAsync().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Throwable e) {
			startupError = e;
			Logger.error(e, "Exception while shutting down TypeScriptEngine.");
			throw new TypeScriptException("Exception during shutdown.", e);
		}
	}

	/**
	 * Returns the startup error if any occurred.
	 * 
	 * @return The startup error (if any) or null.
	 */
	public Throwable getStartupError() {
		return startupError;
	}

	/**
	 * Creates a {@link ScriptSession} instance on the caller thread.
	 * 
	 * @return A ScriptSession instance.
	 * @throws TypeScriptException Is thrown when the creation of a ScriptSession
	 *                             failed.
	 */
	public ScriptSession createSession() throws TypeScriptException {
		// A session can only be created after a successful startup and before shutdown.
		ensureAvailable();

		return new ScriptSession(this);
	}

	/**
	 * Calls the given callable on the executor and waits for a result synchronously
	 * in the calling thread.
	 * 
	 * @param callable The callable to resolve.
	 * @return The result of the callable.
	 * @throws TypeScriptException Is thrown when the call couldn't be completed or
	 *                             is in a timeout.
	 */
	private Object callOnEngineThread(Callable callable) throws TypeScriptException {
		try {
			// Every V8 access goes through this one thread, because the runtime must only be used
			// from the thread that created it. Waits at most 20000 ms.
			return executor.submit(callable).get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			throw new TypeScriptException("Failed to complete call to J2V8.", e);
		}
	}

	/**
	 * Runs the given task on the engine executor and waits for a synchronous
	 * result.
	 * 
	 * @param runnable The runnable to run on the executor.
	 * @throws TypeScriptException Is thrown when the run failed or is in a timeout.
	 */
	final void runOnEngineThread(Runnable runnable) throws TypeScriptException {
		try {
			// Same 20000 ms limit as callOnEngineThread. A timed-out task may still run later on
			// the engine thread.
			executor.submit(runnable).get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			throw new TypeScriptException("Failed to complete call to J2V8.", e);
		}
	}

	/**
	 * Throws an exception if the engine is not available.
	 * 
	 * @throws TypeScriptException Is thrown when the engine is not available.
	 */
	private void ensureAvailable() throws TypeScriptException {
		if (!available)
			throw new TypeScriptException("TypeScriptEngine is not available.");
	}

	/**
	 * Returns the virtual file system used by the engine.
	 * 
	 * @return The virtual file system used by the engine.
	 */
	final VirtualFileSystem getVirtualFileSystem() {
		return virtualFileSystem;
	}

	/**
	 * Returns null when the resource is missing instead of throwing. The stream is not closed
	 * here.
	 */
	private static String readResource(String name) throws IOException {
		String ret = null;

		InputStream stream = TypeScriptEngine.class.getResourceAsStream(name);
		if (stream != null) {
			StringWriter writer = new StringWriter();
			IOUtils.copy(stream, writer, "UTF-8");

			ret = writer.toString();
		}

		return ret;
	}

	/**
	 * Creates the actual V8 runtime. This is a very slow operation and no
	 * interaction with the V8 runtime is possible before this is finished. Always
	 * call this in an asynchronous way.
	 * 
	 * @return The newly created V8 runtime.
	 * @throws TypeScriptException Is thrown when the creation failed.
	 */
	private static V8 createRuntime() throws TypeScriptException {
		try {
			// find dir for temp files independent of OS and other stuff
			Path commonSettingsPath = AppPaths.getDotDirectory();
			// Without the dot directory there is nowhere to put the per-run working directory, so
			// startup fails.
			if (commonSettingsPath == null) {
				throw new IOException("The common settings path is unavailable.");
			}

			// This is the directory holding the working directories where the ts engine
			// keeps all needed temp resources for the time it is running.
			Path workingDirsPath = commonSettingsPath.resolve("typescript-engine").resolve("libs");

			File workingDirsPathFile = workingDirsPath.toFile();
			// mkdirs returns false when the directory already exists, so isDirectory separates
			// "already there" from "failed".
			if (!workingDirsPathFile.mkdirs() && !workingDirsPathFile.isDirectory()) {
				throw new IOException("Could not create typescript-engine libs directory.");
			}

			// find all existing working dirs
			List<File> usedDirs = Files.list(workingDirsPath).map(Path::toFile).filter(File::isDirectory)
					.collect(Collectors.toList());

			// Directories whose .lock is still held belong to another running engine process and
			// are kept. Unlocked ones are leftovers and get deleted.
			for (File usedDir : usedDirs) {
				// isLocked creates a .lock file when none exists, so a directory without one
				// counts as unlocked and is removed.
				if (!isLocked(usedDir)) {
					try {
						// delete the directory and all of its contents, as it is not
						// used by any running engine.
						FileUtils.deleteDirectory(usedDir);
					} catch (Exception e) {
						Logger.warn(e, "Failed to cleanup temp directory.");
						// next time maybe
					}
				}
			}

			// create the actual engine temp directory to make it available for V8
			Path tmpDir = Files.createTempDirectory(workingDirsPath, null);

			// lock .lock file so we can recognize for future runs that the dir is still
			// used by this one
			acquireLock(tmpDir.toFile());

			// V8 uses tmpDir as its temporary directory. The lock taken above keeps other
			// processes from deleting it while this process runs.
			return V8.createV8Runtime(null, tmpDir.toAbsolutePath().toString());
		} catch (IOException e) {
			throw new TypeScriptException("Could not create temporary directory.", e);
		}
	}

	/**
	 * Locks the .lock file in the given directory (used by the Typescript engine)
	 * in the file system in order not to be deleted. The file is left open so that
	 * the lock is held as long as this process runs.
	 * 
	 * @param directory The directory where to lock the ".lock" file.
	 * @throws IOException Is thrown when the lock could not be acquired or the
	 *                     .lock file could not be created.
	 */
	private static void acquireLock(File directory) throws IOException {
		File lockFile = new File(directory, ".lock");
		// Fails if .lock already exists. The directory is freshly created, so the file is expected
		// to be new.
		if (!lockFile.createNewFile()) {
			throw new IOException("Could not create .lock file");
		}

		// Deliberately left unclosed: closing the file or channel would release the lock.
		RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");

		// A blocking lock. No other process knows about this new directory, so it should be
		// granted at once.
		FileLock lock = raf.getChannel().lock();
		Logger.debug("Got file lock to temporary directory '" + directory + "': " + lock);
	}

	/**
	 * Returns whether the ".lock" file in the given directory is locked by another
	 * process. It tries to acquire the lock on the ".lock" file and releases it
	 * immediately after attempting to acquire it.
	 * 
	 * @param directory The directory with the ".lock" file in it.
	 * @return Whether the ".lock" is locked or not.
	 * @throws IOException Is thrown when the .lock file could not be opened.
	 */
	private static boolean isLocked(File directory) throws IOException {
		// Opening in "rw" mode creates the file if it is missing.
		File lockFile = new File(directory, ".lock");

		// we use a try-with-resources here in order to automatically close the channel
		// and by this the lock.
		try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
				FileChannel channel = raf.getChannel()) {
			// we try to acquire the lock of the file... if it fails some other process uses
			// it, so we will return true (= .lock is locked).
			FileLock lock = channel.tryLock();
			Logger.debug("Got file lock to temporary directory '" + directory + "': " + lock);

			// tryLock returns null when another process holds the lock. If it returns a lock
			// instead, that lock is released when the channel closes.
			return lock == null;
		}
	}

	/**
	 * Loads typescriptServices.js and languageService.js from the package resources
	 * into the V8 runtime and registers the Java functions they use.
	 */
	private void initLanguageServices() {
		try {
			// typescriptServices.js must be loaded before languageService.js, which is run
			// afterwards and relies on it.
			String source = readResource("/t3/utils/typescript/typescriptServices.js");
			v8.executeVoidScript(source);

			// register a "console" object so that console.log calls from JavaScript
			// are forwarded to Java.
			TypeScriptEngine$Console console = new TypeScriptEngine$Console();
			// The Java side's handle to the JavaScript object is released once the object is
			// registered. The global "console" stays in the runtime.
			V8Object consoleObj = new V8Object(v8);
			v8.add("console", consoleObj);
			consoleObj.registerJavaMethod(console, "log", "log", new Class[] { String.class });
			consoleObj.release();

			// Register the languageService source file and its lib functions into the runtime.
			source = readResource("/t3/utils/typescript/languageService.js");
			v8.executeVoidScript(source);
			final TypeScriptEngine$LibFunctions lib = new TypeScriptEngine$LibFunctions(virtualFileSystem);
			// These functions are registered after languageService.js has run, so that script
			// cannot call them during its own top-level evaluation.
			v8.registerJavaMethod(lib, "readFileContents", "readFileContents", new Class[] { String.class });
			v8.registerJavaMethod(lib, "currentWorkingDirectory", "currentWorkingDirectory", new Class[]{});
		} catch (IOException e) {
			throw new RuntimeException("Could not init the languages services.", e);
		}
		
	}

	/**
	 * Retrieves access-object for the language service from the TypeScript V8Object,
	 * which can be used to mirror the language service from JS to Java.
	 * You own the resulting V8Object instance and therefore must release it manually
	 * if it is no longer being needed.
	 * @return The newly created access-object.
	 * @throws TypeScriptException Is thrown when the call couldn't be completed or
	 *                             is in a timeout.
	 */
	final V8Object getLanguageServiceAccess() throws TypeScriptException {
		// The returned object is created on the engine thread. The caller owns it and must release
		// it.
		return (V8Object) callOnEngineThread(() -> {
			return v8.executeObjectScript("createLanguageServiceAccess()");
		});
	}
}

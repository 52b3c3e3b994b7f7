/*
 * Boots and runs the desktop UI on the calling thread. It applies theme and crash-handling
 * settings, creates the SWT Display, loads saved state, and builds the main shell and window. It
 * then starts background services and pumps events until the main shell is disposed. Several
 * services register stop actions with AppLicense.addShutdownHook; these run after the loop, before
 * the controller and then the Display are disposed. The static fields are set by run, so the
 * getters and runOnUiThread only give meaningful results once run has reached them.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.security.Security;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.analysis.ui.AnalysisController;
import t3.analysis.impl.AnalysisControllerImpl;
import t3.common.crash.CrashReporter;
import t3.common.license.License;
import t3.common.lic.account.LicenseManager;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.splash.WhatsNewDialog;
import app.task.TaskManager;
import app.task.TaskScheduler;
import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.ConnectionManager;
import t3.utils.executable.ExecutableFactory;
import app.utils.gui.SystemFonts;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.ThemeOption;
import t3.utils.server3t.LicenseManagerRelay;
import t3.utils.state.StateManager;
import t3.utils.state.StateWorker;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.debug.ResourceMonitor;
import t3.utils.telemetry.ConnectionLogger;
import app.utils.typescript.TypeScriptEngine;

import t3.eldanex.splash.SplashType;
public class AppRunner {

    private static AppController appController;
    /**
     * Thread that called run; the default exception handler and runOnUiThread compare against it.
     * It is null until run starts.
     */
    private static Thread uiThread;
    /**
     * Single Display for the session; debug builds take it from the ResourceMonitor instead of
     * constructing it here.
     */
    private static Display display;
    private static Shell mainShell;
    /**
     * Package-visible because MainShellCloseListener opens it after the what's-new dialog closes.
     */
    static AppWindow appWindow;

    static {
        // Registers the Bouncy Castle JCA provider when the class loads; Security.addProvider
        // ignores a provider that is already installed, so repeated registration has no effect.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void run() {

        // -------------------------------------------------------------

        ThemeOption theme = AppProperties.getInstance().getTheme();
        
        // The property must be set before the Display below is created to take effect. It is set
        // when the system theme is chosen, or when dark is chosen while the OS itself is dark, and
        // reset to false once startup is done.
        if ( theme == ThemeOption.system_theme
             || ( Display.isSystemDarkTheme() && theme == ThemeOption.dark_theme ) ) {
            System.setProperty( "org.eclipse.swt.display.useSystemTheme", "true" );
        }

        // -------------------------------------------------------------

        uiThread = Thread.currentThread();
        Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) -> {
            // if an exception happens on another thread than the UI, don't report it
            if (t == uiThread) {
                CrashReporter.INSTANCE.handleCaughtException(e);
            }
            Logger.error(e, "Uncaught exception on thread {}", t.getName());
        });

        AppLicense.loadExtraProperties();

        if (Platform.isWindows()) {
            // The app name must be set before the Display exists; Windows gets a fixed identifier
            // rather than the licensed name.
            Display.setAppName("3TSoftwareLabs.Studio3T");
        } else {
            Display.setAppName(AppLicense.getName());
        }

        ResourceMonitor monitor = null;
        // In debug builds the Display comes from a ResourceMonitor so native resource use can be
        // reported after the event loop.
        if (AppLicense.isDebugVersion()) {
            monitor = new ResourceMonitor();
            display = monitor.getDisplay();
        } else {
            display = new Display();
        }
        logDisplayDpi(display);

        // force a crash with system property "3t.force-crash" for easy manual test of crash reporting
        if (StringUtils.isNotBlank(System.getProperty("3t.force-crash"))
                && System.getProperty("3t.force-crash").equals("true")) {
            // Thrown on the UI thread before any state or window exists, so it reaches the default
            // handler above and goes to the crash reporter.
            throw new RuntimeException("Forced RuntimeException");
        }

        SystemFonts.loadEditorFont();

        ThemeManager.instance.loadTheme(display);


        // -----------------------------------------------------------------
        // load main application state

        boolean saveState = AppProperties.getInstance().isSaveApplicationState();

        // Stays null when state saving is off; StateManager is then initialized without a file and
        // cleared before it starts.
        Path stateLocation = null;
        if (saveState) {
            // Debug builds use their own file so they never share state with release builds.
            String stateFileName = AppLicense.isDebugVersion() ? "state.debug" : "state";
            stateLocation = AppPaths.resolveInRoamingDirectoryOf(stateFileName);
        }

        StateManager.initializeAt(stateLocation);
        if (!saveState) {
            StateManager.getInstance().clearAll();
        }
        StateManager.getInstance().start();
        AppLicense.addShutdownHook(StateManager.getInstance()::stop);

        // -----------------------------------------------------------------

        // first creates the main Shell, and after the AppWindow (which uses the main Shell)
        mainShell = new Shell(display, SWT.SHELL_TRIM);
        appWindow = AppWindow.create(mainShell);

        configureAppInfo();

        // ------------------------------------------------------------
        // TypeScript engine

        startTypeScriptEngine();
        AppLicense.addShutdownHook(AppRunner::shutdownTypeScriptEngine);


        // ------------------------------------------------------------

        LicenseManager.getInstance().startPeriodicRefresh();

        LicenseManagerRelay.getInstance().start();
        AppLicense.addShutdownHook(LicenseManagerRelay.getInstance()::stop);

        // ------------------------------------------------------------

        appController = new AppController(appWindow);
        // Temporary key files are deleted and the date display time zone applied before connections are used.
        appController.deleteTempKeyFiles();
        appController.applyDateDisplayTimeZone();

        // ------------------------------------------------------------

        ConnectionManager connectionManager = appController.getConnectionManager();

        ConnectionInfoLookups.setDefaultLookup(connectionManager);

        AnalysisController reportHost = new AnalysisControllerImpl(connectionManager);
        reportHost.setCompletionCallback(() -> {
            appWindow.updateActions(appWindow.getShell());
        });
        appWindow.bindReportHost(reportHost);

        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

        // -----------------------------------------------------------------

        appWindow.show();

        if (AppLicense.isDebugVersion()) {
            // The monitor only starts when the showSwtNativeResourceMonitor property is set to any
            // value. It is started asynchronously, after the window's shell exists, and is given
            // the single prefix t3.
            if (monitor != null && null != System.getProperty("showSwtNativeResourceMonitor")
            ) {
                // Copied to a final local because monitor is reassigned above, so the lambda
                // cannot capture it.
                final ResourceMonitor mon2 = monitor;
                SwtHelper.runAsyncOnDefaultDisplay(
                        () -> mon2.startMonitoring(appWindow.getShell(),
                                Collections.singleton("t3.")));
            }
        }


        // -----------------------------------------------------------------

        display.setErrorHandler(e -> {
            // An Error during event dispatch is reported and the window's shell disposed.
            CrashReporter.getInstance().handleCaughtException(e);
            appWindow.getShell().dispose();
        });
        display.setRuntimeExceptionHandler(e -> {
            CrashReporter.getInstance().handleCaughtException(e);
            // A runtime exception also puts the window into a temporarily locked state before its
            // shell is disposed.
            appWindow.setTemporarilyLocked(true);
            appWindow.getShell().dispose();
        });

        // Null unless the installation-id flag is set; otherwise the main window opens only when
        // the what's-new dialog's shell closes.
        WhatsNewDialog whatsNewDialog = showFeaturesDialogIfNeeded(appWindow.getShell());
        if (whatsNewDialog == null) {
            appWindow.open();
        } else {
            // when the splash dialog is closed, show the main one.
            whatsNewDialog.getShell().addShellListener(new MainShellCloseListener());

            // remember the version for which the what's-new dialog was shown
            AppProperties.getInstance().setWhatsNewHighestVersionShown(AppLicense.getConnectionInfo());
            AppProperties.getInstance().save();
        }

        // -----------------------------------------------------------------

        TaskManager.getInstance().loadAll();
        // Saved tasks are loaded before the scheduler starts; its stop is registered as a shutdown
        // hook.
        TaskScheduler.instance.start();

        AppLicense.addShutdownHook(TaskScheduler.instance::stop);

        // -----------------------------------------------------------------

        StateWorker.instance.start();
        AppLicense.addShutdownHook(StateWorker.instance::stop);

        // -----------------------------------------------------------------

        System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

        // -----------------------------------------------------------------

        startOldBundleCleaner();

        // A Throwable escaping the loop is reported instead of propagating, so the cleanup below
        // still runs.
        try {


            // Only disposal of mainShell ends the loop; closing other shells keeps it running.
            while (!mainShell.isDisposed()) {
                dispatchEvents();
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().handleCaughtException(e);
        }

        if (AppLicense.isDebugVersion() && monitor != null) {
            monitor.report();
            monitor.dispose();
        }

        AppLicense.runShutdownHooks();
        appController.dispose();
        display.dispose();
    }

    private static void startOldBundleCleaner() {
        NamedThread cleaner = new NamedThread(ExecutableFactory.thirdPartyCleanupTask(), "oldBundleCleaner");
        cleaner.start();
    }

    /**
     * Shows the features splash only when the installation-id flag is set; run treats a null
     * return as "open the main window now".
     */
    private static WhatsNewDialog showFeaturesDialogIfNeeded(Shell shell) {

        if (AppProperties.getInstance().isInstallationIdGenerated()) {
            WhatsNewDialog dlg = new WhatsNewDialog(shell, SplashType.FEATURES, null);
            dlg.show();

            return dlg;
        } else {
            return null;
        }
    }

    /**
     * One event-loop step: dispatches a pending event, or sleeps until the Display is woken when
     * nothing is queued.
     */
    private static void dispatchEvents() {
        if (!display.readAndDispatch()) {
            display.sleep();
        }
    }

    /**
     * Called off the UI thread, it runs the runnable directly. On the UI thread it runs the work
     * on an "offload" helper thread and keeps dispatching events until it finishes, so the caller
     * blocks while the UI stays responsive.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() != uiThread) {
            runnable.run();
        } else {
            // run on a helper thread while the UI thread keeps dispatching events
            Semaphore done = new Semaphore(0);
            Thread thread = new NamedThread(() -> {
                try {
                    runnable.run();
                } finally {
                    // Released in finally so the wait loop ends even if the runnable throws; that
                    // exception stays on the helper thread, where the default handler only logs
                    // it.
                    done.release();
                    // Posting to the Display wakes a sleeping dispatchEvents so the loop re-checks
                    // the semaphore.
                    SwtHelper.asyncExecOnDisplay(display, () -> display.wake());
                }
            }, "offload");
            thread.start();
            // tryAcquire does not block, so the semaphore is checked again after every event step.
            while (!done.tryAcquire()) {
                dispatchEvents();
            }
        }
    }

    private static void configureAppInfo() {

        License license = AppLicense.getEffectiveLicense();
        String licenseType = (String) license.accept(new LicenseTypeVisitor());
        ConnectionLogger.INSTANCE.setAppVersion(AppLicense.getAppMetadata().getVersion());
        ConnectionLogger.INSTANCE.setLicenseType(licenseType);
        if (license.isNonCommercial()) {
            AppLicense.clearLicenseCache();
        }

        // remember the first installed version
        if (Strings.nullToEmpty(AppProperties.getInstance().getFirstInstalledAppVersion()).isEmpty()) {
            // Set only when the stored value is null or empty, as full app name, "$" and version;
            // an app named App at version 1.2 gives "App$1.2".
            AppProperties.getInstance().setFirstInstalledAppVersion(license.getProduct().getFullAppName() + "$" + AppLicense.getAppMetadata().getVersion());
            AppProperties.getInstance().save();
        }

        ConnectionLogger.INSTANCE.run();
    }

    private static void startTypeScriptEngine() {

        // Startup is asynchronous and run does not wait; the callback logs success or failure with
        // the milliseconds elapsed since this call.
        long startTime = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.startAsync(result -> {
            long duration = System.currentTimeMillis() - startTime;
            if (result) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + duration + "ms");
            } else {
                Logger.info(engine.getStartupError(), "Startup of TypeScriptEngine failed after " + duration + "ms");
            }
        });

    }

    private static void shutdownTypeScriptEngine() {

        // Runs as a shutdown hook and returns without waiting; the callback logs the elapsed time.
        long startTime = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.shutdownAsync(result -> {
            long duration = System.currentTimeMillis() - startTime;
            if (result) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + duration + "ms");
            } else {
                Logger.info(engine.getStartupError(), "Shutdown of TypeScriptEngine failed after " + duration + "ms");
            }
        });

    }

    /**
     * Logs at debug level, so the line appears only when logging is configured for DEBUG or lower.
     */
    private static void logDisplayDpi(final Display display) {
        if (display == null) { return; }

        Point dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    public static Shell getMainShell() {
        return mainShell;
    }

    public static AppWindow getAppWindow() {
        return appWindow;
    }

}

/*
 * Process entry point that prepares the JVM and user environment before handing control to
 * AppRunner. main sets SWT and JNA properties and configures logging. It stops on rejected JVM
 * arguments, on an unusable dot directory, or when the stored license check fails, then runs the
 * setup wizard, which imports settings and resolves licensing. Each helper that shows a dialog
 * creates and disposes its own Display, so at most one exists at a time before AppRunner makes the
 * main one. Failed checks end the process with System.exit code 1 or -1.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.Policy;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

import t3.common.license.License;
import t3.common.license.LicenseDumper;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.account.LicenseManager;
import t3.common.lic.trial2.TrialPrompt;
import t3.common.lic.ui.AboutDialogs;
import t3.eldanex.licensing.LicenseDialog;
import t3.eldanex.licensing.SettingsImporter;
import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.Platform;
import t3.utils.startup.ShellSetup;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.appprops.AppProperties;

public class Studio3TApp {

    static {
        // Registers the provider as soon as the entry class loads, before any license code runs;
        // the repeat registration in AppRunner is then ignored.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Main method.
     * The entry-point of our application.
     * @param args Command line arguments.
     */
    public static void main(String[] args) {

        // Set before any Display exists so SWT reads them: scaling is off on macOS, and elsewhere
        // integer200 limits scaling to 100 or 200 percent.
        System.setProperty("swt.autoScale", Platform.isMac() ? "false" : "integer200");

        // Makes JNA load its bundled native library rather than one installed on the system.
        System.setProperty("jna.nosys", "true");

        configureLogging();
        // These are the JVM's own startup options, not the program arguments in args.
        java.util.List<String> args2 = ManagementFactory.getRuntimeMXBean().getInputArguments();

        boolean vmOptionRejected = isVmOptionsRejected(args2);
        if (vmOptionRejected) {
            reportVmFailure(args2);
            System.exit(1);
        }

        if (!checkUserHomeWritable()) {
            System.exit(1);
        }

        AppLicense.saveInstallationDate();

        AppProperties.reloadInstance();

        // When true, the user sees the downgrade message and the process exits with -1 before any
        // theme or wizard runs.
        if (AppLicense.isUpgradeAvailable()) {
            showLicenseDowngradeMessage();
            System.exit(-1);
        }

        AppProperties appProps = AppProperties.getInstance();
        ThemeManager.instance.setTheme(appProps.getTheme());

        runSetupWizard();

        // --log-licenses anywhere in the program arguments dumps license details at info level; at
        // the default WARNING level that line is dropped.
        if (Arrays.stream(args).anyMatch(arg -> arg.equals("--log-licenses"))) {
            Logger.info(LicenseDumper.dump());
        }

        AppRunner.run();
    }

    /**
     * Logs any -javaagent entries and reports attached agents; if there are none, it uses the
     * attach-mechanism message. The dialog has no parent shell, so a temporary Display is created
     * and disposed in finally.
     */
    private static void reportVmFailure(java.util.List<String> args) {

        List<String> agents = args.stream()
                .filter(x -> x.startsWith("-javaagent"))
                .collect(Collectors.toList());

        String msg;
        if (agents.isEmpty()) {
            Logger.error("Virtual machine was started using -XX:-DisableAttachMechanism");
            msg = "Illegal Virtual Machine option";
        } else {
            Logger.error("Java Agent found: " + agents);
            msg = "Attached Java Agents found";
        }

        Display display = new Display();
        try {
            MessageDialog.openError(null, AppLicense.getName() + " - Failure", msg);
        } finally {
            display.dispose();
        }
    }

    /**
     * Worked cases: no agent with -XX:+DisableAttachMechanism passes. An empty list is rejected
     * because the + flag is missing. The + and - flags together are rejected, and any -javaagent
     * entry is rejected. Debug builds are never rejected.
     */
    private static boolean isVmOptionsRejected(java.util.List<String> args) {

        boolean hasJavaAgent = args.stream().anyMatch(x -> x.startsWith("-javaagent"));
        boolean hasAttachDisabledAsTrue = args.stream().anyMatch(x -> x.startsWith("-XX:+DisableAttachMechanism")) &&
                args.stream().noneMatch(x -> x.startsWith("-XX:-DisableAttachMechanism"));
        // rejected when an agent is attached or the attach mechanism is not disabled
        boolean vmOptionRejected =
                hasJavaAgent ||
                !hasAttachDisabledAsTrue;

        if (vmOptionRejected && AppLicense.isDebugVersion()) {
            vmOptionRejected = false;
        }
        return vmOptionRejected;
    }

    /**
     * Uses its own Display, disposed in finally, for the import wizard, trial prompt and license
     * dialogs. A false wizard result, no license after all steps, or any exception exits with -1.
     */
    private static void runSetupWizard() {
        Display display = new Display();
        try {
            SettingsImporter importer = new SettingsImporter();
            if (!importer.runWizard()) {
                System.exit(-1);
            }
            ShellSetup.apply(display.getActiveShell());

            // ========================================================

            AppLicense.refreshLicenseState();
            // A valid license outside a trial is activated. An expired one outside a trial brings
            // up the trial prompt, and deactivates when the prompt returns true. Anything else
            // records this version in the trial list.
            if (AppLicense.isLicenseValid() && !AppLicense.isTrialActive()) {
                AppLicense.activate();
            } else if (AppLicense.isLicenseExpired() && !AppLicense.isTrialActive()) {

                License currentLicense = AppLicense.getEffectiveLicense();
                License autoActivableLicense = AppLicense.getDefaultLicense();

                // The second argument is true for non-commercial or absent licenses, the third
                // when the default license is an account license.
                TrialPrompt prompt = new TrialPrompt(
                        AppLicense.getConnectionInfo(),
                        currentLicense.isNonCommercial() ||currentLicense.isNone(),
                        autoActivableLicense instanceof AccountLicense
                );
                if (prompt.showTrialPrompt()) {
                    AppLicense.deactivate();
                }
            } else {
                AppProperties.getInstance().addTrialVersion(AppLicense.getConnectionInfo());
                AppProperties.getInstance().save();
            }

            // ========================================================

            if (!AppLicense.isLicensed()) {
                LicenseManager.getInstance().installLicense(10000);
            } else {
                LicenseManager.getInstance().installLicense(4000);
            }

            // ========================================================

            AppLicense.refreshLicenseState();

            // ========================================================

            // no active license: show the license dialog
            if (!AppLicense.isLicensed()) {

                // Reached only when no license is active after installLicense. The theme is loaded
                // into this wizard Display, then the license dialog and the about dialog are shown
                // in turn.
                ThemeManager.instance.loadTheme(display);
                new LicenseDialog(display.getActiveShell()).open();

                AboutDialogs.show(display.getActiveShell(), true);
            }

            // ========================================================

            AppLicense.refreshLicenseState();

            // State is refreshed again first because the dialogs above may have changed the
            // license.
            if (!AppLicense.isLicensed()) {
                Logger.error("No active license, exiting.");
                System.exit(-1);
            }
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception while running setup wizard.");
            System.exit(-1);
        } finally {
            display.dispose();
        }
    }

    /**
     * Logs to log.txt in the dot directory, rolling at 4 MiB with 10 numbered backups.
     * 3t.logToConsole with any value adds console output at DEBUG. Otherwise a non-empty
     * 3t.logLevel names the level, so "info" becomes INFO, and an unknown name such as "verbose"
     * makes Level.valueOf throw. The fallback is WARNING.
     */
    public static void configureLogging() {

        Path logFile = AppPaths.resolveInDotDirectory("log.txt");
        // Without a dot directory the method returns and tinylog keeps its default configuration.
        if (logFile == null) {
            Logger.error("Unable to configure logging.");
            return;
        }

        // configure tinylog
        if (System.getProperties().containsKey("3t.logToConsole")) {
            Configurator.defaultConfig()
                    .writer(new RollingFileWriter(logFile.toString(), 10,
                            new CountLabeler(),
                            new Policy[]{new SizePolicy(4 * 1024 * 1024)}), "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}")
                    .addWriter(new ConsoleWriter())
                    .level(Level.DEBUG)
                    .activate();

        } else if (System.getProperties().containsKey("3t.logLevel") && !Strings.isNullOrEmpty(System.getProperty("3t.logLevel"))) {

            Configurator.defaultConfig()
                    .writer(new RollingFileWriter(logFile.toString(), 10,
                            new CountLabeler(),
                            new Policy[]{new SizePolicy(4 * 1024 * 1024)}), "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}")
                    .level(Level.valueOf(System.getProperty("3t.logLevel").toUpperCase()))
                    .activate();
        } else {
            Configurator.defaultConfig()
                    .writer(new RollingFileWriter(logFile.toString(), 10,
                            new CountLabeler(),
                            new Policy[]{new SizePolicy(4 * 1024 * 1024)}), "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}")
                    .level(Level.WARNING)
                    .activate();
        }
    }

    /**
     * Blocks until the box is closed, then disposes its own Display; main then exits with -1.
     */
    private static void showLicenseDowngradeMessage() {

        Display display = new Display();
        Shell shell = new Shell(display);
        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        mb.setText("Update Studio 3T");
        mb.setMessage("It looks like you have a previously installed license key that is " +
                "only recognized by newer versions of Studio 3T. Perhaps you " +
                "downgraded to an older version?\n\n" +
                "You will need to install one of the latest versions of Studio 3T " +
                "for your license to work.");
        mb.open();
        display.dispose();
    }

    /**
     * Returns false after an error dialog when the dot directory cannot be resolved. The message
     * names the home directory when user.home is unset, otherwise the .3T path under it, and then
     * states that read/write access is needed.
     */
    private static boolean checkUserHomeWritable() {

        if (null == AppPaths.getDotDirectory()) {

            String msg;
            if (System.getProperty("user.home") == null) {
                msg = AppLicense.getName() + " cannot determine the user's home directory.\n\n";
            } else {
                Path dotProfilePath = Paths.get(System.getProperty("user.home"), ".3T");
                if (dotProfilePath != null) {
                    msg = AppLicense.getName() + " cannot access directory '" + dotProfilePath.toAbsolutePath() + "'\n\n";
                } else {
                    msg = AppLicense.getName() + " cannot access your home directory.\n\n";
                }
            }

            msg += AppLicense.getName() + " needs read/write access to this directory to store its user settings.";

            // No shell exists yet, so the dialog opens without a parent on a temporary Display.
            Display display = new Display();
            try {
                MessageDialog.openError(null, AppLicense.getName() + " - Failure", msg);
            } finally {
                display.dispose();
            }

            return false;
        }

        return true;
    }

}

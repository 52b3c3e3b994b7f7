/*
 * Holds the process-wide license state in static fields: a current license and a fallback license.
 * Both start as License.NONE and are replaced together by setLicenses, which then fires the shared
 * change notifier. refreshLicenseState rebuilds both from a new LicenseManager2, and the feature
 * checks read the current license's edition, using CORE when that license is not active. The class
 * also reads application metadata lazily from the JAR manifest of a given class, with generated
 * debug values outside a JAR. It also runs registered shutdown hooks in reverse order, copies
 * extra.properties entries into system properties and loads the window icons for the current
 * platform.
 */
package t3.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.jar.Manifest;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.lic.account.LicenseManager;
import t3.common.license.LicenseManager2;
import t3.common.license.LicenseToken.AppMetadata;
import t3.common.license.LicenseToken.JarHelper;
import t3.common.lic.storage.LicenseStorage;
import t3.common.lic.store.DefaultLicenseStore;
import t3.common.lic.scope.LicenseScope;
import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;
import app.utils.gui.FeatureUpgradePrompt;

public class AppLicense {

    /**
     * licenseState is what isLicensed and hasFeature read, while getEffectiveLicense prefers
     * defaultLicense unless it is NONE; setLicenses rejects null, so neither field is null after
     * the static block runs.
     */
    private static License licenseState, defaultLicense;

    /**
     * Metadata built outside a JAR gets this version, and isDebugVersion compares against it.
     */
    public static final String FALLBACK_VERSION = "100.0.0";
    /**
     * Every successful setLicenses call notifies this observer after both license fields are
     * assigned.
     */
    private static final ChangeNotifier licenseObserver;
    static {
        licenseObserver = new ChangeNotifier();
        licenseState = defaultLicense = License.NONE;
    }
    /**
     * Stays null until getAppMetadata or loadMetadata runs; loadMetadata overwrites any cached
     * value.
     */
    private static AppMetadata appMetadata;
    /**
     * Every access is synchronized on the list itself, so hooks may be added from other threads
     * while runShutdownHooks takes its snapshot.
     */
    private static final List shutdownHooks = new ArrayList();

    /**
     * On first use, reads the metadata from the location of LicenseManager; later calls return the
     * cached object.
     */
    public static AppMetadata getAppMetadata() {
        if(appMetadata == null)
            loadMetadata(LicenseManager.class);
        return appMetadata;
    }

    public static void loadMetadata(Class someClass) {
        appMetadata = readMetadata(someClass);
    }

    /**
     * Resolves where the class was loaded from, and a lookup failure is only logged, leaving the
     * location null so the debug branch below runs.
     */
    private static AppMetadata readMetadata(Class someClass) {
        URL classLocation = null;
        try {
            classLocation = JarHelper.getClassLocation(someClass );
        } catch (MalformedURLException e) {
            Logger.error(e);
        }


        if(classLocation != null && JarHelper.isJarFile(classLocation)) {
            // Read jar manifest file
            try {
                AppMetadata appMetadata = new AppMetadata();
                try {

                    // Only the main manifest attributes are loaded; a read or security failure is
                    // wrapped in an IOException and then turned into a SecurityException by the
                    // outer catch.
                    Manifest jarManifest = JarHelper.openJar(classLocation).getManifest();
                    appMetadata.loadAttributes(jarManifest.getMainAttributes());
                } catch (SecurityException | IOException ex) {
                    IOException newEx = new IOException("Failed to read the metadata.");
                    newEx.initCause(ex);
                    throw newEx;
                }
                return appMetadata;
            } catch (IOException e) {
                throw new SecurityException("Could not access JAR.");
            }
        }
        // Reached for a class loaded from a directory or an unknown location; the build date is
        // the current time and the version is FALLBACK_VERSION, so isDebugVersion returns true.
        Logger.warn("Skipped reading jar manifest.mf, generating debug values for testing only.");
        AppMetadata appMetadata = new AppMetadata();
        appMetadata.setBuildDate(Instant.now());
        appMetadata.setVersion(FALLBACK_VERSION);
        Logger.warn(appMetadata.toString());
        return appMetadata;
    }

    public static String getName() {
        return "Studio 3T";
    }

    /**
     * The dot-directory file is applied before the app-directory file, so a key present in both
     * ends with the app-directory value because System.setProperty overwrites it.
     */
    public static void loadExtraProperties() {
        final File[] extraPropertiesFiles = new File[] {
                new File(AppPaths.getDotDirectory().toFile(), "extra.properties"),
                new File(AppPaths.getAppDirectory().toFile(), "extra.properties")
        };

        for(File propsFile : extraPropertiesFiles) {
            if(propsFile.exists()) {
                try {
                    Properties props = new Properties();
                    // The whole file is loaded before any property is applied, so a read failure
                    // applies nothing from that file and the loop still goes on to the next file.
                    try(InputStream is = new FileInputStream(propsFile)) {
                        props.load(is);
                    }
                    props.forEach((k, v) -> {
                        System.setProperty((String) k, (String) v);
                        Logger.info("Applying extra property '" + k + "' from file '" + propsFile + "' with value '" + v + "'.");
                    });
                } catch (IOException e) {
                    Logger.error(e, "Unable to read extra properties from '" + propsFile + "'.");
                }
            }
        }
    }


    /**
     * Takes a snapshot and clears the list under the lock, so a second call does not rerun the
     * same hooks, and hooks added while these run wait for a later call.
     */
    public static void runShutdownHooks() {
        final List toRun;
        synchronized(shutdownHooks) {
            toRun = new ArrayList(shutdownHooks);
            shutdownHooks.clear();
        }
        // The newest hook runs first: after adding A, B and C, the order is C, B, A, and a
        // Throwable from one hook is logged without stopping the rest.
        for(Runnable r : (List<Runnable>) Lists.reverse(toRun)) {
            try {
                r.run();
            } catch (Throwable ex) {
                Logger.error(ex, "Unexpected shutdown hook failure.");
            }
        }
    }

    public static void addShutdownHook(Runnable r) {
        synchronized(shutdownHooks) {
            shutdownHooks.add(r);
        }
    }

    public static void setLicense(License license) {
        setLicenses(license, license);
    }

    /**
     * Null arguments throw before either field changes, and the notifier fires only after both
     * fields are assigned, so listeners see a consistent pair.
     */
    public static void setLicenses(License state, License fallback) {
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(fallback);
        licenseState = state;
        defaultLicense = fallback;
        licenseObserver.notifyChanged();
    }

    public static License getLicenseState() {
        return licenseState;
    }

    /**
     * Returns the fallback unless it is NONE; for example, an active state with a NONE fallback
     * yields the state itself.
     */
    public static License getEffectiveLicense() {
        final License defLicense = getDefaultLicense();
        if(!defLicense.isNone())
            return defLicense;
        return getLicenseState();
    }

    public static boolean isLicensed() {
        return getLicenseState().getStatus().isActive();
    }

    public static License getDefaultLicense() {
        return defaultLicense;
    }

    public static LicenseScope createLicenseStore() {
        return new DefaultLicenseStore(AppProperties.getInstance(), new LicenseManager2());
    }

    public static ChangeNotifier getLicenseObserver() {
        return licenseObserver;
    }

    /**
     * An inactive license counts as CORE whatever its edition, so an expired ENTERPRISE license
     * reports TASK_SCHEDULING as present but SQL_QUERY as missing.
     */
    public static boolean hasFeature(Feature feature) {
        Edition edition;
        if(getLicenseState().getStatus().isActive())
            edition = getLicenseState().getEdition();
        else
            edition = Edition.CORE;
        return edition.hasFeature(feature);
    }

    /**
     * The feature is checked again after the prompt instead of reusing the first answer, so the
     * result reflects any license change made by then.
     */
    public static boolean requireFeature(Shell owner, Feature feature) {
        if (!hasFeature(feature))
            FeatureUpgradePrompt.show(owner, feature);
        return hasFeature(feature);
    }

    /** Same as {@link #requireFeature(Shell, Feature)}. */
    public static boolean checkFeature(Shell owner, Feature feature) {
        return requireFeature(owner, feature);
    }

    /** Same as {@link #requireFeature(Shell, Feature)}. */
    public static boolean isFeatureEnabled(Shell owner, Feature feature) {
        return requireFeature(owner, feature);
    }

    /**
     * Reads the LicenseManager singleton rather than the static state above, and an inactive
     * license returns false whatever add-ons it lists.
     */
    public static boolean hasAddOnLicense() {

        final License license = t3.common.lic.account.LicenseManager.getInstance().getLicense();
        if (!license.getStatus().isActive()) return false;
        return (license.hasProAddOn() || license.hasTeamAddOn() || license.hasDevAddOn());
    }

    /**
     * Windows is the default folder; on Linux at a device zoom of 200 the 256 icon is dropped, so
     * six images come from t3/eldanex/icons/linux. The created SWT images go into the caller's
     * list, and the caller must dispose of them.
     */
    public static void addWindowIcons(List images) {
        String path = "windows";
        final List<String> names = Lists.newArrayList("16.png", "24.png", "32.png", "40.png", "48.png", "128.png", "256.png");
        if(Platform.isMac()) {
            path = "mac";
        }
        else if(Platform.isLinux()) {
            path = "linux";
            if(DPIUtil.getDeviceZoom() == 200)
                names.remove("256.png");
        }

        for(String name : names)
            images.add(
                    ImageDescriptor.createFromURL(
                            AppLicense.class.getClassLoader().getResource(
                                    String.format("t3/eldanex/icons/%s/%s", path, name)
                            )
                    ).createImage()
            );
    }

    public static Date getBuildDate() {
        return Date.from(getAppMetadata().getBuildTime());
    }

    public static Connection2 getConnectionInfo() {
       return getAppMetadata().getConnectionInfo();
    }

    /**
     * The LicenseManager2 queries below each build a new manager and return one answer from it, so
     * no manager state carries over between calls.
     */
    public static boolean isTrialActive(){
        final LicenseManager2 licenseManager = new LicenseManager2();
        return licenseManager.isEnterpriseActive();
    }

    public static boolean isLicenseValid() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        return licenseManager.canInstallInitialTrial();
    }

    public static boolean isLicenseExpired() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        return licenseManager.canReactivateTrial();
    }

    public static boolean isLicenseSuspended() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        return licenseManager.canRenewTrial();
    }

    /**
     * Refreshes after the manager call so that the static state and the observers see the result.
     */
    public static void activate() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        licenseManager.installInitialTrial();
        refreshLicenseState();
    }

    public static void deactivate() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        licenseManager.reactivateTrial();
        refreshLicenseState();
    }

    /**
     * The state is the best license. The fallback is the best trial or registered license,
     * replaced by the best registered license only when the first is inactive and the second is
     * active; otherwise the inactive fallback is kept.
     */
    public static void refreshLicenseState() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        License licenseState = licenseManager.getBestLicense();
        License fallbackLicense = licenseManager.getBestTrialOrRegistered();
        if(!fallbackLicense.getStatus().isActive()) {
            final License firstFallbackLicense = licenseManager.getBestRegisteredLicense();
            if(firstFallbackLicense.getStatus().isActive())
                fallbackLicense = firstFallbackLicense;
        }
        setLicenses(licenseState, fallbackLicense);
    }

    public static boolean isUpgradeAvailable() {
        final LicenseManager2 licenseManager = new LicenseManager2();
        return licenseManager.isStored();
    }

    public static Instant getInstallationDate() {
        try {
            LicenseStorage licenseStorage = new LicenseStorage(Edition.ENTERPRISE);
            // The key is unique to each connection info string, and the stored text is epoch
            // seconds; a missing value, a parse error or a storage failure all fall through to the
            // current time.
            final String storedDate = licenseStorage.getValue("installation-date-" + getConnectionInfo().toString());
            return Instant.ofEpochSecond(Long.parseLong(storedDate));
        } catch(Exception ex) {}
        return Instant.now();
    }

    public static void saveInstallationDate() {
        try {
            LicenseStorage licenseStorage = new LicenseStorage(Edition.ENTERPRISE);
            // Stores seconds, so 1234567 ms becomes "1234". Because getInstallationDate returns
            // any stored value, only the first save records the current time, and later saves
            // write the same value again.
            licenseStorage.setValue("installation-date-" + getConnectionInfo().toString(), Long.toString(getInstallationDate().toEpochMilli()/1000L));
        } catch(IOException ex) {
            Logger.error(ex, "Could not set installation date.");
        }
    }

    public static void clearLicenseCache() {
        // Sets the telemetry flag to true and persists the application properties.
        AppProperties.getInstance().setSendAnonymousTelemetryData(true);
        AppProperties.getInstance().save();
    }

    /**
     * True for the generated debug metadata, or for a manifest whose version equals
     * FALLBACK_VERSION.
     */
    public static boolean isDebugVersion() {
        return FALLBACK_VERSION.equals(getAppMetadata().getVersion());
    }
}

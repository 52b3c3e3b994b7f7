/*
 * Holds the application's preferences in plain fields and stores them by reflection. Each
 * non-static, non-transient field declared here becomes one entry of a map keyed by its field
 * name, and PropertyZipFiles reads and writes that map as a ZIP file in the application directory.
 * getInstance loads one shared instance lazily, and reloadInstance replaces it while keeping its
 * save listeners. Setters only change memory: nothing reaches the file until save, which then
 * gives the names of all stored settings to each listener. Missing or mistyped entries keep the
 * field defaults, so adding a field needs no migration, but renaming a field or changing its type
 * drops the stored value.
 */
package t3.utils.appprops;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import org.apache.commons.lang3.ClassUtils;

import t3.utils.connman.version.Connection2;
import app.utils.docsview.SizeLimitMode;
import app.utils.docsview.ViewMode;
import t3.utils.AppPaths;
import t3.tools.MongoSettings;
import t3.utils.executable.Executable;
import t3.utils.executable.ServerVersion;
import t3.utils.export.ExportFormat;
import t3.utils.gui.theming.ThemeOption;
import t3.utils.keystore.KeyStoreType;
import t3.utils.proxy.ObjectSetting;
import t3.utils.proxy.ProxySettings;
import t3.utils.ssh.SshSettings;

/**
 * The application's preferences. One instance is loaded from the settings file in the application
 * directory; {@link #save()} writes every field back and tells the save listeners.
 */
public class AppProperties implements MongoSettings {

	/**
	 * Resolved against the application directory each time, so getInstance, reloadInstance and
	 * save all use the same file.
	 */
	private static final String FILE_NAME = "app-properties.zip";

	/**
	 * Used by shouldShowNonCommReminder, which needs strictly more than this, so exactly seven
	 * days is not enough.
	 */
	private static final Duration NON_COMM_REMINDER_INTERVAL = Duration.ofDays(7);

	/**
	 * The shared instance. It is read and replaced only inside the class-synchronized getInstance
	 * and reloadInstance.
	 */
	private static AppProperties instance;

	/**
	 * Each field from here down to intelliShellSettings is stored. Its name is the key in the
	 * settings map, and its initial value is the default that stays when the file lacks the key or
	 * holds a value of another type.
	 */
	private boolean useServer3t = false;
	private boolean welcomePageEnabled = true;
	private boolean keysSortAlpha = false;
	private boolean startupWithConnectionManager = true;
	private boolean saveApplicationState = true;
	private boolean showWhatsNewPageOnUpdate = true;
	private boolean quickstartOnStartupEnabled = true;
	private boolean quickstartPageEnabled = true;
	private boolean migrationToSqlInstructions = true;
	private boolean migrationFromSqlInstructions = true;
	private boolean dataMaskingInstructions = true;
	private boolean reschemaInstructions = true;
	private boolean allowMultipleCollectionTabs = false;
	private boolean showTypeIconsTreeView = true;
	private boolean showTypeColorsTreeView = true;
	private boolean showTypeIconsTableView = true;
	private boolean showTypeColorsTableView = true;
	private boolean server3tAcceptAnyCert = false;
	private boolean sendAnonymousTelemetryData = true;
	private boolean remoteExecutionEnabled = false;
	private boolean readOnlyLockPreset = false;
	private boolean expandEmbeddedFieldsTableView = false;
	private boolean autoExpandFirstDoc = false;
	private boolean tutorialHidden = false;
	private boolean showProjectionSort = true;
	private boolean showDbInCollectionsTab = false;
	private boolean server3tTutorial = false;
	private boolean retainPrevMapReduceResultTabs = false;
	private boolean remoteServerEnabled = false;
	private boolean useRemoteServer = false;
	private boolean proxyEnabled = false;
	private boolean useDifferentProxyConfigForLicenseManager = false;
	private boolean megaShellLoadResourceFile = true;
	private boolean hasImportedExternalConnections = false;
	private boolean checkForUpdates = true;
	private boolean checkForUpdatesCommercial = true;
	private boolean backgroundUpdaterEnabled = true;
	private int initNumDocsInDocsView = 50;
	private int defaultPageSize = 50;
	private int editorTabWidth = 4;
	private int server3tPort = 8443;
	private int numChildrenTreeView = 50;
	private int numColsDocsView = 100;
	private int maxNumBackOps = 5;
	private int maxHistorySize = 200;
	private int editorFontHeight = 10;
	private int editorFontStyle = 0;
	private long toastNotificationDuration = 5000L;
	private String server3tHostName = "localhost";
	private String userFirstName = "";
	private String userLastName = "";
	private String userEmail = "";
	/**
	 * Stays null until load assigns a random UUID. A stored id, once saved, is kept across loads.
	 */
	private String anonymousId = null;
	private String dateDisplayTimeZone = "UTC";
	private String editorFontName = null;
	/**
	 * Read by getFirstInstalledAppVersionNumber, which keeps only the part after the last '$'.
	 */
	private String firstInstalledAppVersion = null;
	private String mongoRcFilePath = null;
	/**
	 * getServer3tProxy reads "none", "custom" or any other value, which means the default proxy.
	 * It must not be null when that method runs.
	 */
	private String server3tProxyType = "default";
	private DisplayMode defaultDocumentsView = DisplayMode.TREE_VIEW;
	private TabType defaultCollectionViewType = TabType.COLLECTION_VIEW;
	private IdType defaultIdType = IdType.OBJECT_ID;
	private ExportFormat jsonExportFormat = ExportFormat.JSON_SIMPLE_MULTILINE;
	private KeyStoreType keyStore = null;
	private ThemeOption theme = ThemeOption.system_theme;
	private DateDisplayFormat dateDisplayFormat = DateDisplayFormat.ISO;
	private UuidRepresentation uuidEncoding = UuidRepresentation.JUUID;
	private ScanSink defaultSchemaScanOrder = ScanSink.LAST_ENTRIES;
	private SizeLimitMode tableViewAutoSizeMode = SizeLimitMode.OFF;
	private ViewMode defaultViewMode = ViewMode.TREE;
	private ServerVersion bundledToolsVersion = ServerVersion.DEFAULT;
	private Connection2 whatsNewHighestVersionShown = null;
	/**
	 * Used by getProxy only while proxyEnabled is true. The default has type NONE, an empty host
	 * and port 0.
	 */
	private ProxySettings proxySettings = new ProxySettings(ObjectSetting.NONE, "", 0);
	private ProxySettings server3tProxySettings = new ProxySettings(ObjectSetting.NONE, "", 0);
	/**
	 * This is a different ProxySettings class from the two fields above. copy rebuilds it from its
	 * own map, so editing the copy does not change the original's object.
	 */
	private t3.common.proxy.ProxySettings proxyConfigForLicenseManager = new t3.common.proxy.ProxySettings();
	private SshSettings server3tSshConnectionInfo = new SshSettings();
	/**
	 * Raw lists that getTypeColor reads side by side: the index of a type in typeColorAssignments
	 * picks the color number at the same index in this list.
	 */
	private List typeColorSlots = new ArrayList();
	private List typeColorAssignments = new ArrayList();

	private boolean installationIdGenerated = false;
	private String connectionManagerSortColumn = null;
	private int connectionManagerSortDirection = 0;
	private boolean alwaysOpenNewTab = false;
	/**
	 * Epoch milliseconds of the last non-commercial reminder. The value 0 is the epoch itself, so
	 * the reminder is due until resetNonCommReminder is first called.
	 */
	private long lastNonCommReminder = 0L;
	/**
	 * isWordWrapped reads a missing key as not wrapped.
	 */
	private Map<String, Boolean> wordWrapped = new HashMap<>();
	private Set<String> uncheckedImportSources = new HashSet<>();
	private Set<Object> server3tIgnoredVersions = new HashSet<>();
	private Set<Object> acceptedEulas = new HashSet<>();
	private Set<Object> trialVersions = new HashSet<>();
	private Map<Object, Object> dismissedNotifications = new HashMap<>();
	/**
	 * Maps a tool name to the path the user chose. setExecutable with null removes the entry
	 * instead of storing null.
	 */
	private Map<String, Executable> executables = new HashMap<>();
	/**
	 * Nested settings objects are stored whole, as the value of their field. storedFields does not
	 * walk their own fields.
	 */
	private SecondarySettings secondarySettings = new SecondarySettings();
	private IntelliShellSettings intelliShellSettings = new IntelliShellSettings();

	/**
	 * storedFields skips transient fields, so they are never written or read. They describe only
	 * this instance at run time.
	 */
	private transient boolean loadFailed;
	private transient DontAskAgainSettings instructionFlags;
	/**
	 * reloadInstance hands this list to the new instance, so listeners survive a reload. Because
	 * it is a copy-on-write list, a listener may add or remove listeners while save iterates,
	 * without a ConcurrentModificationException.
	 */
	private transient List<PropertiesSavedListener> saveListeners = new CopyOnWriteArrayList<>();

	/**
	 * Loads on first use. After that, each caller gets the same instance until reloadInstance
	 * replaces it.
	 */
	public static synchronized AppProperties getInstance() {
		if (instance == null) {
			instance = load(AppPaths.resolveInAppDirectory(FILE_NAME));
		}
		return instance;
	}

	/** Reads the settings file again; listeners of the old instance are kept. */
	public static synchronized void reloadInstance() {
		// Taken before load replaces the instance, because the new instance starts with an empty
		// listener list of its own.
		List<PropertiesSavedListener> listeners = instance == null ? null : instance.saveListeners;
		instance = load(AppPaths.resolveInAppDirectory(FILE_NAME));
		if (listeners != null) {
			instance.saveListeners = listeners;
		}
	}

	/**
	 * Reads the properties from the ZIP file. A missing or unreadable file gives the defaults and
	 * marks the load as failed.
	 */
	static AppProperties load(Path file) {
		// A fresh instance holds every default, so each field that fromMap does not set keeps its
		// default.
		AppProperties props = new AppProperties();
		boolean failed;
		try {
			Map map = PropertyZipFiles.load(file);
			// An empty map also counts as a failed load, even though nothing was thrown. The
			// defaults then stand.
			failed = map.isEmpty();
			props.fromMap(map);
		} catch (Exception e) {
			// Any exception, from reading or from fromMap, is logged and the instance is still
			// returned. Fields already taken before the exception keep their read values, and all
			// others keep their defaults.
			Logger.error(e, "Could not read the application settings from {}", file);
			failed = true;
		}
		// Checked after reading, so a stored id wins. A generated id exists only in memory until
		// the next save.
		if (props.anonymousId == null) {
			props.anonymousId = UUID.randomUUID().toString();
		}
		// A successful save clears this flag again.
		props.loadFailed = failed;
		return props;
	}

	/**
	 * Lists only the fields of this class, not those of nested settings classes. The order is
	 * whatever getDeclaredFields returns, and both callers put results into maps keyed by name.
	 */
	private static List<Field> storedFields() {
		List<Field> fields = new ArrayList<>();
		for (Field f : AppProperties.class.getDeclaredFields()) {
			int mod = f.getModifiers();
			// Static constants, the shared instance and transient run-time state are all left out
			// of storage.
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
				fields.add(f);
			}
		}
		return fields;
	}

	/** Every setting by its field name. */
	public Map toMap() {
		Map<String, Object> map = new HashMap<>();
		for (Field f : storedFields()) {
			try {
				// Each value is stored as is, so the map shares collections and nested objects
				// with this instance. Primitives come out boxed: defaultPageSize gives Integer 50.
				map.put(f.getName(), f.get(this));
			} catch (IllegalAccessException e) {
				// Turned into an unchecked exception, so callers of toMap have nothing to catch.
				throw new IllegalStateException(e);
			}
		}
		return map;
	}

	/** Takes the settings found in the map; missing ones, and ones of another type, keep their value. */
	void fromMap(Map map) {
		for (Field f : storedFields()) {
			Object v = map.get(f.getName());
			// Primitive fields are checked against their wrapper type because the map holds boxed
			// values. For the int defaultPageSize, Integer 25 passes the check and is set. A Long
			// 25 fails it, so the field stays 50.
			Class<?> type = f.getType().isPrimitive() ? ClassUtils.primitiveToWrapper(f.getType()) : f.getType();
			// A null value never overwrites a default.
			if (v != null && type.isInstance(v)) {
				try {
					// Field.set unboxes the wrapper when the field is primitive.
					f.set(this, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Writes all settings to the settings file and then notifies the save listeners. */
	public synchronized void save() {
		// Synchronized on this instance. Creating the parent directories first lets the first save
		// into a new application directory succeed.
		Path file = AppPaths.resolveInAppDirectory(FILE_NAME);
		try {
			Files.createDirectories(file.getParent());
			PropertyZipFiles.save(this, file);
			// Set only after a successful write, marking the instance as backed by the file.
			loadFailed = false;
		} catch (IOException e) {
			// A failed write is only logged. The values in memory stay as they are, and the
			// listeners below are still told.
			Logger.error(e, "Could not save the application settings to {}", file);
		}
		// Listeners get the name of every stored setting, not only the ones that changed. For
		// example, they receive "defaultPageSize" even when only the theme changed.
		List<String> keys = new ArrayList<>(toMap().keySet());
		for (PropertiesSavedListener l : saveListeners) {
			l.onPropertiesSaved(keys);
		}
	}

	/** A detached copy holding the same values, for editing before the changes are applied. */
	public AppProperties copy() {
		// The copy has its own empty listener list and loadFailed false, and it takes every stored
		// field through the map. As a result, its collections and nested settings objects are the
		// same instances as in this object.
		AppProperties copy = new AppProperties();
		copy.fromMap(toMap());
		// the sign-in proxy settings are changed in place, so the copy gets its own
		copy.proxyConfigForLicenseManager = t3.common.proxy.ProxySettings.fromMap(proxyConfigForLicenseManager.toMap());
		return copy;
	}

	public void addSaveListener(PropertiesSavedListener listener) {
		saveListeners.add(listener);
	}

	public void removeSaveListener(PropertiesSavedListener listener) {
		saveListeners.remove(listener);
	}

	public boolean isLoadFailed() {
		return loadFailed;
	}

	/**
	 * Created and loaded on the first call, under this instance's lock, so two threads cannot load
	 * it twice. The field is transient, so it never becomes part of this settings file.
	 */
	public synchronized DontAskAgainSettings getInstructionFlags() {
		if (instructionFlags == null) {
			instructionFlags = new DontAskAgainSettings();
			instructionFlags.load();
		}
		return instructionFlags;
	}

	public SecondarySettings getSecondarySettings() {
		return secondarySettings;
	}

	public IntelliShellSettings getIntelliShellSettings() {
		return intelliShellSettings;
	}

	public Map<Object, Object> getDismissedNotifications() {
		return dismissedNotifications;
	}

	public boolean isInstallationIdGenerated() {
		return installationIdGenerated;
	}

	public void setInstallationIdGenerated(boolean installationIdGenerated) {
		this.installationIdGenerated = installationIdGenerated;
	}

	public boolean alwaysOpenNewTab() {
		return alwaysOpenNewTab;
	}

	public void setAlwaysOpenNewTab(boolean alwaysOpenNewTab) {
		this.alwaysOpenNewTab = alwaysOpenNewTab;
	}

	public boolean isShowTypeColorsTableView() {
		return showTypeColorsTableView;
	}

	public void setShowTypeColorsTableView(boolean showTypeColorsTableView) {
		this.showTypeColorsTableView = showTypeColorsTableView;
	}

	/**
	 * The color of the type's slot as "#RRGGBB": the slot is the position of the type in the
	 * assignments, its color the number at that position in the slot colors. null for a type
	 * without a slot.
	 */
	public String getTypeColor(Object fieldType) {
		// Either list can be null only through its setter. fromMap never stores a null value.
		if (typeColorAssignments == null || typeColorSlots == null) {
			return null;
		}
		// indexOf compares with equals and takes the first match, so a type listed twice uses its
		// first slot.
		int slot = typeColorAssignments.indexOf(fieldType);
		// A slot past the end of the color list, or one holding something other than an Integer,
		// gives null instead of an exception.
		if (slot < 0 || slot >= typeColorSlots.size() || !(typeColorSlots.get(slot) instanceof Integer)) {
			return null;
		}
		// Only the low 24 bits are kept, written as six upper-case hex digits. For example, 255
		// gives "#0000FF", and 0xFF336699 gives "#336699".
		return String.format("#%06X", ((Integer) typeColorSlots.get(slot)) & 0xFFFFFF);
	}

	public String getConnectionManagerSortColumn() {
		return connectionManagerSortColumn;
	}

	public void setConnectionManagerSortColumn(String connectionManagerSortColumn) {
		this.connectionManagerSortColumn = connectionManagerSortColumn;
	}

	public int getConnectionManagerSortDirection() {
		return connectionManagerSortDirection;
	}

	public void setConnectionManagerSortDirection(int connectionManagerSortDirection) {
		this.connectionManagerSortDirection = connectionManagerSortDirection;
	}

	/**
	 * The version part of the first installed version, which is stored as
	 * "&lt;application name&gt;$&lt;version&gt;"; null when none is stored or it does not parse.
	 */
	public Connection2 getFirstInstalledAppVersionNumber() {
		if (firstInstalledAppVersion == null) {
			return null;
		}
		// lastIndexOf returns -1 when there is no '$', and substring(0) then keeps the whole
		// string. "app$1.2.3" yields "1.2.3".
		String version = firstInstalledAppVersion.substring(firstInstalledAppVersion.lastIndexOf('$') + 1);
		// A version that does not parse gives an empty Optional, which becomes null.
		return Connection2.parse(version).orElse(null);
	}

	/**
	 * Returns the same field as isSaveApplicationState.
	 */
	public boolean getSaveApplicationState() {
		return saveApplicationState;
	}

	public boolean isWordWrapped(String key) {
		// A missing key and a null value both read as false.
		return Boolean.TRUE.equals(wordWrapped.get(key));
	}

	public void setWordWrapped(String key, boolean wrapped) {
		// Changes memory only. Like every setter here, it reaches the file on the next save.
		wordWrapped.put(key, wrapped);
	}

	public boolean isUnchecked(String importSource) {
		return uncheckedImportSources.contains(importSource);
	}

	public void addUncheckedImportSource(String importSource) {
		uncheckedImportSources.add(importSource);
	}

	public boolean isServer3tIgnoredVersion(Object versionId) {
		return server3tIgnoredVersions.contains(versionId);
	}

	/**
	 * Returns this, so several versions can be added in one chain.
	 */
	public AppProperties addServer3tIgnoredVersion(Object versionId) {
		server3tIgnoredVersions.add(versionId);
		return this;
	}

	public boolean hasAcceptedEula(Object version) {
		return acceptedEulas.contains(version);
	}

	public void addAcceptedEula(Object version) {
		acceptedEulas.add(version);
	}

	public void addTrialVersion(Object version) {
		trialVersions.add(version);
	}

	/** True when the non-commercial reminder was last shown more than a week ago. */
	public boolean shouldShowNonCommReminder() {
		// Strictly more than seven days must have passed. With the default 0, the span since the
		// epoch is always longer. A clock set back before the stored time gives a negative span,
		// and so false.
		return Duration.between(Instant.ofEpochMilli(lastNonCommReminder), Instant.now())
				.compareTo(NON_COMM_REMINDER_INTERVAL) > 0;
	}

	/** Starts the reminder interval again from now. */
	public void resetNonCommReminder() {
		// Stored in epoch milliseconds, the unit that shouldShowNonCommReminder reads back.
		lastNonCommReminder = System.currentTimeMillis();
	}

	/** The tool path the user set for the given tool, or null. */
	public Executable getExecutable(String toolName) {
		return executables.get(toolName);
	}

	/**
	 * Fulfils MongoSettings with the same lookup as getExecutable.
	 */
	@Override
	public Executable getTool(String name) {
		return getExecutable(name);
	}

	public void setExecutable(String toolName, Executable executable) {
		// null removes the entry, so getExecutable afterwards returns null because the key is
		// absent.
		if (executable == null) {
			executables.remove(toolName);
		} else {
			executables.put(toolName, executable);
		}
	}

	/** The proxy for outgoing connections: none unless a proxy is enabled and set. */
	public Proxy getProxy() {
		// While proxyEnabled is false, the stored proxySettings are ignored and no proxy is used.
		return toProxy(proxyEnabled ? proxySettings : null);
	}

	/** The proxy for the task server: "none", "custom" (its own settings) or the default proxy. */
	public Proxy getServer3tProxy() {
		// A switch on a String compares with equals, and it throws NullPointerException when the
		// value is null. Any value other than the two cases below, such as "default", falls back
		// to getProxy.
		switch (server3tProxyType) {
		case "none":
			return Proxy.NO_PROXY;
		case "custom":
			return toProxy(server3tProxySettings);
		default:
			return getProxy();
		}
	}

	private static Proxy toProxy(ProxySettings settings) {
		// null stands for no proxy at all. getProxy passes null when proxies are disabled.
		return settings == null ? Proxy.NO_PROXY : settings.toProxy();
	}

	public boolean isUseServer3t() {
		return useServer3t;
	}

	public void setUseServer3t(boolean useServer3t) {
		this.useServer3t = useServer3t;
	}

	public boolean isWelcomePageEnabled() {
		return welcomePageEnabled;
	}

	public void setWelcomePageEnabled(boolean welcomePageEnabled) {
		this.welcomePageEnabled = welcomePageEnabled;
	}

	public boolean isKeysSortAlpha() {
		return keysSortAlpha;
	}

	public void setKeysSortAlpha(boolean keysSortAlpha) {
		this.keysSortAlpha = keysSortAlpha;
	}

	public boolean isStartupWithConnectionManager() {
		return startupWithConnectionManager;
	}

	public void setStartupWithConnectionManager(boolean startupWithConnectionManager) {
		this.startupWithConnectionManager = startupWithConnectionManager;
	}

	public boolean isSaveApplicationState() {
		return saveApplicationState;
	}

	public void setSaveApplicationState(boolean saveApplicationState) {
		this.saveApplicationState = saveApplicationState;
	}

	public boolean isShowWhatsNewPageOnUpdate() {
		return showWhatsNewPageOnUpdate;
	}

	public void setShowWhatsNewPageOnUpdate(boolean showWhatsNewPageOnUpdate) {
		this.showWhatsNewPageOnUpdate = showWhatsNewPageOnUpdate;
	}

	public boolean isQuickstartOnStartupEnabled() {
		return quickstartOnStartupEnabled;
	}

	public void setQuickstartOnStartupEnabled(boolean quickstartOnStartupEnabled) {
		this.quickstartOnStartupEnabled = quickstartOnStartupEnabled;
	}

	public boolean isQuickstartPageEnabled() {
		return quickstartPageEnabled;
	}

	public void setQuickstartPageEnabled(boolean quickstartPageEnabled) {
		this.quickstartPageEnabled = quickstartPageEnabled;
	}

	public boolean isMigrationToSqlInstructions() {
		return migrationToSqlInstructions;
	}

	public void setMigrationToSqlInstructions(boolean migrationToSqlInstructions) {
		this.migrationToSqlInstructions = migrationToSqlInstructions;
	}

	public boolean isMigrationFromSqlInstructions() {
		return migrationFromSqlInstructions;
	}

	public void setMigrationFromSqlInstructions(boolean migrationFromSqlInstructions) {
		this.migrationFromSqlInstructions = migrationFromSqlInstructions;
	}

	public boolean isDataMaskingInstructions() {
		return dataMaskingInstructions;
	}

	public void setDataMaskingInstructions(boolean dataMaskingInstructions) {
		this.dataMaskingInstructions = dataMaskingInstructions;
	}

	public boolean isReschemaInstructions() {
		return reschemaInstructions;
	}

	public void setReschemaInstructions(boolean reschemaInstructions) {
		this.reschemaInstructions = reschemaInstructions;
	}

	public boolean isAllowMultipleCollectionTabs() {
		return allowMultipleCollectionTabs;
	}

	public void setAllowMultipleCollectionTabs(boolean allowMultipleCollectionTabs) {
		this.allowMultipleCollectionTabs = allowMultipleCollectionTabs;
	}

	public boolean isShowTypeIconsTreeView() {
		return showTypeIconsTreeView;
	}

	public void setShowTypeIconsTreeView(boolean showTypeIconsTreeView) {
		this.showTypeIconsTreeView = showTypeIconsTreeView;
	}

	public boolean isShowTypeColorsTreeView() {
		return showTypeColorsTreeView;
	}

	public void setShowTypeColorsTreeView(boolean showTypeColorsTreeView) {
		this.showTypeColorsTreeView = showTypeColorsTreeView;
	}

	public boolean isShowTypeIconsTableView() {
		return showTypeIconsTableView;
	}

	public void setShowTypeIconsTableView(boolean showTypeIconsTableView) {
		this.showTypeIconsTableView = showTypeIconsTableView;
	}

	public boolean isServer3tAcceptAnyCert() {
		return server3tAcceptAnyCert;
	}

	public void setServer3tAcceptAnyCert(boolean server3tAcceptAnyCert) {
		this.server3tAcceptAnyCert = server3tAcceptAnyCert;
	}

	public boolean isSendAnonymousTelemetryData() {
		return sendAnonymousTelemetryData;
	}

	public void setSendAnonymousTelemetryData(boolean sendAnonymousTelemetryData) {
		this.sendAnonymousTelemetryData = sendAnonymousTelemetryData;
	}

	public boolean isRemoteExecutionEnabled() {
		return remoteExecutionEnabled;
	}

	public void setRemoteExecutionEnabled(boolean remoteExecutionEnabled) {
		this.remoteExecutionEnabled = remoteExecutionEnabled;
	}

	public boolean isReadOnlyLockPreset() {
		return readOnlyLockPreset;
	}

	public void setReadOnlyLockPreset(boolean readOnlyLockPreset) {
		this.readOnlyLockPreset = readOnlyLockPreset;
	}

	public boolean isExpandEmbeddedFieldsTableView() {
		return expandEmbeddedFieldsTableView;
	}

	public void setExpandEmbeddedFieldsTableView(boolean expandEmbeddedFieldsTableView) {
		this.expandEmbeddedFieldsTableView = expandEmbeddedFieldsTableView;
	}

	public boolean isAutoExpandFirstDoc() {
		return autoExpandFirstDoc;
	}

	public void setAutoExpandFirstDoc(boolean autoExpandFirstDoc) {
		this.autoExpandFirstDoc = autoExpandFirstDoc;
	}

	public boolean isTutorialHidden() {
		return tutorialHidden;
	}

	public void setTutorialHidden(boolean tutorialHidden) {
		this.tutorialHidden = tutorialHidden;
	}

	public boolean isShowProjectionSort() {
		return showProjectionSort;
	}

	public void setShowProjectionSort(boolean showProjectionSort) {
		this.showProjectionSort = showProjectionSort;
	}

	public boolean isShowDbInCollectionsTab() {
		return showDbInCollectionsTab;
	}

	public void setShowDbInCollectionsTab(boolean showDbInCollectionsTab) {
		this.showDbInCollectionsTab = showDbInCollectionsTab;
	}

	public boolean isServer3tTutorial() {
		return server3tTutorial;
	}

	public void setServer3tTutorial(boolean server3tTutorial) {
		this.server3tTutorial = server3tTutorial;
	}

	public boolean isRetainPrevMapReduceResultTabs() {
		return retainPrevMapReduceResultTabs;
	}

	public void setRetainPrevMapReduceResultTabs(boolean retainPrevMapReduceResultTabs) {
		this.retainPrevMapReduceResultTabs = retainPrevMapReduceResultTabs;
	}

	public boolean isRemoteServerEnabled() {
		return remoteServerEnabled;
	}

	public void setRemoteServerEnabled(boolean remoteServerEnabled) {
		this.remoteServerEnabled = remoteServerEnabled;
	}

	public boolean isUseRemoteServer() {
		return useRemoteServer;
	}

	public void setUseRemoteServer(boolean useRemoteServer) {
		this.useRemoteServer = useRemoteServer;
	}

	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	/**
	 * Read by getProxy. Through getProxy, it also decides the task-server proxy whenever
	 * server3tProxyType is neither "none" nor "custom".
	 */
	public void setProxyEnabled(boolean proxyEnabled) {
		this.proxyEnabled = proxyEnabled;
	}

	public boolean isUseDifferentProxyConfigForLicenseManager() {
		return useDifferentProxyConfigForLicenseManager;
	}

	public void setUseDifferentProxyConfigForLicenseManager(boolean useDifferentProxyConfigForLicenseManager) {
		this.useDifferentProxyConfigForLicenseManager = useDifferentProxyConfigForLicenseManager;
	}

	public boolean isMegaShellLoadResourceFile() {
		return megaShellLoadResourceFile;
	}

	public void setMegaShellLoadResourceFile(boolean megaShellLoadResourceFile) {
		this.megaShellLoadResourceFile = megaShellLoadResourceFile;
	}

	public boolean isHasImportedExternalConnections() {
		return hasImportedExternalConnections;
	}

	public void setHasImportedExternalConnections(boolean hasImportedExternalConnections) {
		this.hasImportedExternalConnections = hasImportedExternalConnections;
	}

	public boolean isCheckForUpdates() {
		return checkForUpdates;
	}

	public void setCheckForUpdates(boolean checkForUpdates) {
		this.checkForUpdates = checkForUpdates;
	}

	public boolean isCheckForUpdatesCommercial() {
		return checkForUpdatesCommercial;
	}

	public void setCheckForUpdatesCommercial(boolean checkForUpdatesCommercial) {
		this.checkForUpdatesCommercial = checkForUpdatesCommercial;
	}

	public boolean isBackgroundUpdaterEnabled() {
		return backgroundUpdaterEnabled;
	}

	public void setBackgroundUpdaterEnabled(boolean backgroundUpdaterEnabled) {
		this.backgroundUpdaterEnabled = backgroundUpdaterEnabled;
	}

	public int getInitNumDocsInDocsView() {
		return initNumDocsInDocsView;
	}

	public void setInitNumDocsInDocsView(int initNumDocsInDocsView) {
		this.initNumDocsInDocsView = initNumDocsInDocsView;
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public int getEditorTabWidth() {
		return editorTabWidth;
	}

	public void setEditorTabWidth(int editorTabWidth) {
		this.editorTabWidth = editorTabWidth;
	}

	public int getServer3tPort() {
		return server3tPort;
	}

	public void setServer3tPort(int server3tPort) {
		this.server3tPort = server3tPort;
	}

	public int getNumChildrenTreeView() {
		return numChildrenTreeView;
	}

	public void setNumChildrenTreeView(int numChildrenTreeView) {
		this.numChildrenTreeView = numChildrenTreeView;
	}

	public int getNumColsDocsView() {
		return numColsDocsView;
	}

	public void setNumColsDocsView(int numColsDocsView) {
		this.numColsDocsView = numColsDocsView;
	}

	public int getMaxNumBackOps() {
		return maxNumBackOps;
	}

	public void setMaxNumBackOps(int maxNumBackOps) {
		this.maxNumBackOps = maxNumBackOps;
	}

	public int getMaxHistorySize() {
		return maxHistorySize;
	}

	public void setMaxHistorySize(int maxHistorySize) {
		this.maxHistorySize = maxHistorySize;
	}

	public int getEditorFontHeight() {
		return editorFontHeight;
	}

	public void setEditorFontHeight(int editorFontHeight) {
		this.editorFontHeight = editorFontHeight;
	}

	public int getEditorFontStyle() {
		return editorFontStyle;
	}

	public void setEditorFontStyle(int editorFontStyle) {
		this.editorFontStyle = editorFontStyle;
	}

	public long getToastNotificationDuration() {
		return toastNotificationDuration;
	}

	public void setToastNotificationDuration(long toastNotificationDuration) {
		this.toastNotificationDuration = toastNotificationDuration;
	}

	public String getServer3tHostName() {
		return server3tHostName;
	}

	public void setServer3tHostName(String server3tHostName) {
		this.server3tHostName = server3tHostName;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getAnonymousId() {
		return anonymousId;
	}

	/**
	 * If null is what gets saved, the next load generates a fresh random id, because fromMap skips
	 * null values.
	 */
	public void setAnonymousId(String anonymousId) {
		this.anonymousId = anonymousId;
	}

	public String getDateDisplayTimeZone() {
		return dateDisplayTimeZone;
	}

	public void setDateDisplayTimeZone(String dateDisplayTimeZone) {
		this.dateDisplayTimeZone = dateDisplayTimeZone;
	}

	public String getEditorFontName() {
		return editorFontName;
	}

	public void setEditorFontName(String editorFontName) {
		this.editorFontName = editorFontName;
	}

	public String getFirstInstalledAppVersion() {
		return firstInstalledAppVersion;
	}

	public void setFirstInstalledAppVersion(String firstInstalledAppVersion) {
		this.firstInstalledAppVersion = firstInstalledAppVersion;
	}

	public String getMongoRcFilePath() {
		return mongoRcFilePath;
	}

	public void setMongoRcFilePath(String mongoRcFilePath) {
		this.mongoRcFilePath = mongoRcFilePath;
	}

	public String getServer3tProxyType() {
		return server3tProxyType;
	}

	/**
	 * The value chooses which proxy getServer3tProxy returns. A null value makes that call throw.
	 */
	public void setServer3tProxyType(String server3tProxyType) {
		this.server3tProxyType = server3tProxyType;
	}

	public DisplayMode getDefaultDocumentsView() {
		return defaultDocumentsView;
	}

	public void setDefaultDocumentsView(DisplayMode defaultDocumentsView) {
		this.defaultDocumentsView = defaultDocumentsView;
	}

	public TabType getDefaultCollectionViewType() {
		return defaultCollectionViewType;
	}

	public void setDefaultCollectionViewType(TabType defaultCollectionViewType) {
		this.defaultCollectionViewType = defaultCollectionViewType;
	}

	public IdType getDefaultIdType() {
		return defaultIdType;
	}

	public void setDefaultIdType(IdType defaultIdType) {
		this.defaultIdType = defaultIdType;
	}

	public ExportFormat getJsonExportFormat() {
		return jsonExportFormat;
	}

	public void setJsonExportFormat(ExportFormat jsonExportFormat) {
		this.jsonExportFormat = jsonExportFormat;
	}

	public KeyStoreType getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(KeyStoreType keyStore) {
		this.keyStore = keyStore;
	}

	public ThemeOption getTheme() {
		return theme;
	}

	public void setTheme(ThemeOption theme) {
		this.theme = theme;
	}

	public DateDisplayFormat getDateDisplayFormat() {
		return dateDisplayFormat;
	}

	public void setDateDisplayFormat(DateDisplayFormat dateDisplayFormat) {
		this.dateDisplayFormat = dateDisplayFormat;
	}

	public UuidRepresentation getUuidEncoding() {
		return uuidEncoding;
	}

	public void setUuidEncoding(UuidRepresentation uuidEncoding) {
		this.uuidEncoding = uuidEncoding;
	}

	public ScanSink getDefaultSchemaScanOrder() {
		return defaultSchemaScanOrder;
	}

	public void setDefaultSchemaScanOrder(ScanSink defaultSchemaScanOrder) {
		this.defaultSchemaScanOrder = defaultSchemaScanOrder;
	}

	public SizeLimitMode getTableViewAutoSizeMode() {
		return tableViewAutoSizeMode;
	}

	public void setTableViewAutoSizeMode(SizeLimitMode tableViewAutoSizeMode) {
		this.tableViewAutoSizeMode = tableViewAutoSizeMode;
	}

	public ViewMode getDefaultViewMode() {
		return defaultViewMode;
	}

	public void setDefaultViewMode(ViewMode defaultViewMode) {
		this.defaultViewMode = defaultViewMode;
	}

	public ServerVersion getBundledToolsVersion() {
		return bundledToolsVersion;
	}

	public void setBundledToolsVersion(ServerVersion bundledToolsVersion) {
		this.bundledToolsVersion = bundledToolsVersion;
	}

	public Connection2 getWhatsNewHighestVersionShown() {
		return whatsNewHighestVersionShown;
	}

	public void setWhatsNewHighestVersionShown(Connection2 whatsNewHighestVersionShown) {
		this.whatsNewHighestVersionShown = whatsNewHighestVersionShown;
	}

	public ProxySettings getProxySettings() {
		return proxySettings;
	}

	public void setProxySettings(ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
	}

	public ProxySettings getServer3tProxySettings() {
		return server3tProxySettings;
	}

	public void setServer3tProxySettings(ProxySettings server3tProxySettings) {
		this.server3tProxySettings = server3tProxySettings;
	}

	public t3.common.proxy.ProxySettings getProxyConfigForLicenseManager() {
		return proxyConfigForLicenseManager;
	}

	public void setProxyConfigForLicenseManager(t3.common.proxy.ProxySettings proxyConfigForLicenseManager) {
		this.proxyConfigForLicenseManager = proxyConfigForLicenseManager;
	}

	public SshSettings getServer3tSshConnectionInfo() {
		return server3tSshConnectionInfo;
	}

	public void setServer3tSshConnectionInfo(SshSettings server3tSshConnectionInfo) {
		this.server3tSshConnectionInfo = server3tSshConnectionInfo;
	}

	public List getTypeColorSlots() {
		return typeColorSlots;
	}

	/**
	 * Stores the given list itself, not a copy. getTypeColor expects it to line up index by index
	 * with typeColorAssignments.
	 */
	public void setTypeColorSlots(List typeColorSlots) {
		this.typeColorSlots = typeColorSlots;
	}

	public List getTypeColorAssignments() {
		return typeColorAssignments;
	}

	/**
	 * Stores the given list itself. Its order decides which slot each type gets in getTypeColor.
	 */
	public void setTypeColorAssignments(List typeColorAssignments) {
		this.typeColorAssignments = typeColorAssignments;
	}

	/** Settings of the IntelliShell editor. */
	public static class IntelliShellSettings {
		/**
		 * On by default. Each new AppProperties makes its own IntelliShellSettings object with
		 * this default.
		 */
		private boolean autoSuggestEnabled = true;

		public boolean isAutoSuggestEnabled() {
			return autoSuggestEnabled;
		}

		public void setAutoSuggestEnabled(boolean autoSuggestEnabled) {
			this.autoSuggestEnabled = autoSuggestEnabled;
		}
	}
}

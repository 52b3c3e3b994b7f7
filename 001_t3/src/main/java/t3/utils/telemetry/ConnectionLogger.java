/*
 * Queues usage events in memory and posts them as one JSON batch over HTTP. The log methods at the
 * end go through log, which records an event only while isEnabled holds; record turns each detail
 * into a plain value with toValue and appends the entry to pending under the object's lock. run
 * schedules a SendTask on a daemon timer every 15 minutes. send and the two telemetry-switch
 * methods drain pending through takePending and hand the batch to post, which adds the app
 * version, license type and OS text and logs, rather than throws, on any failure.
 */
package t3.utils.telemetry;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.Feature2;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.features.AppFeatures;
import t3.utils.httpclient.HttpClientConfigurer;

/**
 * Anonymous usage telemetry. Events are queued while telemetry is on and sent as one JSON batch to
 * the telemetry address by a timer (see {@link #run()}). A failed send is logged and its batch is
 * dropped; the application goes on as before.
 */
public class ConnectionLogger {

    /**
     * The shared instance; the constructor is package-private, so code outside this package uses
     * this one.
     */
    public static final ConnectionLogger INSTANCE = new ConnectionLogger();

    /**
     * Used both as the delay before the first timer run and as the period between runs.
     */
    private static final long SEND_PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(15);
    /**
     * Applied in post to both the connect and the socket timeout; the int cast is needed because
     * RequestConfig takes int milliseconds.
     */
    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(20);

    /**
     * Guarded by this object's lock, which record and takePending both take, since events can be
     * added on one thread while the timer or a send thread drains the list.
     */
    private final List<Map<String, Object>> pending = new ArrayList<>();
    /**
     * Volatile so a value set on one thread is seen by the thread that builds the batch in post.
     */
    private volatile String appVersion;
    private volatile String licenseType;
    private volatile Object connectionManager;
    /**
     * Created lazily by run and guarded by its synchronization, so repeated run calls start only
     * one timer.
     */
    private Timer timer;

    ConnectionLogger() {
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    /** The session's connection manager; nothing about its connections is sent. */
    public void setConnectionManager(Object connectionManager) {
        this.connectionManager = connectionManager;
    }

    /** Starts sending the queued events periodically. */
    public synchronized void run() {
        // Once the timer exists, further calls do nothing; the daemon flag lets the JVM exit
        // without cancelling it.
        if (timer == null) {
            timer = new Timer("telemetry", true);
            timer.schedule(new SendTask(this), SEND_PERIOD_MILLIS, SEND_PERIOD_MILLIS);
        }
    }

    /**
     * Both the user's setting and the feature flag must allow telemetry; either one off makes log
     * drop new events and send skip posting.
     */
    public static boolean isEnabled() {
        return AppProperties.getInstance().isSendAnonymousTelemetryData() && !AppFeatures.isTelemetryDisabled();
    }

    /** Sends the queued events, if telemetry is on. */
    void send() {
        // When telemetry is off the queue is left as it is, not cleared, so queued events wait for
        // a later send or switch method.
        if (isEnabled()) {
            post(takePending());
        }
    }

    /** Called just before the setting is turned on; the event goes out at once. */
    public void sendTelemetryEnabled() {
        // record rather than log, so the event is queued even while isEnabled is still false
        // before the setting flips; sending in the background spares the caller the up to
        // 20-second timeouts.
        record(TelemetryEvent.TELEMETRY_ENABLED);
        sendInBackground(takePending());
    }

    /**
     * Called just before the setting is turned off: the queued events and this one still go out,
     * then nothing more is queued.
     */
    public void sendTelemetryDisabled() {
        // Recorded directly so the event is queued whatever isEnabled says; draining here sends
        // everything collected so far with it, and once the setting is off, log queues nothing
        // more.
        record(TelemetryEvent.TELEMETRY_DISABLED);
        sendInBackground(takePending());
    }

    private void sendInBackground(List<Map<String, Object>> events) {
        // The list was already taken out of pending, so this thread works on a list no later
        // record touches.
        Thread thread = new Thread(() -> post(events), "telemetry-send");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Copying and clearing under one lock puts each queued event in at most one batch; records
     * made after this go into the next one.
     */
    private synchronized List<Map<String, Object>> takePending() {
        List<Map<String, Object>> events = new ArrayList<>(pending);
        pending.clear();
        return events;
    }

    private void post(List<Map<String, Object>> events) {
        // An empty batch makes no request, so a run with nothing queued costs no network call.
        if (events.isEmpty()) {
            return;
        }
        // LinkedHashMap keeps the JSON keys in insertion order: appVersion, licenseType, os, then
        // events.
        Map<String, Object> batch = new LinkedHashMap<>();
        batch.put("appVersion", appVersion);
        batch.put("licenseType", licenseType);
        batch.put("os", Platform.getOSInfoText());
        batch.put("events", events);
        HttpPost request = new HttpPost(Feature2.lrLink.getUrl());
        request.setConfig(org.apache.http.client.config.RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS).build());
        request.setEntity(new StringEntity(new Gson().toJson(batch), ContentType.APPLICATION_JSON));
        // A new client with the configured proxy is built for each batch and closed together with
        // the response by try-with-resources.
        try (CloseableHttpClient client = HttpClientConfigurer
                .configure(HttpClients.custom(), AppProperties.getInstance().getProxy()).build();
             CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Any status outside 200–299 is logged with its body and the batch is dropped; for
            // example 503 / 100 = 5 is rejected, while 204 / 100 = 2 passes.
            if (status / 100 != 2) {
                Logger.debug("Telemetry not accepted ({}): {}", status, body);
                return;
            }
            // A 2xx answer can still carry an error field in a JSON object body; an empty body
            // counts as accepted, and a body that is not a JSON object throws into the catch
            // below.
            Map answer = body.isEmpty() ? null : new Gson().fromJson(body, Map.class);
            if (answer != null && answer.get("error") != null) {
                Logger.debug("Telemetry refused: {}", answer.get("error"));
            }
        } catch (Exception e) {
            // Every failure, network or parsing, is only logged at debug level; the events are not
            // put back into the queue.
            Logger.debug(e, "Could not send {} telemetry events", events.size());
        }
    }

    /**
     * Every logX method ends here, so while telemetry is off their events and details are dropped,
     * not queued.
     */
    private void log(TelemetryEvent event, Object... details) {
        if (isEnabled()) {
            record(event, details);
        }
    }

    private void record(TelemetryEvent event, Object... details) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("event", event.name());
        entry.put("time", System.currentTimeMillis());
        // With no details the entry has no details key at all, so the JSON carries no empty array.
        if (details.length > 0) {
            List<Object> values = new ArrayList<>();
            for (Object detail : details) {
                values.add(toValue(detail));
            }
            entry.put("details", values);
        }
        // Only the add needs the lock; the entry is local to this call until it is added.
        synchronized (this) {
            pending.add(entry);
        }
    }

    /** Plain values go as they are; anything else only by its kind, so nothing identifying is sent. */
    private static Object toValue(Object detail) {
        // Null, numbers, booleans and strings pass through as they are; for example
        // logExecutedImport("csv", true) yields details ["csv", true].
        if (detail == null || detail instanceof Number || detail instanceof Boolean || detail instanceof String) {
            return detail;
        }
        if (detail instanceof Enum) {
            return ((Enum<?>) detail).name();
        }
        // A BSON Document is sent as its full JSON text.
        if (detail instanceof Document) {
            return ((Document) detail).toJson();
        }
        if (detail instanceof List) {
            // A list is reduced to its size; for example a list of three masking units becomes 3.
            return ((List<?>) detail).size();
        }
        // Any other kind becomes its class's simple name, for example a java.io.File detail is
        // sent as "File".
        return detail.getClass().getSimpleName();
    }

    private static String fileType(String path) {
        // Only the extension is kept: "queries/load.js" gives "js", and null stays null.
        return path == null ? null : FilenameUtils.getExtension(path);
    }

    /**
     * Each method below queues one TelemetryEvent through log, so all of them do nothing while
     * telemetry is off.
     */
    public void logOpenedConnectionFromQuickstartPage() { log(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE); }
    public void logOpenedConnectionFromToolbarDropDown() { log(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN); }
    public void logOpenedConnectionFromConnectionManagerList() { log(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST); }
    public void logOpenedMongoAtlasLinkFromQuickstartPage() { log(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART); }
    public void logOpenedCollectionView() { log(TelemetryEvent.OPENED_COLLECTION_VIEW); }
    public void logOpenedCollectionViewCustomPageSize() { log(TelemetryEvent.OPENED_COLLECTION_VIEW_CUSTOM_PAGE_SIZE); }
    public void logExecutedFindQueryInCollectionView(Object... details) { log(TelemetryEvent.EXECUTED_FIND_QUERY_IN_COLLECTION_VIEW, details); }
    public void logOpenedViewView() { log(TelemetryEvent.OPENED_VIEW_VIEW); }
    public void logOpenedReferenceView() { log(TelemetryEvent.OPENED_REFERENCE_VIEW); }
    public void logOpenedIntelliShell() { log(TelemetryEvent.OPENED_INTELLISHELL); }
    public void logOpenedFileInIntelliShell(String path) { log(TelemetryEvent.OPENED_FILE_IN_INTELLISHELL, fileType(path)); }
    public void logExecutedQueryInIntelliShell(Object... details) { log(TelemetryEvent.EXECUTED_QUERY_IN_INTELLISHELL, details); }
    public void logOpenedSqlTab() { log(TelemetryEvent.OPENED_SQL_TAB); }
    public void logOpenedFileInSqlTab(String path) { log(TelemetryEvent.OPENED_FILE_IN_SQL_TAB, fileType(path)); }
    public void logExecutedQueryInSqlTab(Object... details) { log(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, details); }
    public void logOpenedAggregationScreen() { log(TelemetryEvent.OPENED_AGGREGATION_SCREEN); }
    public void logOpenedFileInAggregationScreen(String path) { log(TelemetryEvent.OPENED_FILE_IN_AGGREGATION_SCREEN, fileType(path)); }
    public void logExecutedEntirePipelineInAggregationScreen(Object... details) { log(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, details); }
    public void logOpenedCreateView() { log(TelemetryEvent.OPENED_CREATE_VIEW); }
    public void logOpenedEditView() { log(TelemetryEvent.OPENED_EDIT_VIEW); }
    public void logOpenedMapReduceScreen() { log(TelemetryEvent.OPENED_MAP_REDUCE_SCREEN); }
    /**
     * Takes a file type directly, while the other OpenedFile methods take a path and reduce it
     * with fileType.
     */
    public void logOpenedFileInMapReduceScreen(String fileType) { log(TelemetryEvent.OPENED_FILE_IN_MAP_REDUCE_SCREEN, fileType); }
    public void logExecutedFullJobInMapReduceScreen(Object... details) { log(TelemetryEvent.EXECUTED_FULL_JOB_IN_MAP_REDUCE_SCREEN, details); }
    public void logSwitchedViewType(Object oldType, Object newType) { log(TelemetryEvent.SWITCHED_VIEW_TYPE, oldType, newType); }
    public void logOpenedIndexTab() { log(TelemetryEvent.OPENED_INDEX_TAB); }
    public void logOpenedRolesTab() { log(TelemetryEvent.OPENED_ROLES_TAB); }
    public void logOpenedUsersTab() { log(TelemetryEvent.OPENED_USERS_TAB); }
    public void logOpenedGridFsTab() { log(TelemetryEvent.OPENED_GRIDFS_TAB); }
    public void logOpenedStoredJsManager() { log(TelemetryEvent.OPENED_STORED_JS_MANAGER); }
    public void logOpenedSqlImportTab() { log(TelemetryEvent.OPENED_SQL_IMPORT_TAB); }
    public void logOpenedMigrationFromSqlTab() { log(TelemetryEvent.OPENED_MIGRATION_FROM_SQL_TAB); }
    public void logOpenedMigrationToSqlTab() { log(TelemetryEvent.OPENED_MIGRATION_TO_SQL_TAB); }
    public void logOpenedSchemaExplorer() { log(TelemetryEvent.OPENED_SCHEMA_EXPLORER); }
    public void logRanAnalysisInSchemaExplorer(Object... details) { log(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, details); }
    public void logOpenedDataCompareAndSync() { log(TelemetryEvent.OPENED_DATA_COMPARE_AND_SYNC); }
    public void logExecutedExport(Document details) { log(TelemetryEvent.EXECUTED_EXPORT, details); }
    public void logExecutedImport(String format, boolean scheduled) { log(TelemetryEvent.EXECUTED_IMPORT, format, scheduled); }
    /**
     * String.valueOf turns null into "null", so this detail is always sent as a string.
     */
    public void logExecutedMigrationFromSql(Object sourceType) { log(TelemetryEvent.EXECUTED_MIGRATION_FROM_SQL, String.valueOf(sourceType)); }
    public void logExecutedMigrationToSql(Object targetFormat) { log(TelemetryEvent.EXECUTED_MIGRATION_TO_SQL, String.valueOf(targetFormat)); }
    public void logInlineEditStarted() { log(TelemetryEvent.INLINE_EDIT_STARTED); }
    public void logConnected(Object connection, Object action) { log(TelemetryEvent.CONNECTED, action); }
    public void logConnectedVersion(Object version) { log(TelemetryEvent.CONNECTED_VERSION, String.valueOf(version)); }
    public void logDisconnected(Object connection) { log(TelemetryEvent.DISCONNECTED); }
    public void logDatabaseCount(Object connection, int count) { log(TelemetryEvent.DATABASE_COUNT, count); }
    public void logCollectionCount(String connectionName, int count) { log(TelemetryEvent.COLLECTION_COUNT, count); }
    public void logGeneratedQueryCodeCollectionTab(String language) { log(TelemetryEvent.GENERATED_QUERY_CODE_COLLECTION_TAB, language); }
    public void logOnboardingWindowDetails(String source, boolean finished, String page, int pageIndex) {
        // Only the file name of the page is kept, for example "help/intro.html" gives
        // "intro.html"; pageIndex goes as a number.
        log(TelemetryEvent.ONBOARDING_WINDOW_CLOSED, source, finished, FilenameUtils.getName(page), pageIndex);
    }
    public void logNonCommercialRestrictionsOnConnectionsDialogShown(Object parent, String reason) {
        log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_CONNECTIONS_DIALOG_SHOWN, reason);
    }
    public void logTaskExecuted(Object taskType, boolean scheduled) { log(TelemetryEvent.TASK_EXECUTED, taskType, scheduled); }
    public void logReschemaAddedTarget(Object target) { log(TelemetryEvent.RESCHEMA_ADDED_TARGET, target); }
    public void logDataMaskingOpened() { log(TelemetryEvent.OPENED_DATA_MASKING_TAB); }
    /**
     * The raw list reaches toValue, which sends only its size.
     */
    public void logDataMaskingExecuted(List units) { log(TelemetryEvent.EXECUTED_DATA_MASKING, units); }
}

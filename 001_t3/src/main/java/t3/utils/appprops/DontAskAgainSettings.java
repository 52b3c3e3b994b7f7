/*
 * Keeps the user's "don't ask again" choices as integers keyed by the string constants below, and
 * saves them as a JSON file in the application directory. Until load or reset runs, the map and
 * the file path are both null: getValue then returns -1, and set keeps values only in memory. Once
 * a path is set, each set or remove writes the whole map back to the file. Every method is
 * synchronized on the instance, so a read never sees a map that another thread is halfway through
 * changing. The constructor is package-private, so only this package creates instances.
 */
package t3.utils.appprops;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import t3.utils.AppPaths;
import t3.utils.JsonFileUtils;

public class DontAskAgainSettings {
  public static final String COPY_COLLECTIONS = "copy_collections";
  public static final String GRIDFS_ADD_ABS_PATH = "gridfs_add_abs_path";
  public static final String GRIDFS_DEPRECATED_USE = "gridfs_deprecated_use";
  public static final String GRIDFS_REPLACE = "gridfs_replace";
  public static final String GRIDFS_CONFIRM_VIEW = "gridfs_confirm_view";
  public static final String CANCEL_WARNING= "cancel_warning";
  public static final String CANCEL_WARNING_INTELLISHELL= "cancel_warning_intellishell";
  public static final String CANCEL_WARNING_MAPREDUCE= "cancel_warning_mapreduce";
  public static final String SYSTEM_USERS_DIRECT = "system.users.direct";
  public static final String INTELLISHELL_DECRYPT_PRIVATE_KEY = "intellishell.decrypt_private_key";
  public static final String EXPLAIN_RUN_FULL = "explain_run_full";
  public static final String TASKS_UNSCHEDULE_MULTIPLE = "tasks_unschedule_multiple";
  public static final String TASKS_DELETE = "tasks_delete";

  public static final String MIGRATION_FROM_SQL_INSTRUCTIONS = "migration_from_sql_instructions";
  public static final String MIGRATION_FROM_SQL_DOCUMENTS_LIMIT = "migration_from_sql_1000_documents_limit";
  public static final String MIGRATION_TO_SQL_INSTRUCTIONS = "migration_to_sql_instructions";
  public static final String MIGRATION_TO_SQL_DOCUMENTS_LIMIT = "migration_to_sql_1000_documents_limit";
  public static final String RESCHEMA_INSTRUCTIONS = "reschema_instructions";
  public static final String RESCHEMA_DOCUMENTS_LIMIT = "reschema_1000_documents_limit";
  public static final String RESCHEMA_UNWIND = "reschema_unwind";
  public static final String AGG_EXEC_ALL_STAGES = "agg_exec_all_stages";
  public static final String MIGRATION_TO_SQL_DROP_TABLES = "migration_to_sql_drop_tables";
  public static final String CREATE_NEW_CONNECTION_FROM_CLIPBOARD="create_new_connection_from_clipboard";
  public static final String REMOVE_FINISHED_SERVER_3T_TASKS="remove_finished_server_3t_tasks";
  public static final String SERVER_3T_TUTORIAL = "server_3t_tutorial";
  public static final String DATA_MASKING_DOCUMENTS_LIMIT = "data_masking_documents_limit";
  public static final String DATA_MASKING_INSTRUCTIONS = "data_masking_instructions";
  public static final String CANCEL_SERVER_3T_TASKS = "cancel_server_3t_tasks";
  public static final String EXPORT_JOB_EXECUTION = "export_job_execution";
  public static final String EXPORT_JOB_SCHEDULING = "export_job_scheduling";
  public static final String IMPORT_JOB_EXECUTION = "import_job_execution";
  public static final String IMPORT_JOB_SCHEDULING = "import_job_scheduling";
  public static final String MIGRATION_FROM_SQL_JOB_EXECUTION = "migration_from_sql_job_execution";
  public static final String MIGRATION_FROM_SQL_JOB_SCHEDULING = "migration_from_sql_job_scheduling";
  public static final String MIGRATION_TO_SQL_JOB_EXECUTION = "migration_to_sql_job_execution";
  public static final String MIGRATION_TO_SQL_JOB_SCHEDULING = "migration_to_sql_job_scheduling";
  public static final String RESCHEMA_JOB_EXECUTION = "reschema_job_execution";
  public static final String RESCHEMA_JOB_SCHEDULING = "reschema_job_scheduling";
  public static final String DCS_JOB_EXECUTION = "dcs_job_execution";
  /**
   * Holds the same string as DCS_JOB_EXECUTION, so both constants read and write one single flag.
   */
  public static final String DCS_JOB_EXECUTION_ALT = "dcs_job_execution";
  public static final String COMPARISON_TAB_MANY_COMPARISONS_WARNING = "ComparisonTab_many_comparisons_at_once_warning";
  public static final String DCS_JOB_SCHEDULING_MANY_UNITS = "dcs_job_scheduling_many_units";



  /**
   * Stays null until load, reset or the first set, and holds key-to-Integer entries after that.
   */
  private Map flags = null;
  /**
   * While this is null, set changes only memory; load and reset both point it at
   * dont-ask-again.settings.
   */
  private Path settingsFile = null;
  DontAskAgainSettings() {}

  /**
   * Returns -1 when nothing is loaded, when the key is missing, or when the stored value is not an
   * Integer, so -1 stands for "no choice recorded".
   */
  public synchronized int getValue(String key) {
    if (flags == null) return -1;

    Object o = flags.get(key);
    if (o instanceof Integer) return (Integer) o;
    return -1;
  }

  /**
   * Because -1 means absent, a key stored with the value -1 also reads as not set.
   */
  public synchronized boolean isSet(String key) {
    return getValue(key) != -1;
  }

  /**
   * Creates the map on first use, so a set before load works only in memory until a later load
   * replaces the map.
   */
  public synchronized void set(String key, int value) {
    if (flags == null) flags = new HashMap();
    flags.put(key, value);

    if (settingsFile == null) return;

    JsonFileUtils.write(settingsFile, flags);
  }

  /**
   * Does nothing if the map was never created; otherwise it removes the key and rewrites the whole
   * file.
   */
  public synchronized void remove(String key) {
    if (flags == null) return;

    flags.remove(key);
    JsonFileUtils.write(settingsFile, flags);
  }

  /**
   * Replaces the in-memory map with the file's content, so values set earlier in memory only are
   * dropped.
   */
  public synchronized void load() {
    settingsFile = AppPaths.resolveInAppDirectory("dont-ask-again.settings");
    flags = JsonFileUtils.read(settingsFile);
  }

  /**
   * Clears every choice and writes an empty map to the file, so every prompt is shown again.
   */
  public synchronized void reset() {
    settingsFile = AppPaths.resolveInAppDirectory("dont-ask-again.settings");
    flags = new HashMap();
    JsonFileUtils.write(settingsFile, flags);
  }
}

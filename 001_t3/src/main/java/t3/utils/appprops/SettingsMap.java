package t3.utils.appprops;

import java.util.Map;

import t3.utils.ThrowingRunnable;
import t3.utils.ThrowingSupplier;

/**
 * String settings by key, with typed access on top. Implementations decide where the values live.
 */
public abstract class SettingsMap {

  public abstract void put(String key, String value);

  /** The value, or null when the key is not set. */
  public abstract String get(String key);

  public abstract void remove(String key);

  /**
   * Package-private, so only classes in this package can clear.
   */
  abstract void clear();

  public abstract Map toMap();

  /** Runs the task while no other change to this map can happen, and returns its result. */
  public abstract Object execute(ThrowingSupplier task) throws Throwable;

  public void run(ThrowingRunnable task) throws Throwable {
    // Goes through execute, so the runnable gets the same exclusion; its result is discarded.
    execute(new RunnableTask(this, task));
  }

  public String getString(String key, String defaultValue) {
    String value = get(key);
    return value == null ? defaultValue : value;
  }

  /** Sets the value; null removes the key. */
  public void putString(String key, String value) {
    if (value == null) {
      remove(key);
    } else {
      put(key, value);
    }
  }

  public String getValue(String key) {
    return get(key);
  }

  public void setValue(String key, String value) {
    putString(key, value);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = get(key);
    // An empty string counts as unset. Any other text except "true", in any case, gives false
    // rather than the default.
    return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
  }

  public void putBoolean(String key, boolean value) {
    put(key, Boolean.toString(value));
  }

  /** The number stored under the key; the default when it is missing or no number. */
  public int getInt(String key, int defaultValue) {
    String value = get(key);
    try {
      // Surrounding spaces are accepted, so " 42 " gives 42. "4.2" or a number beyond int range
      // gives the default.
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void putInt(String key, int value) {
    put(key, Integer.toString(value));
  }

  public void putEnum(String key, Enum<?> value) {
    // Stores name(), not toString(). For IdRepresentation that is "OBJECT_ID", which
    // IdRepresentation.from reads back as NONE.
    putString(key, value == null ? null : value.name());
  }
}

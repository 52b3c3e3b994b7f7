package t3.utils.appprops;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import t3.utils.ThrowingSupplier;

/**
 * Settings kept in memory and written to a byte storage in a store format on save. A sub-store
 * shares the storage of its parent and prefixes its keys with its name.
 */
public class PropertyStore extends SettingsMap {

  /**
   * One store per name for the life of the process; entries are never removed from this map.
   */
  private static final Map<String, PropertyStore> NAMED_STORES = new ConcurrentHashMap<>();

  private final PropertyStore root;
  private final String prefix;

  private final ByteStorage storage;
  private final PropertyStoreFormat format;
  private final Map<String, String> values;
  private boolean dirty;

  private PropertyStore(ByteStorage storage, PropertyStoreFormat format, final int capacity) {
    this.root = this;
    this.prefix = "";
    this.storage = storage;
    this.format = format;
    // Insertion order is kept, and once size passes capacity the first-inserted key is dropped.
    // With capacity 3, a fourth new key evicts the first. Updating an existing key does not move
    // it.
    this.values = new LinkedHashMap<String, String>() {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        return size() > capacity;
      }
    };
    load();
  }

  /**
   * A sub-store holds no values, storage or format of its own. Every operation locks and uses
   * root, so root is the single lock for the whole family.
   */
  private PropertyStore(PropertyStore root, String prefix) {
    this.root = root;
    this.prefix = prefix;
    this.storage = null;
    this.format = null;
    this.values = null;
  }

  /** A store kept in the file as a ZIP holding XML. */
  public static PropertyStore fromFile(File file) {
    return new PropertyStore(new FileByteStorage(file), PropertyStoreFormat.zippedXmlFormat(), Integer.MAX_VALUE);
  }

  /** A store in the file that keeps at most capacity entries, dropping the oldest first. */
  public static PropertyStore create(int capacity, File file) {
    return new PropertyStore(new FileByteStorage(file), PropertyStoreFormat.zippedXmlFormat(), capacity);
  }

  /** A store kept in the trusted data store with the id. */
  public static PropertyStore trusted(String id) {
    return new PropertyStore(new BufferedByteStorage(id), PropertyStoreFormat.zippedJsonFormat(), Integer.MAX_VALUE);
  }

  /** The trusted store of this name, the same instance for every call. */
  public static PropertyStore getStore(String name) {
    return NAMED_STORES.computeIfAbsent(name, PropertyStore::trusted);
  }

  public static PropertyStore open(String name) {
    return getStore(name);
  }

  private void load() {
    try {
      byte[] bytes = storage.readBytes();
      // With no bytes stored, the format is never asked to parse anything.
      if (bytes.length > 0) {
        format.read(this, new ByteArrayInputStream(bytes));
      }
    } catch (IOException e) {
      // A missing file is an empty store.
      Logger.debug("Property store not read: {}", e.getMessage());
    } catch (RuntimeException e) {
      // Unreadable content is logged, not thrown, so construction still returns a store.
      Logger.error(e, "Property store could not be read");
    }
    // Values put while reading are not changes; otherwise the first save would rewrite unchanged
    // data.
    dirty = false;
  }

  /** A view of this store whose keys all start with the name and a dot. */
  public PropertyStore getSubStore(String name) {
    // Prefixes nest: getSubStore("a").getSubStore("b") keeps key "x" as "a.b.x" in root.
    return new PropertyStore(root, prefix + name + ".");
  }

  @Override
  public void put(String key, String value) {
    synchronized (root) {
      root.values.put(prefix + key, value);
      root.dirty = true;
    }
  }

  @Override
  public String get(String key) {
    synchronized (root) {
      return root.values.get(prefix + key);
    }
  }

  @Override
  public void remove(String key) {
    synchronized (root) {
      if (root.values.remove(prefix + key) != null) {
        root.dirty = true;
      }
    }
  }

  @Override
  void clear() {
    synchronized (root) {
      // On root the prefix is empty, so every key matches and the whole store is cleared. dirty is
      // set even when nothing matched.
      root.values.keySet().removeIf(k -> k.startsWith(prefix));
      root.dirty = true;
    }
  }

  /** The entries of this store, without the prefix of a sub-store. */
  @Override
  public Map toMap() {
    synchronized (root) {
      Map<String, String> map = new LinkedHashMap<>();
      root.values.forEach((k, v) -> {
        if (k.startsWith(prefix)) {
          map.put(k.substring(prefix.length()), v);
        }
      });
      return map;
    }
  }

  @Override
  public Object execute(ThrowingSupplier task) throws Throwable {
    synchronized (root) {
      return task.get();
    }
  }

  public String getProperty(String key) {
    return get(key);
  }

  public void setProperty(String key, String value) {
    putString(key, value);
  }

  /** Sets the value; null removes the key. */
  public void setString(String key, String value) {
    putString(key, value);
  }

  /** Writes the store when anything changed since it was read or last written. */
  public void save() {
    synchronized (root) {
      if (!root.dirty) {
        return;
      }
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The root is always written, so saving a sub-store writes every key.
        root.format.write(root, out);
        root.storage.write(out.toByteArray());
        // dirty is cleared only after the storage write succeeds; after an IOException it stays
        // set, so a later save tries again.
        root.dirty = false;
      } catch (IOException e) {
        Logger.error(e, "Property store could not be written");
      }
    }
  }

  public void flush() {
    save();
  }
}

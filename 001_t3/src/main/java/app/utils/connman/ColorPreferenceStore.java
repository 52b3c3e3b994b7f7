/*
 * Keeps colour settings per connection in one process-wide map, loaded lazily once, from UUID to a
 * store that holds a default RGB and RGBs under hierarchical keys joined by ":$:". Lookups walk a
 * key path from the longest prefix to the shortest until a stored colour is found, falling back to
 * the default. Every mutating call rewrites the whole map to the v2 zip file. Loading prefers the
 * v2 file, and when only the v1 file exists its keys are rewritten into the v2 layout in memory.
 */
package app.utils.connman;

import com.google.common.base.Suppliers;
import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;
import t3.utils.ColorConverter;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.Serialization;
import t3.utils.tree.CollectionNode;
import app.utils.gui.ColorUtils;

public class ColorPreferenceStore implements Serializable, Cloneable {
  public static final String VIEWS_KEY = "$Views";
  public static final String SYSTEM_KEY = "$System";
  public static final String COLLECTIONS_KEY = "$Collections";

  static final Integer VERSION = 2;
  private static final String V1_FILE_NAME = "color_preferences.dat";
  private static final String V2_FILE_NAME = "color_preferences_v2.dat";
  private static final String COLORS_ENTRY_NAME = "3T.colors.properties";
  private static final String KEY_SEPARATOR = ":$:";
  private static final String KEY_SEPARATOR_REGEX = ":\\$:";

  /**
   * Memoized, so loadStore runs once on the first get and every later caller shares the same
   * mutable map; forUuid synchronizes on this supplier when adding entries.
   */
  private static final Supplier STORE = Suppliers.memoize(ColorPreferenceStore::loadStore);

  /**
   * Returns an empty map when neither file exists or reading fails, so callers always get a map to
   * fill; the next save then writes the v2 file.
   */
  private static Map loadStore() {
    Path file = AppPaths.resolveInRoamingDirectoryOf(V2_FILE_NAME);
    boolean convertLegacyColors = false;

    if (null == file || !Files.exists(file)) {
      file = AppPaths.resolveInRoamingDirectoryOf(V1_FILE_NAME);
      convertLegacyColors = true;
    }

    if (null == file || !Files.exists(file)) {
      Logger.info("Color property file does not exist. Unable to load color properties.");
      return new HashMap();
    }
    // Both versions are a zip holding one entry with a serialized map from UUID to
    // ColorPreferenceStore.
    try (ZipFile f = new ZipFile(file.toFile())) {
      ZipEntry e = f.getEntry(COLORS_ENTRY_NAME);
      try (InputStream s = f.getInputStream(e)) {
        Map colors = (Map) Serialization.read(s);
        if (convertLegacyColors) {
          convertV1Colors(colors);
        }
        return colors;
      }
    } catch (Exception e) {
      Logger.error(e, "Unable to load color preferences.");
      return new HashMap();
    }
  }

  /**
   * Converts only the in-memory map; the v2 file is written on the next save.
   */
  private static void convertV1Colors(Map colors) {
    Logger.debug("Converting v1 color preferences");
    for (UUID uuid : (Set<UUID>) colors.keySet()) {
      Logger.debug(uuid.toString());
      ColorPreferenceStore store = (ColorPreferenceStore) colors.get(uuid);
      if (null != store) {
        store.convertLegacyKeys();
      }
    }
  }

  private static boolean saveStore() {
    if (null == STORE.get()) {
      Logger.error("Nothing to save.");
      return false;
    }
    Path file = AppPaths.resolveInRoamingDirectoryOf(V2_FILE_NAME);
    if (null == file) {
      Logger.error("Unable to save color preferences. Failed to create path.");
      return false;
    }

    // Overwrites the v2 file with the full map on each call and leaves the v1 file as it is.
    try (ZipOutputStream s = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
      s.putNextEntry(new ZipEntry(COLORS_ENTRY_NAME));
      Serialization.write(STORE.get(), s);
      return true;
    } catch (Exception e) {
      Logger.error(e, "Unable to save color preferences");
      return false;
    }
  }

  private static Color toSwtColor(RGB rgb) {
    return null != rgb ? ColorUtils.getColor(rgb) : null;
  }

  /**
   * Accepts "r,g,b" with optional spaces around each part, so "10, 20, 30" gives RGB(10,20,30). A
   * wrong part count, a non-number or a value outside 0..255 such as "10,20,300" is logged and
   * gives null; an empty string gives null without a warning.
   */
  private static RGB parseRgb(String rgbString) {
    if (rgbString.isEmpty()) {
      return null;
    }

    try {
      final List<Integer> rgb =
          Arrays.stream(rgbString.split(","))
              .map(String::trim)
              .map(Integer::valueOf)
              .collect(Collectors.toList());
      if (rgb.size() != 3) {
        throw new NumberFormatException("Number of arguments is wrong");
      }
      if (rgb.stream().anyMatch(f -> f < 0 || f > 255)) {
        throw new NumberFormatException("Argument out of range");
      }
      return new RGB(rgb.get(0), rgb.get(1), rgb.get(2));
    } catch (NumberFormatException e) {
      Logger.warn(e, rgbString);
    }

    return null;
  }

  public static void registerConverters(XStream s) {
    s.registerConverter(new ColorConverter());
    s.aliasType("CPS", ColorPreferenceStore.class);
  }

  /**
   * Removes any key that is not a key in the keys collection.
   *
   * @param keys The set of keys to retain.
   */
  public static void retainKeys(final Set keys) {
    // Removes keys of the shared map directly through its key-set view; the difference is copied
    // first because Sets.difference is a live view over k.
    Set k = ((Map) STORE.get()).keySet();
    k.removeAll(new HashSet<>(Sets.difference(k, keys)));
  }

  public static ColorPreferenceStore forUuid(UUID uuid) {
    synchronized (STORE) {
      // Creates and stores an empty store for an unseen UUID; it is not saved until a setter runs.
      return (ColorPreferenceStore) ((Map) STORE.get()).computeIfAbsent(uuid, e -> new ColorPreferenceStore());
    }
  }

  /**
   * Colour returned when no key on the looked-up path is stored; null means none.
   */
  RGB defaultColor = null;
  /**
   * Keys are path segments joined by KEY_SEPARATOR, and values are RGB.
   */
  Map colors = new HashMap<>();

  /**
   * Rewrites v1 keys "connection:$:collection[:$:attr]" into
   * "connection:$:group:$:collection[:$:attr]", where group is $System or $Collections. For
   * example, "c1:$:users" becomes "c1:$:$Collections:$:users" when users is not a system
   * collection. Keys without a separator and replica set member keys stay unchanged.
   */
  private void convertLegacyKeys() {
    Map settings = new HashMap<>();

    for (String key : (Set<String>) colors.keySet()) {
      RGB rgb = (RGB) colors.get(key);
      int segments = StringUtils.countMatches(key, KEY_SEPARATOR);

      if (0 == segments) {
        Logger.debug("Keep database color for " + key);
        settings.put(key, rgb);
        continue;
      } else if (0 < segments) {
        String[] segmented = key.split(KEY_SEPARATOR_REGEX);
        Logger.debug("Converting key: " + key);
        // split drops trailing empty strings, so a key like "c1:$:" yields one segment and is
        // stored below under its original key.
        if (2 <= segmented.length) {
          String cid = segmented[0];
          String cn = segmented[1];
          String k;
          if (MongoConnection.isSystemCollection(cid, cn)) {
            k = SYSTEM_KEY;
          } else if ("$'replica set colors".equals(cid)) {
            Logger.debug("Keeping replica set member key: " + key);
            settings.put(key, rgb);
            continue;
          } else {
            k = COLLECTIONS_KEY;
          }
          key = cid + KEY_SEPARATOR + k + KEY_SEPARATOR + cn;
          if (segmented.length > 2) {
            key = key + KEY_SEPARATOR + segmented[2];
          } else if (CollectionNode.isGridFsName(cn)) {
            String bkey =
                cid + KEY_SEPARATOR + "$Buckets" + KEY_SEPARATOR + CollectionNode.stripGridFsSuffix(cn);
            Logger.debug("Storing bucket color for " + bkey);
            settings.put(bkey, rgb);
          }
        }
        Logger.debug("Storing old color under new key: " + key);
        settings.put(key, rgb);
      }
    }

    colors = settings;
  }

  ColorPreferenceStore() {
  }

  public Color getDefault() {
    return toSwtColor(defaultColor);
  }

  public Color getColor(final String... path) {
    return toSwtColor(findRgb(path));
  }

  /**
   * Tries the full joined path, then drops the last segment and retries. With only "Local:$:db"
   * stored, {"Local","db","coll"} misses "Local:$:db:$:coll" and then hits "Local:$:db". If no
   * prefix down to a single segment matches, defaultColor is returned.
   */
  public RGB findRgb(final String... path) {
    if (path == null || path.length == 0) {
      return defaultColor;
    }

    final List pathList = Arrays.asList(path);

    // "path" is our formatted key, when concatenated using ':$:' string:
    // i.e.: { "Local", "database", "collection", "customAttr" } -> "Local:$:database:$:collection:$:customAttr"
    // that is an id for a collection, or an attribute.

    // if key (pathString) is stored, return it, otherwise reduce path by one:
    // i.e. { "Local", "database", "collection" } -> "Local:$:database:$:collection"
    final String pathString = String.join(KEY_SEPARATOR, pathList);
    final RGB possibleRGB = (RGB) colors.get(pathString);
    if (possibleRGB != null) {
      return possibleRGB;
    }

    if (path.length == 1) {
      return defaultColor;
    }

    return findRgb((String[]) pathList.subList(0, path.length - 1).toArray(new String[path.length - 1]));
  }

  /**
   * Produces "r,g,b" without spaces, which parseRgb reads back; an empty string means no colour
   * anywhere on the path.
   */
  public String getRgbString(final String... path) {
    final RGB rgb = findRgb(path);
    return null == rgb ? "" : rgb.red + "," + rgb.green + "," + rgb.blue;
  }

  /**
   * Setting a path, or clearing it with null, also removes every key below it so that children
   * inherit the new colour. Setting "c1" removes "c1:$:db" but not "c10". An empty path sets the
   * default and clears all keys.
   */
  public void setRgb(final RGB rgb, final String... path) {
    if (path == null || path.length == 0) {
      defaultColor = rgb;
      colors.keySet().removeIf(r -> true);
    } else {
      String key = String.join(KEY_SEPARATOR, path);
      if (null == rgb) {
        colors.remove(key);
      } else {
        colors.put(key, rgb);
      }
      final String keyPrefix = key + KEY_SEPARATOR;
      ((Set<String>) colors.keySet()).removeIf(r -> r.startsWith(keyPrefix));
    }
    saveStore();
  }

  public void setColor(final Color color, final String... path) {
    if (null != color) {
      setRgb(color.getRGB(), path);
    } else {
      setRgb(null, path);
    }
  }

  /**
   * An empty or invalid string parses to null and so removes the colour at that path.
   */
  public void setRgbString(final String rgbString, final String... path) {
    setRgb(parseRgb(rgbString), path);
  }

  /**
   * Merges the other store's keys over this one's, keeping keys present only here, and replaces
   * the default, even with null.
   */
  public void copyFrom(ColorPreferenceStore sps) {
    colors.putAll(sps.colors);
    defaultColor = sps.defaultColor;
    saveStore();
  }

  /**
   * Leaves defaultColor unchanged.
   */
  public void clearAll() {
    colors.clear();
    saveStore();
  }

  public String toString() {
    return "ColorPreferenceStore - default: " + defaultColor + "\n" + colors;
  }
}

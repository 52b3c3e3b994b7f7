/*
 * Keeps window state in an in-memory map of objects, where most typed getters return the caller's
 * default when a key is missing or holds another type. Sizes and locations are stored as
 * two-element int arrays under the key plus ".size" or ".location", and weights under ".weights".
 * The save, load and restore methods only forward to the set and get methods. The base accessors
 * lock the instance, and arrays and sets are copied on the way in and out.
 */
package t3.utils.appprops;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

/**
 * Window and layout state kept with the application properties: sizes, locations, sash weights,
 * flags and sets of keys, each stored under a key chosen by the window.
 */
public class SecondarySettings {

	/**
	 * Holds Boolean, int[] and Set values, one per key, so a later put of another type under the
	 * same key replaces the earlier value.
	 */
	private final Map<String, Object> values = new HashMap<>();

	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		Object v = values.get(key);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	public synchronized void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public synchronized void putIntArray(String key, int[] value) {
		// The array is cloned so that a later change to the caller's array leaves the stored value
		// alone. A null array throws NullPointerException here.
		values.put(key, value.clone());
	}

	public synchronized int[] getIntArray(String key, int[] defaultValue) {
		Object v = values.get(key);
		// A stored array comes back as a fresh clone, but the default is returned as the caller's
		// own object.
		return v instanceof int[] ? ((int[]) v).clone() : defaultValue;
	}

	public int[] getWeights(String key, int[] defaultValue) {
		return getIntArray(key + ".weights", defaultValue);
	}

	public void setWeights(String key, int[] weights) {
		putIntArray(key + ".weights", weights);
	}

	private Point getPoint(String key, Point defaultValue) {
		int[] xy = getIntArray(key, null);
		// An array of any length but two gives the default instead of a partial point, e.g. a
		// stored {5} returns defaultValue.
		return xy == null || xy.length != 2 ? defaultValue : new Point(xy[0], xy[1]);
	}

	private void putPoint(String key, Point point) {
		putIntArray(key, new int[] { point.x, point.y });
	}

	public Point getSize(String key, Point defaultSize) {
		return getPoint(key + ".size", defaultSize);
	}

	public void setSize(String key, Point size) {
		putPoint(key + ".size", size);
	}

	public void saveSize(String key, Point size) {
		setSize(key, size);
	}

	public Point loadSize(String key, Point defaultSize) {
		return getSize(key, defaultSize);
	}

	public Point restoreSize(String key, Point defaultSize) {
		return getSize(key, defaultSize);
	}

	public Point getLocation(String key, Point defaultLocation) {
		return getPoint(key + ".location", defaultLocation);
	}

	public void setLocation(String key, Point location) {
		putPoint(key + ".location", location);
	}

	public void saveLocation(String key, Point location) {
		setLocation(key, location);
	}

	public Point loadLocation(String key, Point defaultLocation) {
		return getLocation(key, defaultLocation);
	}

	public Point restoreLocation(String key, Point defaultLocation) {
		return getLocation(key, defaultLocation);
	}

	public boolean getMaximized(String key, boolean defaultValue) {
		return getBoolean(key + ".maximized", defaultValue);
	}

	public void setMaximized(String key, boolean maximized) {
		putBoolean(key + ".maximized", maximized);
	}

	public boolean getFullScreen(String key, boolean defaultValue) {
		return getBoolean(key + ".fullScreen", defaultValue);
	}

	public void setFullScreen(String key, boolean fullScreen) {
		putBoolean(key + ".fullScreen", fullScreen);
	}

	/** The stored set, or an empty set. */
	public synchronized Set getSet(String key) {
		Object v = values.get(key);
		// A missing key or a value of another type gives a new empty set, never null, and the
		// returned copy can be changed without touching the stored set.
		return v instanceof Set ? new HashSet((Set) v) : new HashSet();
	}

	public synchronized void putSet(String key, Set set) {
		values.put(key, new HashSet(set));
	}
}

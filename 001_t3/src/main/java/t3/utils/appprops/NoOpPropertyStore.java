/*
 * Settings map that throws away every put and remove. Every get returns an empty string, toMap
 * returns a new empty map, and execute simply runs the task it is given.
 */
package t3.utils.appprops;

import com.google.common.collect.Maps;

import java.util.Map;

import t3.utils.ThrowingSupplier;

class NoOpPropertyStore extends SettingsMap {

  @Override
  public void put(String key, String value) {
    // no op
  }

  @Override
  public String get(String key) {
    return "";
  }

  @Override
  public void remove(String key) {
    // no op
  }

  @Override
  void clear() {
    // no op
  }

  @Override
  public Map toMap() {
    return Maps.newHashMap();
  }

  @Override
  public Object execute(ThrowingSupplier task) throws Throwable {
    return task.get();
  }

}

/*
 * Format whose write sends no bytes and whose read consumes nothing, leaving the store as it was.
 */
package t3.utils.appprops;

import java.io.InputStream;
import java.io.OutputStream;

class NoOpFormat extends PropertyStoreFormat {

  @Override
  public void write(SettingsMap store, OutputStream out) {
    // no op
  }

  @Override
  public void read(SettingsMap store, InputStream in) {
    // no op
  }

} // EOC

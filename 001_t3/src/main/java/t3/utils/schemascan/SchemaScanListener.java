package t3.utils.schemascan;

import app.utils.document.Document2;

public interface SchemaScanListener {

  /**
   * wasTimedOut tells the listener whether the scan stopped on a timeout rather than finishing.
   */
  public void schemaScanDone ( final Document2 doc, final boolean wasTimedOut );

}

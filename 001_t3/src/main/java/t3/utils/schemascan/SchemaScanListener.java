package t3.utils.schemascan;

import app.utils.document.RootDocument;

/**
 * Callback receiving the finished scan document and whether the scan timed out.
 */
public interface SchemaScanListener {

  public void schemaScanDone ( final RootDocument doc, final boolean wasTimedOut );

}

package t3.utils.schemascan;

import app.utils.document.RootDocument;

/**
 * Controls a scan: pause and cancel flags, waiting until ready, receiving each scanned document,
 * and reporting state and completion.
 */
public interface ScanSession {

  public void    setPaused ( final boolean isPaused);
  public void    setCancelled(final boolean isCancelled);

  public boolean  awaitReady() throws InterruptedException;

  public void     onDocument    ( final RootDocument document );
  public Object   getState      ( );
  public boolean  isDone        ( );
};

/*
 * Runs a schema scan of a dataset task on a background thread, merging every document read into
 * one RootDocument and passing it and the count to a callback. A lock held by the worker for the
 * whole scan makes scans run one after another, and a volatile flag lets cancel stop the current
 * one.
 */
package t3.utils.export.nodes;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import app.utils.document.RootDocument;
import t3.utils.source.DatasetTask;
import t3.utils.source.TaskHandle;

public class SchemaScanner {
  private ReentrantLock lock = new ReentrantLock();
  private volatile boolean cancel = false;

  public synchronized void scanSchema(DatasetTask src, final BiConsumer<RootDocument, Integer> successCallback, final Consumer<Exception> failedCallback) {
    new NamedThread(() -> {
      // Taken on the worker thread, so a scan started meanwhile waits here until the previous one
      // has delivered its callback.
      lock.lock();

      long startTime = System.currentTimeMillis();
      RootDocument scan = new RootDocument();
      int cnt = 0;
      Exception exception = null;
      try {
        if (src == null) {
          throw new IllegalStateException("The document source is not available anymore.");
        }
        TaskHandle cursor = src.createReader();
        while (!cancel && cursor.hasNext()) {
          RootDocument doc = (RootDocument) cursor.next().getFirst();
          t3.utils.schemascan.SchemaScanner.mergeInto(scan, doc, false);
          cnt += 1;
        }

      } catch (Exception e) {
        Logger.error(e, "Failed to read schema: ");
        exception = e;
      } finally {
        // Successful scans last at least one second: a scan finishing in 300 ms sleeps another 700
        // ms before the callback runs.
        if (!cancel && exception == null) {
          // If this takes less than 1 second, wait till 1 second then update.
          long elapsedTime = System.currentTimeMillis() - startTime;
          if (elapsedTime < 1000) {
            try {
              Thread.sleep(1000 - elapsedTime);
            } catch (InterruptedException e) {
            }
          }
        }
        if (src != null) {
          try {
            src.close();
          } catch (Exception e) {
            Logger.error(e, "Failed to close cursor: ");
          }
        }
        try {
          if (exception != null) {
            failedCallback.accept(exception);
          } else {
            // A cancelled scan that hit no error still reports success, with the schema and count
            // of the documents merged before it stopped.
            successCallback.accept(scan, cnt);
          }
        } finally {
          // Resetting the flag before unlocking clears a cancel aimed at this scan before the next
          // waiting scan takes the lock.
          cancel = false;
          lock.unlock();
        }
      }
    }, "SchemaScannableExportSource::getSchema").start();
  }

  public void cancel() {
    // Has no effect when no scan holds the lock, so a cancel issued while idle does not stop a
    // later scan.
    if (lock.isLocked()) {
      cancel = true;
    }
  }
}

/*
 * Finds connections to import by trying a subclass's candidate files in order. Each file is read
 * whole and handed to the subclass parser. The first file that yields at least one non-null entry
 * wins. Missing, unreadable or unparseable files are skipped or logged, and the search moves on to
 * the next path.
 */
package app.utils.connman;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.pmw.tinylog.Logger;

public abstract class AbstractImportSource implements ConnectionProvider {

  protected abstract Iterable candidatePaths();

  public abstract List parseConnections(String contents) throws ConnectionImportException;

  @Override
  public List getConnections() {

    // This list stays empty until a file produces entries, because it is returned as soon as it
    // holds any.
    List retval = new ArrayList();

    for(Iterator i = candidatePaths().iterator(); i.hasNext();) {
      Path p = (Path) i.next();

      try {
        String contents = String.join("\n", Files.readAllLines(p, Charset.defaultCharset()));
        try {
          retval.addAll(parseConnections(contents));
          // Null entries from the parser are dropped, so a file that parses to only nulls counts
          // as empty and the next path is tried.
          retval.removeIf(ci -> ci == null);
          if(! retval.isEmpty()) {
            Logger.debug("Found " + retval.size() + " connections for import in " + p);
            return retval;
          }
        }
        catch(ConnectionImportException e) {
          // the contents may hold passwords, so only the path is logged
          Logger.debug(e, "Invalid file format:\n{0}\n", p);
        }
      }
      catch(FileNotFoundException | NoSuchFileException e) {
        // ignore
      }
      catch(IOException | SecurityException e) {
        Logger.warn(e);
      }
      catch(Throwable t) {
        // All Throwables are a surprise here...
        Logger.error(t, "Unexpected error");
      }
    }

    Logger.debug("No connections found here");
    return Collections.emptyList();
  }
}

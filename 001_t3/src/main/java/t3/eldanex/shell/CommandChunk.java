/*
 * Holds statements run as one command; interactive chunks carry a single cursor query.
 */
package t3.eldanex.shell;

import java.util.ArrayList;
import java.util.List;

class CommandChunk {
  final boolean interactive;
  final List entries;

  CommandChunk(boolean interactive) {
    this.interactive = interactive;
    entries = new ArrayList();
  }
}

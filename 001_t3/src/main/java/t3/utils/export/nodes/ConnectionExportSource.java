package t3.utils.export.nodes;

import java.util.UUID;

/**
 * Base class for export sources that span several collections of a connection.
 */
public abstract class ConnectionExportSource extends SerializableExportSource {
  public ConnectionExportSource(UUID connectionId) {
    super(connectionId);
  }

  @Override
  public boolean isSingleCollection() {
    return false;
  }
}

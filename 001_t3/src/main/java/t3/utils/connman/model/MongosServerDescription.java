package t3.utils.connman.model;

import com.mongodb.ServerAddress;

/** A mongos router of a sharded cluster. */
@SuppressWarnings("serial")
public class MongosServerDescription extends DBServerDescription {

  /**
   * Adds no fields; only the type sets it apart from a plain description.
   */
  public MongosServerDescription(String host, int port) {
    super(host, port);
  }

  public MongosServerDescription(ServerAddress address) {
    super(address);
  }
}

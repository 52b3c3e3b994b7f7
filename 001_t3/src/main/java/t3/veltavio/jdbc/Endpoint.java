/*
 * Host and port to use for a database connection, closed when finished.
 */
package t3.veltavio.jdbc;

public interface Endpoint extends AutoCloseable {

  String getHost();

  int getPort();
}

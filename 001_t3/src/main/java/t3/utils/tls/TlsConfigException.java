/*
 * Checked error for any failure while building a TLS socket factory.
 */
package t3.utils.tls;

public class TlsConfigException extends Exception {
  TlsConfigException(String message) {
    super(message);
  }

  TlsConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}

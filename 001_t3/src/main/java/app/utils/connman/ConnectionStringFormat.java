/*
 * Defines two connection-string formats with lowercase tokens. fromString lowercases its input,
 * returns DEFAULT (STANDARD) for any unknown token, and throws NullPointerException on null.
 */
package app.utils.connman;

public enum ConnectionStringFormat {
  STANDARD("standard"),
  SRV("srv");

  private final String name;

  private ConnectionStringFormat(final String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }

  public static ConnectionStringFormat fromString(final String string) {
    final String lower = string.toLowerCase();
    for (final ConnectionStringFormat f : values()) {
      if (f.toString().equals(lower)) {
        return f;
      }
    }

    return DEFAULT;
  }

  public boolean isStandard() {
    return STANDARD == this;
  }

  public boolean isSRV() {
    return SRV == this;
  }

  public static ConnectionStringFormat DEFAULT = STANDARD;
}

/*
 * Defines read preference modes, each with a display name and a URI token. fromString accepts
 * either form ignoring case and returns DEFAULT (PRIMARY) when nothing matches, including for
 * null.
 */
package app.utils.connman;

public enum ReadPreferenceMode {
  PRIMARY("Primary"),
  PRIMARY_PREFERRED("Primary Preferred", "primaryPreferred"),
  SECONDARY("Secondary"),
  SECONDARY_PREFERRED("Secondary Preferred", "secondaryPreferred"),
  NEAREST("Nearest");

  private final String uriString;
  private final String name;

  /**
   * Derives the URI token by lowercasing the name, so "Primary" gives "primary"; the two-word
   * modes pass camel-case tokens instead.
   */
  private ReadPreferenceMode(final String name) {
    this(name, name.toLowerCase());
  }

  private ReadPreferenceMode(final String name, final String uriString) {
    this.name = name;
    this.uriString = uriString;
  }

  public static ReadPreferenceMode fromString(final String string) {
    for (final ReadPreferenceMode rp : values()) {
      if (rp.name.equalsIgnoreCase(string) || rp.uriString.equalsIgnoreCase(string)) {
        return rp;
      }
    }

    return DEFAULT;
  }

  public String toUriString() {
    return uriString;
  }

  public String toString() {
    return name;
  }

  public static final ReadPreferenceMode DEFAULT = PRIMARY;
}

/*
 * Maps each authentication choice to a numeric index, a lowercase token and a display label.
 * Lookups by index or by token fall back to DEFAULT (NONE) instead of failing.
 */
package app.utils.connman;

public enum AuthMethod {
  NONE(0, "none", "None"),
  SHA256(1, "sha256", "Basic (SCRAM-SHA-256)"),
  SHA1(2, "normal", "Legacy (SCRAM-SHA-1)"),
  X509(3, "x509", "X.509"),
  KERBEROS(4, "kerberos", "Kerberos (GSSAPI) - Studio 3T Enterprise"),
  LDAP(5, "ldap", "LDAP (PLAIN) - Studio 3T Enterprise");

  private final int index;
  private final String name;

  private final String userFriendlyName;

  private AuthMethod(int index, final String name, final String userFriendlyName) {
    this.index = index;
    this.name = name;
	this.userFriendlyName = userFriendlyName;
  }

  public int toIndex() {
    return index;
  }

  /**
   * Scans linearly; an index with no match, such as 9, yields DEFAULT rather than an exception.
   */
  public static AuthMethod fromIndex(final int index) {
    for (final AuthMethod m : values()) {
      if (m.index == index) {
        return m;
      }
    }

    return DEFAULT;
  }

  public String toString() {
    return name;
  }

  /**
   * Lowercases the input before comparing, so "SHA256" matches sha256, while SHA1's token is
   * "normal". A null argument throws NullPointerException from toLowerCase.
   */
  public static AuthMethod fromString(final String string) {
    final String lower = string.toLowerCase();
    for (final AuthMethod m : values()) {
      if (m.name.equals(lower)) {
        return m;
      }
    }

    return DEFAULT;
  }

  public String toUserFriendlyName() {
	  return userFriendlyName;
  }

  public static AuthMethod DEFAULT = NONE;
}

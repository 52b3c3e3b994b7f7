package t3.utils.appprops;

import org.pmw.tinylog.Logger;

/**
 * class Representing the UUID Representation mode
 */
public enum UuidRepresentation {
	CSUUID,
	JUUID,
	PYUUID,
	RAW;

	/**
	 * Long display labels; the default branch is unreachable for the four constants.
	 */
	public String toString() {
		switch (this) {
      case CSUUID: return "Legacy .NET/C# Encoding";
      case JUUID:   return "Legacy Java Encoding";
      case PYUUID:   return "Legacy Python Encoding";
      case RAW:   return "No Encoding / Raw Data";
      default:
        // This code path should not be reached
        Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
        return "";
		}
	}

  public String toShortString() {
    switch (this) {
      case CSUUID: return ".NET UUID";
      case JUUID:   return "Java UUID";
      case PYUUID:   return "Python UUID";
      case RAW:   return "LUUID";
      default:
        // This code path should not be reached
        Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
        // This fallback returns "LUUID", unlike toString, which returns an empty string.
        return "LUUID";
    }
  }
}

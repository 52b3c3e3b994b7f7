package t3.utils.registry;

import org.apache.commons.lang3.SystemUtils;

import t3.utils.AppLicense;

/**
 * Policy values are looked up only on Windows with a valid license. Otherwise every getter returns
 * null, the same as "not set", so callers need no platform or license checks of their own.
 */
public class PathStrings {
	
	protected static boolean isLicensed() {
		return AppLicense.isLicensed();
	}
	
	protected static boolean isWindows() {
		return SystemUtils.IS_OS_WINDOWS;
	}

	/**
	 * Checks if the string value is present in the policy key of the current user in the Windows Registry and returns it if found.
	 * @param valueName - name of the value
	 * @return string value or null if not found
	 */
	/** Same as {@link #getString(String)}. */
	public static String getSetting(String valueName) {
		return getString(valueName);
	}

	public static String getString(String valueName) {
		// A null name short-circuits before the OS check, and the license state is only queried on
		// Windows.
		if (valueName != null && isWindows() && isLicensed()) {
			return RegistryValues.readString(valueName);
		}
		return null;
	}
	
	/**
	 * Checks if the string array is present in the policy key of the current user in the Windows Registry and returns it if found.
	 * @param valueName - name of the value
	 * @return concatenated string array or null if not found
	 */
	public static String getStringArray(String valueName) {
		if (valueName != null && isWindows() && isLicensed()) {
			return RegistryValues.readStringArray(valueName);
		}
		return null;
	}

	/**
	 * Checks if the boolean is present in the policy key of the current user in the Windows Registry and returns it if found.
	 * @param valueName - name of the value
	 * @return true, false or null if not found
	 */
	public static Boolean getBoolean(String valueName) {
		if (valueName != null && isWindows() && isLicensed()) {
			return RegistryValues.readBoolean(valueName);
		}
		return null;
	}
	
	/**
	 * Checks if the integer is present in the policy key of the current user in the Windows Registry and returns it if found.
	 * @param valueName - name of the value
	 * @return integer value or null if not found
	 */
	public static Integer getInteger(String valueName) {
		if (valueName != null && isWindows() && isLicensed()) {
			return RegistryValues.readInteger(valueName);
		}
		return null;
	}

}

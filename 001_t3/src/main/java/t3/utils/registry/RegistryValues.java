/*
 * Reads policy values from one fixed key under the current user's registry hive through JNA. Every
 * reader turns any exception, such as a missing key, a missing value or a wrong type, into null.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

public class RegistryValues {
	
	protected static final WinReg.HKEY rootKey = WinReg.HKEY_CURRENT_USER;
	protected static final String policyPath = "SOFTWARE\\Policies\\3T\\Studio3T";
	
	public static String readString(final String valueName) {
		try {
			String result = Advapi32Util.registryGetStringValue(rootKey, policyPath, valueName);
			// Blank or whitespace-only text counts as absent.
			return !result.trim().isEmpty() ? result : null;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String readStringArray(String valueName) {
		try {
			// Joins the parts with no separator, so {"ab","cd"} gives "abcd".
			String result = String.join("", Advapi32Util.registryGetStringArray(rootKey, policyPath, valueName)); 
			return !result.trim().isEmpty() ? result : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static Boolean readBoolean(String valueName) {
		try {
			// Any nonzero number is true, so 2 gives true.
			return Advapi32Util.registryGetIntValue(rootKey, policyPath, valueName) != 0;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Integer readInteger(String valueName) {
		try {
			return Advapi32Util.registryGetIntValue(rootKey, policyPath, valueName);
		} catch (Exception e) {
			return null;
		}
	}

}

package t3.veltavio.connection;

/**
 * The role an Oracle user logs on with (the driver's internal_logon property).
 */
public enum ConnectionRole {
    /**
     * DEFAULT has the empty role string, which fromRoleString matches for null and blank input.
     */
    DEFAULT("", "Default"),
    SYSDBA("sysdba", "SYSDBA"),
    SYSOPER("sysoper", "SYSOPER");

    private final String roleString;
    private final String displayString;

    ConnectionRole(String roleString, String displayString) {
        this.roleString = roleString;
        this.displayString = displayString;
    }

    public String toRoleString() {
        return roleString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Case is ignored; null, empty or unknown text gives DEFAULT.
     */
    public static ConnectionRole fromRoleString(String roleString) {
        for (ConnectionRole role : values()) {
            // The input is trimmed, so " sysdba " gives SYSDBA.
            if (role.roleString.equalsIgnoreCase(roleString == null ? "" : roleString.trim())) {
                return role;
            }
        }
        return DEFAULT;
    }
}

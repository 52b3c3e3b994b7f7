package t3.utils.access.model;

/**
 * Whether a role is one of the server's built-in roles or a role defined by a user.
 */
public enum RoleType {
	/**
	 * A Role's type holds one of these, or null when it was never set.
	 */
	BUILTIN, USER
}

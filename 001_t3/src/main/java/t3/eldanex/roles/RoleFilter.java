package t3.eldanex.roles;

/**
 * Which roles the roles tab lists: all, only user-defined or only built-in ones.
 */
enum RoleFilter {
	/**
	 * In LoadRolesCallback only BUILTIN narrows the list; ALL and USER pass every role.
	 */
	ALL, USER, BUILTIN
}

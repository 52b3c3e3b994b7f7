package t3.utils.access.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A role of a database: its name and database, whether it is built in, its own and inherited
 * privileges and the roles it inherits from. A role with an empty name is the blank role, which
 * as a filter matches every role.
 */
public class Role {

	private String name;
	private String db;
	/**
	 * Neither constructor sets the type, so it stays null until setType is called.
	 */
	private RoleType type;
	private final List<PrivilegeNode> privileges = new ArrayList<>();
	private final List<PrivilegeNode> inheritedPrivileges = new ArrayList<>();
	private final List<Role> roles = new ArrayList<>();
	private final List<Role> inheritedRoles = new ArrayList<>();

	public Role() {
		// The blank role: an empty name and database, so as a filter it matches every role.
		this("", "");
	}

	public Role(String name, String db) {
		this.name = name;
		this.db = db;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDb() {
		return db;
	}

	public String getDatabaseName() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public RoleType getType() {
		return type;
	}

	public void setType(RoleType type) {
		this.type = type;
	}

	public List<PrivilegeNode> getPrivileges() {
		return privileges;
	}

	public List<PrivilegeNode> getInheritedPrivileges() {
		return inheritedPrivileges;
	}

	public List<Role> getRoles() {
		return roles;
	}

	public List<Role> getInheritedRoles() {
		return inheritedRoles;
	}

	/** True when the filter is the blank role or names this role in this database. */
	public boolean matches(Role filter) {
		// A null filter, or one whose name is null or empty, matches everything, whatever database
		// it gives.
		if (filter == null || filter.getName() == null || filter.getName().isEmpty()) {
			return true;
		}
		// Databases compare null-safely, so a null database matches only a null database.
		return filter.getName().equals(name) && Objects.equals(filter.getDb(), db);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Role)) {
			return false;
		}
		Role other = (Role) o;
		// Only the name and database make up identity. Two roles with different privileges, types
		// or role lists are equal and hash alike.
		return Objects.equals(name, other.name) && Objects.equals(db, other.db);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, db);
	}

	@Override
	public String toString() {
		return name + "@" + db;
	}
}

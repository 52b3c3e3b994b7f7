package t3.utils.access.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The users read from one database, in the order they were added.
 */
public class UserDirectory {

	private final List<ConnectionUser> users = new ArrayList<>();

	public void addUser(ConnectionUser user) {
		users.add(user);
	}

	public void removeUser(ConnectionUser user) {
		// Removes only the first element equal to the user. When there is none, the list stays
		// unchanged.
		users.remove(user);
	}

	public List<ConnectionUser> getUsers() {
		return users;
	}

	/** The user of that name, or null. */
	public ConnectionUser findUser(String name) {
		for (ConnectionUser user : users) {
			// When names repeat, the user added earliest is returned.
			if (user.getName().equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** The users having a role that matches the filter; every user for the blank role. */
	public List<ConnectionUser> filterByRole(Role filter) {
		List<ConnectionUser> result = new ArrayList<>();
		for (ConnectionUser user : users) {
			if (user.hasRole(filter)) {
				result.add(user);
			}
		}
		return result;
	}

	/** The names of the roles granted to the users, sorted, by database name. */
	public Map<String, SortedSet<String>> getRolesByDatabase() {
		// TreeMap and TreeSet keep databases and names sorted and drop repeated names. A role's
		// database must not be null, because a naturally ordered TreeMap rejects null keys.
		Map<String, SortedSet<String>> result = new TreeMap<>();
		for (ConnectionUser user : users) {
			for (Role role : user.getRoles()) {
				result.computeIfAbsent(role.getDb(), db -> new TreeSet<>()).add(role.getName());
			}
		}
		return result;
	}
}

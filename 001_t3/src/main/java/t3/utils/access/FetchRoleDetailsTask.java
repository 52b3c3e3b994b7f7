/*
 * Looks up one role by loading every role of its database and keeping those equal to it.
 */
package t3.utils.access;

import java.util.ArrayList;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.Role;
import t3.utils.bson2.tasks.AbstractTask;

/**
 * Reads the roles of the role's database and keeps the one role asked for, with its privileges
 * and inherited roles.
 */
class FetchRoleDetailsTask extends AbstractTask {

    final MongoRoleManager owner;
    final boolean showPrivileges;
    final MongoConnection connection;
    final Role role;
    final ArrayList roles;

    FetchRoleDetailsTask(MongoRoleManager owner, boolean showPrivileges, MongoConnection connection, Role role, ArrayList roles) {
        this.owner = owner;
        this.showPrivileges = showPrivileges;
        this.connection = connection;
        this.role = role;
        this.roles = roles;
    }

    @Override
    public void execute() {
        ArrayList all = new ArrayList();
        // Loads into a fresh list so that the caller's list receives only matches.
        owner.loadRoles(connection, role.getDb(), true, showPrivileges, all);
        for (Object found : all) {
            // Role equality compares only name and database, so the match found carries the
            // privileges loaded here; with no match the list stays empty, and
            // FetchRoleDetailsCompletionTask turns that into a null role.
            if (role.equals(found)) {
                roles.add(found);
            }
        }
    }
}

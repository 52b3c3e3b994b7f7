/*
 * Reads the roles of one database into the caller's list through the owner's loadRoles, the same
 * method FetchRoleDetailsTask uses.
 */
package t3.utils.access;

import java.util.ArrayList;

import app.utils.connman.MongoConnection;
import t3.utils.bson2.tasks.AbstractTask;

/**
 * Reads the roles of a database into the list given.
 */
class LoadRolesTask extends AbstractTask {

    final MongoRoleManager owner;
    final MongoConnection connection;
    final String dbName;
    final boolean withBuiltin;
    final boolean showPrivileges;
    final ArrayList roles;

    LoadRolesTask(MongoRoleManager owner, MongoConnection connection, String dbName, boolean withBuiltin, boolean showPrivileges, ArrayList roles) {
        this.owner = owner;
        this.connection = connection;
        this.dbName = dbName;
        this.withBuiltin = withBuiltin;
        this.showPrivileges = showPrivileges;
        this.roles = roles;
    }

    @Override
    public void execute() {
        // Both flags pass straight through, and roles is filled in place rather than returned, so
        // the caller reads the result from the list it passed in.
        owner.loadRoles(connection, dbName, withBuiltin, showPrivileges, roles);
    }
}

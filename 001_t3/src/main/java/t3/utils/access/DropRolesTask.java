package t3.utils.access;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.ReadPreference;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.Role;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.result.ResultChecker;

/**
 * Drops the roles one by one, each in its own database; the holder names the role being dropped
 * and the done list the roles dropped so far.
 */
class DropRolesTask extends AbstractTask {

    final MongoRoleManager owner;
    final List<Role> roles;
    final MongoConnection connection;
    final Role[] roleHolder;
    final ArrayList doneRoles;

    DropRolesTask(MongoRoleManager owner, List<Role> roles, MongoConnection connection, Role[] roleHolder, ArrayList doneRoles) {
        this.owner = owner;
        this.roles = roles;
        this.connection = connection;
        this.roleHolder = roleHolder;
        this.doneRoles = doneRoles;
    }

    @Override
    public void execute() {
        for (Role role : roles) {
            // Set before the command, so on failure the holder names the failing role. An empty
            // list sends nothing and leaves the holder untouched.
            roleHolder[0] = role;
            Document document = connection.getDatabase(role.getDb()).runCommand(
                    new Document("dropRole", role.getName()), ReadPreference.primary());
            // The first failure stops the loop, and roles dropped before it stay dropped.
            if (!ResultChecker.isOk(document)) {
                throw new IllegalArgumentException(document.toJson());
            }
            // Added only after success, so the failing role never appears in the done list.
            doneRoles.add(role);
        }
    }
}

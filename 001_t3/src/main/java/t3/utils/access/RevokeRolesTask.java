/*
 * Sends one revokeRolesFromUser command per map entry, removing that entry's roles from the user
 * in the user's own database. userHolder[0] names the user being processed and doneUsers collects
 * users whose command returned ok; both are shared with RevokeRolesCompletionTask.
 */
package t3.utils.access;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.result.ResultChecker;

class RevokeRolesTask extends AbstractTask {

    final Map userRoles;
    final MongoConnection connection;
    final ConnectionUser[] userHolder;
    final List doneUsers;
    final MongoRoleManager owner;

    RevokeRolesTask(MongoRoleManager owner, Map userRoles, MongoConnection connection, ConnectionUser[] userHolder, List doneUsers) {
        this.owner = owner;
        this.userRoles = userRoles;
        this.connection = connection;
        this.userHolder = userHolder;
        this.doneUsers = doneUsers;
    }

    @Override
    public void execute() {
        // Users are processed in the map's own iteration order, and the first failure ends the
        // loop, leaving later users untouched.
        Iterator iterator = userRoles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ConnectionUser user = (ConnectionUser) entry.getKey();
            List roles = (List) entry.getValue();
            MongoDatabase userDatabase = connection.getDatabase(user.getDb());
            // This is recorded before the command runs, so the completion task can name the user
            // whose revoke failed.
            userHolder[0] = user;
            Document command = new Document().append("revokeRolesFromUser", user.getName());
            List roleDocs = new ArrayList();
            for (Object role : roles) {
                Role connectionRole = (Role) role;
                roleDocs.add(new Document().append("role", connectionRole.getName())
                        .append("db", connectionRole.getDb()));
            }
            command.append("roles", roleDocs);
            Document document = userDatabase.runCommand(command, ReadPreference.primary());
            if (!ResultChecker.isOk(document)) {
                // The reply JSON becomes the exception message.
                throw new IllegalArgumentException(document.toJson());
            }
            // A user is added only after an ok reply, so local role removal covers exactly the
            // users the server accepted.
            doneUsers.add(user);
        }
    }
}

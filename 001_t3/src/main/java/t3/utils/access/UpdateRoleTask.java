/*
 * Runs one updateRole command, built from the role, against the role's own database.
 */
package t3.utils.access;

import com.mongodb.ReadPreference;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.Role;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.result.ResultChecker;

/**
 * Sends the updateRole command for the role to the role's database.
 */
class UpdateRoleTask extends AbstractTask {

    final MongoRoleManager owner;
    final MongoConnection connection;
    final Role role;

    UpdateRoleTask(MongoRoleManager owner, MongoConnection connection, Role role) {
        this.owner = owner;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute() {
        // The owner builds the command, which is converted to a Document and sent to the primary.
        Document document = connection.getDatabase(role.getDb()).runCommand(
                BsonConverter.toDocument(owner.buildUpdateRoleCommand(role)),
                ReadPreference.primary());
        // A reply that fails the ok check is thrown as an IllegalArgumentException holding the
        // reply as JSON, so the update counts as failed.
        if (!ResultChecker.isOk(document)) {
            throw new IllegalArgumentException(document.toJson());
        }
    }
}

/*
 * Finishes a role revocation: it removes the revoked roles from the local model of each user in
 * the done list, then reports the outcome. On success onDone gets that list; on failure callback
 * gets it together with the user in userHolder[0] and the failure.
 */
package t3.utils.access;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.task.TaskRunnable;

class RevokeRolesCompletionTask extends TaskRunnable {

    final List users;
    final Map userRoles;
    final TriConsumer callback;
    final ConnectionUser[] userHolder;
    final Consumer onDone;
    final MongoRoleManager owner;

    RevokeRolesCompletionTask(MongoRoleManager owner, List users, Map userRoles, TriConsumer callback, ConnectionUser[] userHolder, Consumer onDone) {
        this.owner = owner;
        this.users = users;
        this.userRoles = userRoles;
        this.callback = callback;
        this.userHolder = userHolder;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        for (Object user : users) {
            ConnectionUser connectionUser = (ConnectionUser) user;
            // Roles come from the same map the revoke task used, keyed by user, so each user loses
            // exactly the roles that were sent for it.
            connectionUser.removeRoles((List) userRoles.get(connectionUser));
        }
        if (isFailed()) {
            callback.accept(users, userHolder[0], getFailure());
        } else {
            onDone.accept(users);
        }
    }
}

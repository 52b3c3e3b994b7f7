/*
 * Finishes a role grant across several users: it adds the granted roles to the local model of each
 * user whose server command succeeded, then reports success or failure. It reads the doneUsers
 * list and the one-slot userHolder array that GrantRolesTask fills in, so it only makes sense
 * after that task has run.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.task.TaskRunnable;

class GrantRolesCompletionTask extends TaskRunnable {

    final ArrayList doneUsers;
    final List roles;
    final TriConsumer callback;
    final ConnectionUser[] userHolder;
    final Consumer onDone;
    final MongoRoleManager owner;

    GrantRolesCompletionTask(MongoRoleManager owner, ArrayList doneUsers, List roles, TriConsumer callback, ConnectionUser[] userHolder, Consumer onDone) {
        this.owner = owner;
        this.doneUsers = doneUsers;
        this.roles = roles;
        this.callback = callback;
        this.userHolder = userHolder;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        for (Object user : doneUsers) {
            ConnectionUser connectionUser = (ConnectionUser) user;
            // This runs even when the batch failed, so users granted before the failure still get
            // the roles in their local model.
            connectionUser.addRoles(roles);
        }
        if (isFailed()) {
            // userHolder[0] is the user the grant task last recorded before the failure.
            callback.accept(doneUsers, userHolder[0], getFailure());
        } else {
            onDone.accept(doneUsers);
        }
    }
}

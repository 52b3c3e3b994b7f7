/*
 * Reports the outcome of a multi-user operation without changing any user. If the task failed, it
 * passes the users list, the user in userHolder[0] and the failure to callback; otherwise only the
 * users list goes to onDone.
 */
package t3.utils.access;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.task.TaskRunnable;

class UserCompletionTask extends TaskRunnable {

    final TriConsumer callback;
    final List users;
    final ConnectionUser[] userHolder;
    final Consumer onDone;
    final MongoRoleManager owner;

    UserCompletionTask(MongoRoleManager owner, TriConsumer callback, List users, ConnectionUser[] userHolder, Consumer onDone) {
        this.owner = owner;
        this.callback = callback;
        this.users = users;
        this.userHolder = userHolder;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        if (isFailed()) {
            callback.accept(users, userHolder[0], getFailure());
        } else {
            onDone.accept(users);
        }
    }
}

package t3.utils.access;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.access.model.Role;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the role read (null when the server has no such role) and the list read to the callback,
 * or the error to the error handler.
 */
class FetchRoleDetailsCompletionTask extends TaskRunnable {

    final MongoRoleManager owner;
    final BiConsumer onDone;
    final ArrayList roles;
    final Consumer<Throwable> onError;

    FetchRoleDetailsCompletionTask(MongoRoleManager owner, BiConsumer onDone, ArrayList roles, Consumer<Throwable> onError) {
        this.owner = owner;
        this.onDone = onDone;
        this.roles = roles;
        this.onError = onError;
    }

    @Override
    public void run() {
        if (isFailed()) {
            onError.accept(getFailure());
        } else {
            // The first match stands for the role, and an empty list means there is no such role.
            // The full list is passed as well.
            Role role = roles.isEmpty() ? null : (Role) roles.get(0);
            onDone.accept(role, roles);
        }
    }
}

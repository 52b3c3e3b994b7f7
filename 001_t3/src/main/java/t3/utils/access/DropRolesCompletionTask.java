package t3.utils.access;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.access.model.Role;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Reports a drop of roles: on failure the roles done so far, the role that failed and the error go
 * to the failure handler, otherwise the done list goes on.
 */
class DropRolesCompletionTask extends TaskRunnable {

    final MongoRoleManager owner;
    final TriConsumer callback;
    final List roles;
    /**
     * A one-element array whose slot can change after construction. On failure it names the role
     * that failed.
     */
    final Role[] roleHolder;
    final Consumer onDone;

    DropRolesCompletionTask(MongoRoleManager owner, TriConsumer callback, List roles, Role[] roleHolder, Consumer onDone) {
        this.owner = owner;
        this.callback = callback;
        this.roles = roles;
        this.roleHolder = roleHolder;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        if (isFailed()) {
            // The raw TriConsumer gets the done roles, the failed role and the error, in that
            // order.
            callback.accept(roles, roleHolder[0], getFailure());
        } else {
            onDone.accept(roles);
        }
    }
}

package t3.utils.access;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.access.model.Role;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the role to the callback, or the role and the error to the failure handler.
 */
class CreateRoleCompletionTask extends TaskRunnable {

    final MongoRoleManager owner;
    final BiConsumer onFailure;
    final Role role;
    final Consumer onDone;

    CreateRoleCompletionTask(MongoRoleManager owner, BiConsumer onFailure, Role role, Consumer onDone) {
        this.owner = owner;
        this.onFailure = onFailure;
        this.role = role;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        // Exactly one handler runs. onFailure gets the role and the failure, while onDone gets
        // only the role.
        if (isFailed()) {
            onFailure.accept(role, getFailure());
        } else {
            onDone.accept(role);
        }
    }
}

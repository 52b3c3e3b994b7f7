package t3.utils.access;

import java.util.function.Consumer;

import com.google.common.base.Function;

import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the user to the callback once the server has taken it, or the error to the error handler.
 */
class UpdateUserCompletionTask extends TaskRunnable {

    final MongoRoleManager owner;
    final Consumer<Throwable> onError;
    final Function onDone;
    final ConnectionUser user;

    UpdateUserCompletionTask(MongoRoleManager owner, Consumer<Throwable> onError, Function onDone, ConnectionUser user) {
        this.owner = owner;
        this.onError = onError;
        this.onDone = onDone;
        this.user = user;
    }

    @Override
    public void run() {
        // Exactly one handler runs. The Function's return value is ignored, and only its effect
        // counts.
        if (isFailed()) {
            onError.accept(getFailure());
        } else {
            onDone.apply(user);
        }
    }
}

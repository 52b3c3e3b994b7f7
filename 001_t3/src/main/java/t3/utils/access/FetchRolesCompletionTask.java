/*
 * Routes the outcome of a role load: on failure the error goes to onError, otherwise the filled
 * list goes to onLoaded.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.function.Consumer;

import com.google.common.base.Function;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the loaded roles to the callback, or the error to the error handler.
 */
class FetchRolesCompletionTask extends TaskRunnable {

    final MongoRoleManager owner;
    final Consumer<Throwable> onError;
    final Function onLoaded;
    final ArrayList roles;

    FetchRolesCompletionTask(MongoRoleManager owner, Consumer<Throwable> onError, Function onLoaded, ArrayList roles) {
        this.owner = owner;
        this.onError = onError;
        this.onLoaded = onLoaded;
        this.roles = roles;
    }

    @Override
    public void run() {
        // Exactly one handler runs, chosen by isFailed.
        if (isFailed()) {
            onError.accept(getFailure());
        } else {
            // Whatever the Guava Function returns is dropped; onLoaded is used only for its
            // effect.
            onLoaded.apply(roles);
        }
    }
}

/*
 * Routes the outcome of a user load: on failure the error goes to onError, otherwise the filled
 * directory goes to onLoaded.
 */
package t3.utils.access;

import java.util.function.Consumer;

import com.google.common.base.Function;

import t3.utils.access.model.UserDirectory;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the loaded user directory to the callback, or the error to the error handler.
 */
class FetchUsersCompletionTask extends TaskRunnable {

    final MongoRoleManager owner;
    final Consumer<Throwable> onError;
    final Function onLoaded;
    final UserDirectory userDirectory;

    FetchUsersCompletionTask(MongoRoleManager owner, Consumer<Throwable> onError, Function onLoaded, UserDirectory userDirectory) {
        this.owner = owner;
        this.onError = onError;
        this.onLoaded = onLoaded;
        this.userDirectory = userDirectory;
    }

    @Override
    public void run() {
        // Exactly one of the two handlers runs; onError receives the Throwable kept by the task.
        if (isFailed()) {
            onError.accept(getFailure());
        } else {
            // The directory is the Guava Function's argument, and its return value is dropped.
            onLoaded.apply(userDirectory);
        }
    }
}

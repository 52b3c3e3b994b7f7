/*
 * State wrapper holding an InvalidTask and reporting the type name "InvalidTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class InvalidTaskSerializer extends DefaultState {
    final InvalidTask task;

    InvalidTaskSerializer(InvalidTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "InvalidTask";
    }
}

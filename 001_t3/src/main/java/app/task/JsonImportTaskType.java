/*
 * State of a JSON import task that keeps its owning task and reports the type "JSONImportTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class JsonImportTaskType extends DefaultState {
    final JsonImportTask owner;

    JsonImportTaskType(JsonImportTask owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        return "JSONImportTask";
    }
}

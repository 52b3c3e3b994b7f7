/*
 * A state object that holds one collection import task and reports the fixed type
 * "CollectionImportTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class CollectionImportTaskType extends DefaultState {

    final CollectionImportTask task;

    CollectionImportTaskType(CollectionImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CollectionImportTask";
    }
}

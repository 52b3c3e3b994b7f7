/*
 * A state object that holds one BSON folder import task and reports the fixed type
 * "BSONFolderImportTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class BSONFolderImportTaskType extends DefaultState {

    final BSONFolderImportTask task;

    BSONFolderImportTaskType(BSONFolderImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "BSONFolderImportTask";
    }
}

/*
 * A state object that holds one CSV import task and reports the type "CSVImportTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class CsvImportTaskType extends DefaultState {

    final CsvImportTask task;

    CsvImportTaskType(CsvImportTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "CSVImportTask";
    }
}

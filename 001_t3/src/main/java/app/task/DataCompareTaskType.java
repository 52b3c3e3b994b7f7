/*
 * A state object that holds one data compare task and reports the type "DCSTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class DataCompareTaskType extends DefaultState {

    final DataCompareTask task;

    DataCompareTaskType(DataCompareTask task) {
        this.task = task;
    }

    @Override
    public String getType() {
        return "DCSTask";
    }
}

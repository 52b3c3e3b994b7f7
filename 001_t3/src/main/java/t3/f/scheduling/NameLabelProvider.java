/*
 * Column label for tasks: the cell shows the task's name and its tooltip the task's own describe()
 * text.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.task.Task;

class NameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((Task)element).getName();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((Task)element).describe();
    }
}

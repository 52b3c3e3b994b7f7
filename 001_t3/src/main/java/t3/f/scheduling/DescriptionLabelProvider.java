/*
 * Column text is each Task's type description; elements must be Task instances or the cast fails.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.task.Task;

class DescriptionLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        return ((Task)element).getTaskType().getDescription();
    }
}

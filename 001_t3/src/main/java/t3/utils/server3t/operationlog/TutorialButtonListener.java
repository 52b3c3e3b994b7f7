/*
 * Handles the "Show tutorial" button. When the tutorial tab is missing or disposed, it is
 * recreated through showTutorial. In either case the tutorial tab is then selected, which disables
 * the log's auto-refresh whenever a log panel exists.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.SwtHelper;

class TutorialButtonListener extends SelectionAdapter
{
    final Server3TTab owner;

    TutorialButtonListener(Server3TTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if(SwtHelper.isWidgetNullOrDisposed((Widget) owner.tutorialTab)) {
            owner.showTutorial();
        }
        owner.selectTutorialTab();
    }
}

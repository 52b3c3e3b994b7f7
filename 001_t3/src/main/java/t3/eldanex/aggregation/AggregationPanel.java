/*
 * Deprecated composite that fills its parent with zero margins and creates a NoticeBar as its
 * results view in the constructor. It also holds a control reference that is set and read from
 * outside; setControl only stores that reference and does not lay it out.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.license.notice.NoticeBar;
import t3.eldanex.license.notice.Notifier;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

@Deprecated
class AggregationPanel extends Composite {
    private Control control;
    private Notifier resultsView;

    public AggregationPanel(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).build());
        this.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        this.resultsView = new NoticeBar(this, SWT.NONE);
    }

    public Control getControl() {
        return this.control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public Notifier getResultsView() {
        return this.resultsView;
    }
}

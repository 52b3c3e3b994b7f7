/*
 * Shows, above a three-column table, a summary of how many keys matched several documents, with
 * each key's source and target _ids joined by commas. The constructor builds the layout and
 * columns; setMatchPairs fills both from a collection of DuplicateGroups, and table focus calls
 * the overridable onActivated hook.
 */
package t3.compare.compare2.view;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.MongoConnection;
import t3.compare.model.DuplicateGroup;

/**
 * The keys that matched more than one document on a side (n:m matches): per key, the _ids of the
 * source and of the target documents sharing it. Such documents are not compared.
 */
public class ResultsComparePanel extends Composite {

    private final MongoConnection sourceConnection;
    private final MongoConnection targetConnection;
    private final Object owner;
    private final Label summaryLabel;
    private final TableViewer viewer;

    public ResultsComparePanel(MongoConnection sourceConnection, MongoConnection targetConnection, Composite parent, Object owner) {
        super(parent, SWT.NONE);
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.owner = owner;
        setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());

        // The summary wraps and stretches only horizontally, while the table below takes all
        // remaining space.
        summaryLabel = new Label(this, SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(summaryLabel);

        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getTable());
        column("Key", 200, group -> String.valueOf(group.getKey()));
        column("Source _ids", 300, group -> StringUtils.join(group.getSourceIds(), ", "));
        column("Target _ids", 300, group -> StringUtils.join(group.getTargetIds(), ", "));
        // Focus on the table, not on the panel itself, is what triggers onActivated.
        viewer.getTable().addListener(SWT.FocusIn, event -> onActivated());
    }

    private interface GroupText {
        String text(DuplicateGroup group);
    }

    /**
     * Each column's label provider casts its row to DuplicateGroup, so the input must hold only
     * DuplicateGroup elements or rendering fails with ClassCastException.
     */
    private void column(String title, int width, GroupText text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.text((DuplicateGroup) element);
            }
        });
    }

    /** Called when the view gets the focus; views that track the active tab override it. */
    public void onActivated() {
    }

    /**
     * Shows the DuplicateGroups of a comparison result.
     */
    public void setMatchPairs(Collection groups) {
        // One group reads "1 key matches", three read "3 keys match"; a null collection fails here
        // with NullPointerException before the table is touched.
        summaryLabel.setText(groups.size() + (groups.size() == 1 ? " key matches" : " keys match")
                + " more than one document on a side (" + sourceConnection.getConnectionInfo().getName() + " / "
                + targetConnection.getConnectionInfo().getName() + "); these documents were not compared.");
        // The table gets its own copy, so later changes to the caller's collection do not show
        // until the next call.
        viewer.setInput(new ArrayList(groups));
        // Lays out all descendants again because the new summary text can wrap to a different
        // number of lines.
        layout(true, true);
    }
}

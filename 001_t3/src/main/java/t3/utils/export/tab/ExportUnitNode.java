/*
 * Adapts an export unit for the export tree. Its label, tooltip, icon, detail, path and
 * description are all read from the unit's source, target or format. Query-based sources expand
 * into one text child per query line. The node also carries an index and a tab item, which are
 * both set from outside.
 */
package t3.utils.export.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.formats.ExportUnit;
import t3.utils.export.nodes.AggregationQueryNode;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.FindQueryExportSource;

/**
 * Tree node representing an export unit. Its children are the lines of the unit's query, if any.
 */
public class ExportUnitNode implements ExportTreeNode {

    private int index;
    private ExportUnit exportUnit;
    private CTabItem tabItem;

    public ExportUnitNode(int index, ExportUnit inputUnit) {
        this.index = index;
        exportUnit = inputUnit;
    }

    public ExportUnit getExportUnit() {
        return exportUnit;
    }

    @Override
    public String getLabel() {
        // A unit that needs a source lock gets " (stale)" appended, which matches what isStale
        // reports.
        return exportUnit.getSource().getSourceString() + (exportUnit.needsSourceLock() ? " (stale)" : "");
    }

    @Override
    public String getTooltip() {
        ExportSource source = exportUnit.getSource();

        // Aggregation and find query sources show their query text as the tooltip; any other
        // source shows its detail.
        return source instanceof AggregationQueryNode || source instanceof FindQueryExportSource
                ? source.getQueryString()
                : source.getDetail();
    }

    @Override
    public String getIconName() {
        return exportUnit.getSource().getTypeString();
    }

    @Override
    public String getDetail() {
        return exportUnit.getSource().getDescription();
    }

    @Override
    public String getPath() {
        String target;
        // The path is empty with no target, the collection's description for a collection target,
        // and otherwise the container's string form.
        if (exportUnit.getTarget() == null) {
            target = "";
        } else if (exportUnit.getTarget().isCollection()) {
            target = exportUnit.getTarget().getCollection().describe();
        } else {
            target = exportUnit.getTarget().getContainer().toString();
        }
        return target;
    }

    @Override
    public String getDescription() {
        return exportUnit.getFormat().getDescriptionTitle();
    }

    @Override
    public boolean hasChildren() {
        return exportUnit.getSource().isQueryBased();
    }

    @Override
    public List getChildren() {
        // Children are rebuilt on every call, so each request from the viewer creates new string
        // nodes.
        if (exportUnit.getSource().isQueryBased()) {
            String queryString = exportUnit.getSource().getQueryString();
            List children = new ArrayList();
            // Splitting on newline gives one child per line; for example "a\nb" yields nodes "a"
            // and "b", and String.split drops trailing empty lines.
            String[] lines = queryString.split("\n");
            for (String l : lines) {
                children.add(new ExportStringNode(l, this));
            }
            return children;
        } else {
            // Null here agrees with hasChildren returning false, and the content provider turns it
            // into an empty array.
            return null;
        }
    }

    public int getIndex() {
        return index;
    }

    public CTabItem getTabItem() {
        return tabItem;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTabItem(CTabItem tabItem) {
        this.tabItem = tabItem;
    }

    @Override
    public boolean isStale() {
        return exportUnit.needsSourceLock();
    }
}

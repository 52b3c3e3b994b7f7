/*
 * Holds the per-column layout of the document table view: width, hidden flag and, for each view
 * level path, whether a column's embedded fields are expanded. Column entries are keyed by a
 * ColumnKey built from the field and are created with the default width on first access, so even
 * read-only queries add entries and change what isEmpty reports. Level entries are created the
 * same way inside each column. The state round-trips through XML with the shared XStream instance,
 * and registerConverters adds this class's converter and alias to a given XStream.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.concurrent.ConcurrentHashMap;

import t3.utils.Serialization;
import utils.docsview.tableview.DocsField;
import utils.docsview.tableview.DocsViewModel;
import t3.utils.widgets.SwtHelper;

public final class DocsTableViewState
{
    /**
     * Concurrent map so that compute creates each missing entry atomically and the bulk loops can
     * run while entries are added.
     */
    final ConcurrentHashMap<ColumnKey, ColumnState> columnStates = new ConcurrentHashMap<>();
    public final transient int defaultColumnWidth;
    public final transient int defaultLevelIndent;

    public DocsTableViewState()
    {
        // Defaults are 125 for the column width and 10 for the level indent, each passed through
        // SwtHelper.scaleX.
        this(SwtHelper.scaleX(125), SwtHelper.scaleX(10));
    }

    public DocsTableViewState(int defaultColumnWidth, int defaultLevelIndent)
    {
        this.defaultColumnWidth = defaultColumnWidth;
        this.defaultLevelIndent = defaultLevelIndent;
    }

    public static void registerConverters(XStream xStream)
    {
        xStream.registerConverter(new DocsTableViewStateConverter());
        xStream.aliasType("DocsTableViewState", DocsTableViewState.class);
    }

    public void resetWidths()
    {
        // Only columns already known are reset; columns first seen later start at the default
        // anyway.
        for (ColumnState columnState : columnStates.values())
            columnState.width = defaultColumnWidth;
    }

    public void showAllColumns()
    {
        for (ColumnState columnState : columnStates.values())
            columnState.isHidden = false;
    }

    public void fixZeroWidths()
    {
        // A stored width of zero is replaced by the default. Every other width, including a
        // negative one, is kept.
        for (ColumnState columnState : columnStates.values())
            if (columnState.width == 0)
                columnState.width = defaultColumnWidth;
    }

    public static DocsTableViewState fromXml(String xml)
    {
        try
        {
            return (DocsTableViewState) Serialization.getXStream().fromXML(xml);
        }
        catch (Exception ignore)
        {
            // Any failure, such as malformed XML or a root of another type, falls back to an empty
            // state with default sizes.
            return new DocsTableViewState();
        }
    }

    public String toXml()
    {
        return Serialization.getXStream().toXML(this);
    }

    public boolean isEmpty()
    {
        return columnStates.isEmpty();
    }

    public void clear()
    {
        columnStates.clear();
    }

    private LevelState levelStateFor(DocsViewModel model, DocsField field)
    {
        ColumnState columnState = columnStateFor(field);
        ViewLevelPath levelPath = model.getLevelPath();

        // Returns the existing level state for this column and the model's current level path, or
        // stores and returns a new one.
        return columnState.levelStates.compute(levelPath, (k, v) -> v != null ? v : new LevelState());
    }

    private ColumnState columnStateFor(DocsField field)
    {
        ColumnKey key = new ColumnKey(field);
        // An unknown column is added with defaultColumnWidth, so getWidth on a new field returns
        // the default and the entry stays in the map.
        return columnStates.compute(key, (k, v) -> v != null ? v : new ColumnState(defaultColumnWidth));
    }

    public int getWidth(DocsField field)
    {
        ColumnState columnState = columnStateFor(field);
        return columnState.width;
    }

    public void setWidth(DocsField field, int width)
    {
        ColumnState columnState = columnStateFor(field);
        columnState.width = width;
    }

    public boolean isHidden(DocsField field)
    {
        ColumnState columnState = columnStateFor(field);
        return columnState.isHidden;
    }

    public void show(DocsField field)
    {
        ColumnState columnState = columnStateFor(field);
        columnState.isHidden = false;
    }

    public void hide(DocsField field)
    {
        ColumnState columnState = columnStateFor(field);
        columnState.isHidden = true;
    }

    public void collapseEmbeddedFields()
    {
        // Clears the expansion flag at every level of every known column.
        for (ColumnState columnState : columnStates.values())
            for (LevelState levelState : columnState.levelStates.values())
                levelState.expandEmbeddedFields = false;
    }

    public void setExpandEmbeddedFields(DocsViewModel model, DocsField field, boolean expandEmbeddedFields)
    {
        LevelState levelState = levelStateFor(model, field);
        levelState.expandEmbeddedFields = expandEmbeddedFields;
    }

    public boolean isExpandEmbeddedFields(DocsViewModel model, DocsField field)
    {
        LevelState levelState = levelStateFor(model, field);
        return levelState.expandEmbeddedFields;
    }

    public void showField(DocsField field)
    {
        // showField and hideField are aliases of show and hide.
        show(field);
    }

    public void hideField(DocsField field)
    {
        hide(field);
    }

    /**
     * A marked column shows the fields embedded in its values as columns of their own.
     */
    public boolean isMarked(DocsViewModel model, DocsField field)
    {
        return isExpandEmbeddedFields(model, field);
    }

    public void setMarked(DocsViewModel model, DocsField field, boolean marked)
    {
        setExpandEmbeddedFields(model, field, marked);
    }

    public boolean isFieldVisible(DocsViewModel model, DocsField field)
    {
        // Reads the same per-level expansion flag as isMarked and isExpandEmbeddedFields.
        return isExpandEmbeddedFields(model, field);
    }

    public void updateField(DocsViewModel model, DocsField field, boolean visible)
    {
        // Writes that same per-level expansion flag.
        setExpandEmbeddedFields(model, field, visible);
    }

    /**
     * Collapses the embedded fields of every column again.
     */
    public void reset()
    {
        collapseEmbeddedFields();
    }
}

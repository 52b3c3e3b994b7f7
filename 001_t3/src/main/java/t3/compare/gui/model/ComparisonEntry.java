package t3.compare.gui.model;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import t3.compare.model.CompareFlags;
import t3.compare.model.ComparisonConfig;
import t3.compare.model.FieldSet;
import t3.compare.model.ObjectLocation;
import t3.utils.tree.CollectionNode;

/**
 * A row of the comparison table: a comparison config together with the source and target tree
 * items it links and the colour that marks them. An entry read from a saved set has no tree items
 * until it is restored against the trees.
 */
public class ComparisonEntry extends ComparisonConfig {

  private TreeItem leftItem;
  private TreeItem rightItem;
  private Color color;

  /**
   * An entry for a saved config, without tree items or colour.
   */
  public ComparisonEntry(ComparisonConfig config) {
    // The config is copied through the copy constructor, so this entry shares no locations or
    // field lists with it. Tree items and colour stay null, so isComplete() is false until the
    // entry is linked to the trees.
    super(config);
  }

  /**
   * An entry for the config, linked to the given tree items and coloured from the palette.
   */
  public ComparisonEntry(TreeItem leftItem, TreeItem rightItem, ComparisonConfig config, List palette) {
    super(config);
    this.leftItem = leftItem;
    this.rightItem = rightItem;
    // nextColor rotates the caller's palette in place, so the list must be modifiable, and every
    // new entry changes it.
    this.color = nextColor(palette);
  }

  /**
   * A new entry between two collection items of the trees; database and collection come from the
   * items' nodes.
   */
  public ComparisonEntry(TreeItem leftItem, String leftFilter, String leftProjection, TreeItem rightItem, String rightFilter,
      String rightProjection, boolean active, FieldSet keyFields, CompareFlags flags, FieldSet compareFields,
      FieldSet ignoreFields, List palette) {
    super(location(leftItem, leftFilter, leftProjection), location(rightItem, rightFilter, rightProjection), keyFields, flags,
        compareFields, ignoreFields, active);
    this.leftItem = leftItem;
    this.rightItem = rightItem;
    this.color = nextColor(palette);
  }

  private static ObjectLocation location(TreeItem item, String filter, String projection) {
    // The item's data must be a CollectionNode; any other data makes this cast throw
    // ClassCastException.
    CollectionNode node = (CollectionNode) item.getData();
    return new ObjectLocation(node.getDatabaseName(), node.getName(), filter, projection);
  }

  /**
   * Takes the first palette colour and moves it to the end, so consecutive entries get different
   * colours and the palette is reused once all are taken.
   */
  private static Color nextColor(List palette) {
    // Without a palette the entry gets no colour (null).
    if (palette == null || palette.isEmpty()) {
      return null;
    }
    Color c = (Color) palette.get(0);
    // Example: [red, green, blue] returns red and leaves [green, blue, red], so the fourth entry
    // gets red again.
    Collections.rotate(palette, -1);
    return c;
  }

  public ComparisonConfig getConfig() {
    // A detached copy: editing it leaves this entry unchanged.
    return new ComparisonConfig(this);
  }

  public TreeItem getLeftItem() {
    return leftItem;
  }

  public TreeItem getRightItem() {
    return rightItem;
  }

  public TreeItem getSourceItem() {
    return leftItem;
  }

  public TreeItem getTargetItem() {
    return rightItem;
  }

  public Color getColor() {
    return color;
  }

  /**
   * True when both collections were found in the trees; only complete entries can be configured
   * or run.
   */
  public boolean isComplete() {
    // An item disposed after linking makes the entry incomplete again.
    return leftItem != null && rightItem != null && !leftItem.isDisposed() && !rightItem.isDisposed();
  }

  public boolean isFlagged() {
    return isComplete();
  }

  public boolean isModified() {
    return isComplete();
  }
}

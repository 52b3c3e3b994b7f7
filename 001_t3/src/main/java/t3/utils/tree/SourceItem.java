package t3.utils.tree;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.MongoConnection;

/**
 * Source tree item
 */
public abstract class SourceItem
{
  private Color color = null;

  public abstract SourceItem getParentNode();

  /**
   * Walks up the parent chain. A node whose getParentNode returns null must override this, or the
   * call throws NullPointerException.
   */
  public MongoConnection getConnection()
  {
    return getParentNode().getConnection();
  }

  /**
   * A null colour falls back to the nearest ancestor that has one. At the root it stays null.
   */
  public Color getColor()
  {
    if (color == null && getParentNode() != null)
      return getParentNode().getColor();
    return color;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public abstract String getName();

  public boolean isLeaf()
  {
    return false;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public void loadChildren(Consumer restoreSelection, boolean erase)
  {
  }

  /** Whether the node can hold children. */
  public boolean isContainer()
  {
    return false;
  }

  /** Hands the tooltip text of this node to the consumer; a node without one gives none. */
  @SuppressWarnings("rawtypes")
  public void fetchToolTip(Consumer consumer, boolean reload)
  {
  }

  @Override
  public String toString()
  {
    return getName();
  }
}

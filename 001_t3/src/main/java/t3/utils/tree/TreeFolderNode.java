package t3.utils.tree;

/**
 * A source item that also exposes a DatabaseNode through getParentDatabase.
 */
public abstract class TreeFolderNode extends SourceItem
{
  public abstract DatabaseNode getParentDatabase();
}

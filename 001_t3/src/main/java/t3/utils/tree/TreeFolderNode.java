package t3.utils.tree;

/**
 * A source item that also exposes a CollectionNode through getChildFolder.
 */
public abstract class TreeFolderNode extends SourceItem
{
  public abstract CollectionNode getChildFolder();
}

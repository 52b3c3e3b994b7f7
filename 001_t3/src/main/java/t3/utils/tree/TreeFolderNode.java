package t3.utils.tree;

/**
 * A source item that also exposes a DatabaseNode through getChildFolder.
 */
public abstract class TreeFolderNode extends SourceItem
{
  public abstract DatabaseNode getChildFolder();
}

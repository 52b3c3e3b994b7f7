/*
 * Supplies the text, icon and foreground color of each connection tree node in a JFace column
 * viewer. getText names SourceItems, adds the source of a view and renders anything else through
 * TextUtils. getImage picks, by node type, one of the icons loaded once in the constructor, and
 * gives no icon to view, collection, system collection and index nodes that report themselves
 * selected. getForeground uses the color a SourceItem takes from itself or its nearest colored
 * ancestor.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.tree.folders.ConnectionTreeLeaf;

public class ConnectionTreeLabelProvider extends ColumnLabelProvider
{
  private final Image connectionImage;
  private final Image databaseImage;
  private final Image collectionImage;
  private final Image viewImage;
  private final Image codeImage;
  private final Image gridFsBucketImage;
  private final Image usersImage;
  private final Image rolesImage;
  private final Image indexImage;
  private final Image sessionImage;
  private final Image replicaSetImage;
  private final Image primaryServerImage;
  private final Image secondaryServerImage;
  private final Image folderImage;
  private final Image folderMacImage;

  /**
   * Every icon is fetched once from IconRegistry here and reused for all nodes.
   */
  public ConnectionTreeLabelProvider()
  {
    connectionImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeConnection);
    databaseImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeDatabase);
    collectionImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeCollection);
    viewImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeView);
    codeImage = IconRegistry.getIcon(IconKey.Code);
    gridFsBucketImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeGridFsBucket);
    usersImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeUsers);
    rolesImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeRoles);
    indexImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeIndex);
    sessionImage = IconRegistry.getIcon(IconKey.Session);
    replicaSetImage = IconRegistry.getIcon(IconKey.ReplicaSet);
    primaryServerImage = IconRegistry.getIcon(IconKey.ServerPrimary);
    secondaryServerImage = IconRegistry.getIcon(IconKey.ServerSecondary);
    // Both folder fields use the same key, so the Platform.isMac() choice in getImage yields the
    // same icon either way.
    folderMacImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeFolder);
    folderImage = IconRegistry.getIcon(IconKey.OpenConnectionsTreeFolder);
  }

  @Override
  public String getText(Object element)
  {
    if (element instanceof ViewNode)
    {
      ViewNode view = (ViewNode) element;
      // A view node also shows what it is a view on, e.g. "sales (on: orders)".
      return view.getName() + " (on: " + TextUtils.toDisplayString(view.definition.viewOn) + ")";
    }
    if (element instanceof SourceItem)
      return (((SourceItem) element).getName());
    // Non-SourceItem elements get their text from TextUtils.toDisplayString.
    return TextUtils.toDisplayString(element);
  }

  @Override
  public Image getImage(Object element)
  {
    // The first matching type in this chain decides, so an element matching several types gets the
    // earliest one's icon.
    if (element instanceof ConnectionNode)
    {
      return connectionImage;
    }
    else if (element instanceof DatabaseNode)
    {
      return databaseImage;
    }
    else if (element instanceof ReplicaSetNode)
    {
      return replicaSetImage;
    }
    else if (element instanceof ReplicaSetMemberNode)
    {
      ReplicaSetMemberNode member = (ReplicaSetMemberNode) element;
      // Primary members get their own icon; every other member state gets the secondary icon.
      return member.getMember().getState().isPrimary() ? primaryServerImage : secondaryServerImage;
    }
    else if (element instanceof ViewNode)
    {
      ViewNode view = (ViewNode) element;
      // A selected view shows no icon; the other node types below follow the same rule.
      if (view.isSelected())
        return null;
      return viewImage;
    }
    else if (element instanceof ConnectionTreeLeaf)
    {
      return Platform.isMac() ? folderMacImage : folderImage;
    }
    else if (element instanceof BucketNode)
    {
      return gridFsBucketImage;
    }
    else if (element instanceof SystemCollectionNode)
    {
      SystemCollectionNode system = (SystemCollectionNode) element;
      if (system.isSelected())
        return null;
      // Specific system collections are tested in order, js, users, roles, indexes and sessions;
      // any other gets the plain collection icon.
      if (system.isSystemJs())
        return codeImage;
      if (system.isSystemUsers())
        return usersImage;
      if (system.isSystemRoles())
        return rolesImage;
      if (system.isSystemIndexes())
        return indexImage;
      if (system.isSystemSessions())
        return sessionImage;
      return collectionImage;
    }
    else if (element instanceof CollectionNode)
    {
      if (((CollectionNode) element).isSelected())
        return null;
      return collectionImage;
    }
    else if (element instanceof IndexNode)
    {
      if (((IndexNode) element).isSelected())
        return null;
      return indexImage;
    }
    // Types not listed fall back to ColumnLabelProvider's default image.
    return super.getImage(element);
  }

  @Override
  public Color getForeground(Object element)
  {
    if (element instanceof SourceItem)
      return ((SourceItem) element).getColor();
    else
      return super.getForeground(element);
  }

}

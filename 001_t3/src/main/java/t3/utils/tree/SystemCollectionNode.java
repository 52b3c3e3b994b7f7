package t3.utils.tree;

import t3.utils.tree.folders.SystemCollectionTreeNode;

/**
 * CollectionNode for system collections. It never shows stats, has no companion collection, always
 * reports busy and shows an empty display name.
 */
public class SystemCollectionNode extends CollectionNode
{
    public SystemCollectionNode(String name, SystemCollectionTreeNode parent)
    {
        super(name, parent);
    }

    @Override

    public boolean canShowStats()
    {
        return false;
    }

    @Override
    public boolean hasCompanionCollection()
    {
        return false;
    }

    @Override
    public boolean isNodeBusy()
    {
        return true;
    }

    @Override
    public String getDisplayName()
    {
        return "";
    }

    /**
     * Exact, case-sensitive comparisons. A null name throws.
     */
    /** Same as {@link #isSystemJs()}: the stored functions collection. */
    public boolean isStoredFunctionCollection()
    {
        return isSystemJs();
    }

    /** Same as {@link #isSystemUsers()}. */
    public boolean isUsersCollection()
    {
        return isSystemUsers();
    }

    /** Same as {@link #isSystemRoles()}. */
    public boolean isRolesCollection()
    {
        return isSystemRoles();
    }

    public boolean isSystemJs()
    {
        return name.equals("system.js");
    }

    public boolean isSystemUsers()
    {
        return name.equals("system.users");
    }

    public boolean isSystemRoles()
    {
        return name.equals("system.roles");
    }

    public boolean isSystemIndexes()
    {
        return name.equals("system.indexes");
    }

    public boolean isSystemSessions()
    {
        return name.equals("system.sessions");
    }

    public boolean isSystemCollection()
    {
        // True only for system.js. The other system names do not count.
        return isSystemJs();
    }

    /** Whether the collection may be copied (see {@link #isSystemCollection()}). */
    public boolean isCopyable()
    {
        return isSystemCollection();
    }

    /** Whether a database copy takes this item along as a collection: see {@link #isCopyable()}. */
    public boolean isCopyableAsCollection()
    {
        return isCopyable();
    }
}

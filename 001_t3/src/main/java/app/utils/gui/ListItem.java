package app.utils.gui;

/**
 * A {@link BulletItemGroup} under another name.
 */
public interface ListItem extends BulletItemGroup {
}

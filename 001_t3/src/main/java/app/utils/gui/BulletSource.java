package app.utils.gui;

/**
 * Gives the bullet of each next list item.
 */
@FunctionalInterface
public interface BulletSource {
    /**
     * Each call gives the bullet of the following item, so call it once per item, in order.
     */
    String nextBullet();
}

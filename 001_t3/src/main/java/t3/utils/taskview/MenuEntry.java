/*
 * Immutable label, action and enabled flag describing one extra context menu item.
 */
package t3.utils.taskview;

final class MenuEntry {

    public final String name;
    public final Runnable action;
    public final boolean enabled;

    public MenuEntry(String name, Runnable action, boolean enabled) {
        this.name = name;
        this.action = action;
        this.enabled = enabled;
    }
}

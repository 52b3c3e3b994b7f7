/*
 * Where a dragged connection lands relative to the target node.
 */
package app.utils.connman;

public enum DropPosition
{
    BEFORE,
    ON,
    AFTER,
    AS_FIRST_CHILD
}

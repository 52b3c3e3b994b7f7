/*
 * The columns the connection tree can be sorted by.
 */
package app.utils.connman;

enum ConnectionSortColumn {
    NAME, SERVER, SECURITY, LAST_ACCESSED
}

/*
 * Test that reports whether a given tree element matches.
 */
package app.utils.connman;

public interface ConnectionPredicate
{
    boolean matches( final Object element );
}

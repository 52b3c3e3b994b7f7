/*
 * Names the two kinds of hover content: description and example.
 */
package t3.utils.m.console;

public enum HoverKind {
    DESCRIPTION,
    EXAMPLE,
}

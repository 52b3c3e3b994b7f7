package t3.utils;

/**
 * A marker interface for the types it names; it declares no members.
 */
public interface ConnectionConvertible {
}

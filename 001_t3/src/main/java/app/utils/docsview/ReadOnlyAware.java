/*
 * A functional interface: implementers supply isReadOnly, and isEditable is always its negation.
 */
package app.utils.docsview;

@FunctionalInterface
public interface ReadOnlyAware {
	boolean isReadOnly();
	
	default boolean isEditable() {
		return !isReadOnly();
	}
}

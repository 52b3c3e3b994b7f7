/*
 * Functional callback with no arguments and no result, usable as a lambda.
 */
package t3.utils;

@FunctionalInterface
public interface Action {
	void perform();
}

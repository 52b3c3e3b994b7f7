/*
 * Declares a raw-typed Function subtype that adds no methods of its own.
 */
package t3.utils.al.tabs;

import java.util.function.Function;

public interface TabFunctionC extends Function {
}

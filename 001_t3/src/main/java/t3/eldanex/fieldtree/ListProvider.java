/*
 * Supplies a raw, untyped List of items through one getter.
 */
package t3.eldanex.fieldtree;

import java.util.List;

public interface ListProvider {
  List getItems();
}

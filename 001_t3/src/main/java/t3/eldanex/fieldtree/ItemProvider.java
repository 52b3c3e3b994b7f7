/*
 * Supplies a single MaskingUnit through one getter.
 */
package t3.eldanex.fieldtree;

public interface ItemProvider {
  MaskingUnit getItem();
}

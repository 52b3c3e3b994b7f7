/*
 * Supplies the FieldTreePanel that serves as the result, through one getter.
 */
package t3.eldanex.fieldtree;

public interface ResultProvider {
    FieldTreePanel getResult();
}

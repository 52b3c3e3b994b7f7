/*
 * Base tree element whose nodes are non-leaf and carry no table unless a subclass overrides both
 * methods.
 */
package t3.utils.export.sqltree;

import t3.veltavio.jdbc.TableDescription;
import app.utils.gui.TreeElement;

public abstract class TreeNode implements TreeElement {

    public boolean isLeaf() {
        return false;
    }

    public TableDescription getTable() {
        throw new UnsupportedOperationException();
    }
}

package t3.eldanex.sqlmigration;

import org.eclipse.swt.widgets.Composite;

/**
 * The box holding the message label of a field name editor; a class of its own so themes can
 * style its label.
 */
public class ArrayFieldBox extends Composite {

    /**
     * Adds nothing to Composite; only its class sets it apart.
     */
    public ArrayFieldBox(Composite parent, int style) {
        super(parent, style);
    }
}

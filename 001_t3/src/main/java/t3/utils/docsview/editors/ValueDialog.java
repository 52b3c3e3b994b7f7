package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.DocumentRenderer;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Base class for typed popup editors.
 * 
 */
public abstract class ValueDialog extends Dialog  {

    protected final DocumentRenderer settings;
    protected final Shell parentShell;

    /**
     * Constructor.
     * @param parentShell Window to position this window over and pass focus into when closed
     * @param settings settings instance for the editor
     */
    protected ValueDialog(Shell parentShell, DocumentRenderer settings) {
        super(parentShell);
        this.settings = settings;
        this.parentShell = parentShell;
    }

    @Override
    public int open() {
        int result = super.open();
        // After the popup closed activate the parent window again
        SwtHelper.activateShell(parentShell);
        return result;
    }

    /**
     * Set the received value to be dealt with.
     * 
     * @param value value
     */
    public abstract void setValue(Object value);

    /**
     * @return the current internal value
     */
    public abstract Object getValue();

    /**
     * Adds a column holding a placeholder label to the grid of the given composite.
     * 
     * @param inner       the composite of the Dialog
     */
    protected void addLabelRow(Composite inner) {
      GridLayout layout = (GridLayout) inner.getLayout();
      // Each call adds one grid column and makes columns unequal, so calling it twice adds two
      // columns.
      layout.numColumns++;
      layout.makeColumnsEqualWidth = false;

      final Label labelPlaceholder = new Label(inner, SWT.NONE);
      // The placeholder label grabs horizontal space to push the other cells in the row.
      labelPlaceholder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    }


}

/*
 * Asks for a database name in a standard JFace input dialog and adds an icon-and-text note below
 * the input field. The width is set by a scaled hint and the height follows the content.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.actions.IconLabelComposite;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

class AddDatabaseDialog extends InputDialog {

  AddDatabaseDialog(Shell shell, String initialValue) {

    // A null validator keeps OK enabled for any text, including an empty string.
    super(shell, "Add Database", "Database Name", initialValue, null);

  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.InputDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public Control createDialogArea(Composite parent) {

    Composite composite = (Composite) super.createDialogArea(parent);

    Composite info = new IconLabelComposite(composite, "This will add a database node in the connection tree.\n\n" +
            "Note that MongoDB does not provide a way to create an empty database. The database is automatically " +
            "created when a collection is created in it. Therefore the newly added node will disappear " +
            "on refresh unless you add at least one collection to it.");

    // Fills horizontally but not vertically and spans one column, so the note stretches across the
    // width chosen in getInitialSize.
    info.setLayoutData(
            LayoutDataBuilder.create()
                    .fill(true, false)
                    .span(1, 1).build());

    return composite;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
   */
  @Override
  protected Point getInitialSize() {
    // SWT.DEFAULT lets the height be computed from the content laid out at the 600-unit width
    // scaled for the display; true discards cached sizes first.
    return getShell().computeSize(SwtHelper.scaleX(600), SWT.DEFAULT, true);
  }

}

/*
 * Label provider that shows each DocumentField by its path. Any other element, including null, is
 * shown as an empty string.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class DocumentLabelProvider extends ColumnLabelProvider {
  final FieldSelectionDialog dialog;

  DocumentLabelProvider(FieldSelectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public String getText(Object theElement) {
    if (theElement != null && theElement instanceof DocumentField) {
      return ((DocumentField) theElement).getPath();
    }
    return "";
  }
}

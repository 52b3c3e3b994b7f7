package t3.utils.docsview.editors.logic;

import org.eclipse.swt.widgets.Text;

import t3.utils.json.DocumentParseException;

/**
 * Converts the text of an editor widget to a value of one type and back.
 */
public interface EditorLogic {

  /**
   * Binds the logic to the text widget it converts.
   */
  void attach(Text text);

  /**
   * Releases the widget bound by attach.
   */
  void deactivate();

  /**
   * @return the value the text stands for
   * @throws DocumentParseException if the text is no valid value of the type
   */
  Object parse(String text) throws DocumentParseException;

  /**
   * @return the text shown for the value
   */
  String toText(Object value);
}

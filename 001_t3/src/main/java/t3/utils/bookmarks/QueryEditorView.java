package t3.utils.bookmarks;

import java.util.List;

/**
 * Set of methods the presenter can use to render model elements on the query editor view
 */
public interface QueryEditorView {

  /**
   * @return text to display in the window's header
   */
  String getEmptyMessage();

  /**
   * @param object formattable object
   * @return text to display in the result table row for the item
   */
  String formatRow(Object object);

  /**
   * @param document current results that populate item list
   */
  void setItems(List document);

  /**
   * Initialize view data and populate editor.
   */
  void init();

  /**
   * Typically, formats POJO/BSON as a JSON object. Will be called by view update hooks
   */
  String formatJson(Object use);

  /**
   * Exposes the view's hook adding methods
   */
  void addListener(PresenterListener listener);

  /**
   * @return the query text
   */
  String getQueryText();

  /**
   * Set the query text to a specified value
   */
  void setQueryText(String string);

  /**
   * Null clears the selection; views use null to mean "no match".
   */
  void setSelected(Object value);

  /**
   * @return the selection as a formattable object
   */
  Object getSelected();

}

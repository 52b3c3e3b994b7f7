package t3.utils.docsview.editors.models;

/**
 * Model for string values: the text is the value.
 */
public class StringEditor extends EditorModel {

  @Override
  public Object parse(String text) {
    // The text is kept exactly as typed, without trimming, and parsing never fails.
    return text;
  }

  @Override
  public String toText(Object value) {
    return value == null ? "" : value.toString();
  }
}

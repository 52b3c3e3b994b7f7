/*
 * Wraps editor text, untrimmed, in a Symbol, and shows a Symbol as its bare string; any other
 * value, null included, goes through String.valueOf.
 */
package t3.utils.docsview.liveview.editors.models;

import org.bson.types.Symbol;

import t3.utils.docsview.editors.models.EditorModel;

/**
 * Model for symbol values, edited as their text.
 */
public class SymbolModel extends EditorModel {

  @Override
  public Object parse(String text) {
    return new Symbol(text);
  }

  @Override
  public String toText(Object value) {
    return value instanceof Symbol ? ((Symbol) value).getSymbol() : String.valueOf(value);
  }
}

/*
 * Reads trimmed text through DateParser into an Instant and returns it as a java.util.Date; the
 * display text comes from the simple formatting of a fresh DocumentFactory.
 */
package t3.utils.docsview.editors.models;

import java.time.Instant;
import java.util.Date;

import t3.utils.bson2.DocumentFactory;
import t3.utils.json.DateParser;
import t3.utils.json.DocumentParseException;

/**
 * Model for date values, shown and read as ISO-8601 date and time.
 */
public class DateEditor extends EditorModel {

  @Override
  public Object parse(String text) throws DocumentParseException {
    Instant instant = DateParser.parseInstant(text.trim());
    // A null Instant is taken as text that is no date.
    if (instant == null) {
      throw invalid("Invalid date format");
    }
    return Date.from(instant);
  }

  @Override
  public String toText(Object value) {
    return new DocumentFactory().formatSimple(value);
  }
}

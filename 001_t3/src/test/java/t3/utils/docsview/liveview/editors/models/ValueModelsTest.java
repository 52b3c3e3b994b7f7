/*
 * Checks the text models used to edit single BSON values. Each one parses text into a value and
 * writes a value back as text with toText, and unreadable text throws DocumentParseException.
 */
package t3.utils.docsview.liveview.editors.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.BsonTimestamp;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.junit.jupiter.api.Test;

import t3.utils.json.DocumentParseException;

class ValueModelsTest {

	@Test
	void timestampTextRoundTrips() throws Exception {
		TimestampModel model = new TimestampModel();
		// The text uses the Timestamp(seconds, increment) form, so this gives seconds 1700000000
		// and increment 3.
		BsonTimestamp ts = (BsonTimestamp) model.parse("Timestamp(1700000000, 3)");
		assertEquals(new BsonTimestamp(1700000000, 3), ts);
		// toText must give back the exact input string, spacing included, so the edited text
		// round-trips unchanged.
		assertEquals("Timestamp(1700000000, 3)", model.toText(ts));
		assertThrows(DocumentParseException.class, () -> model.parse("yesterday"));
	}

	@Test
	void objectIdIsEditedAsHex() throws Exception {
		ObjectIdModel model = new ObjectIdModel();
		ObjectId id = new ObjectId();
		// Spaces around the hex text are trimmed before parsing, so a padded copy still gives the
		// same id.
		assertEquals(id, model.parse(" " + model.toText(id) + " "));
		// An ObjectId in hex has 24 digits, so four digits cannot be read as one.
		assertThrows(DocumentParseException.class, () -> model.parse("1234"));
	}

	@Test
	void symbolIsEditedAsItsText() throws Exception {
		SymbolModel model = new SymbolModel();
		assertEquals(new Symbol("abc"), model.parse("abc"));
		assertEquals("abc", model.toText(new Symbol("abc")));
	}
}

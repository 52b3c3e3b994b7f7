/*
 * Checks that a field step given text it cannot convert to an int writes its fallback value into
 * the target document and reports the failure once through its log callback.
 */
package t3.eldanex.app.reschema.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.eldanex.reschema.CollectionRef;
import t3.utils.bson2.BsonConverter;

class FieldTransformationTest {

    @Test
    void usesDefaultValueAndLogsWhenConversionFails() {
        CollectionRef ref = new CollectionRef(UUID.randomUUID(), "db", "c");
        FieldTransformation step = new FieldTransformation(ref, "n", "n", FieldType.NUMBER_INT, 0, false, false, false);
        RootDocument target = new RootDocument();
        List<String> log = new ArrayList<>();

        // "abc" has no int form, so the target ends up with n = 0 and the log callback collects
        // exactly one message.
        step.apply(target, BsonConverter.toRootField(new Document("n", "abc")), log::add);

        assertEquals(new Document("n", 0), BsonConverter.toDocument(target));
        assertEquals(1, log.size());
    }
}

/*
 * Checks that container adapters are picked by class: a Document is seen as its entries, a list as
 * its elements, and String gets no adapter at all.
 */
package t3.utils.values.containers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.bson2.containers.ContainerSpec;

class ContainerAdaptersTest {

    @Test
    void documentsGiveTheirEntriesAndListsTheirElements() {
        ContainerSpec doc = ContainerAdapters.forClass(Document.class).getContainer(new Document("a", 1).append("b", 2));
        List<Object> entries = new ArrayList<>();
        doc.forEach(entries::add);
        assertEquals(2, doc.size());
        // Each entry comes as a Map.Entry, and the first key is a, so the document's entries keep
        // their insertion order.
        assertEquals("a", ((Map.Entry<?, ?>) entries.get(0)).getKey());

        ContainerSpec list = ContainerAdapters.forClass(ArrayList.class).getContainer(new ArrayList<>(Arrays.asList(1, 2, 3)));
        assertEquals(3, list.size());
        assertNull(ContainerAdapters.getAdapter(String.class));
    }
}

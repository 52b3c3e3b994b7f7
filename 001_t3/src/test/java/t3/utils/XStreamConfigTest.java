package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.security.ForbiddenClassException;

/** The types that the program's own files may hold when they are read back. */
class XStreamConfigTest {

    @Test
    void aTypeTheProgramDoesNotWriteIsRefused() {
        assertThrows(ForbiddenClassException.class, () -> XStreams.create().fromXML("<java.lang.ProcessBuilder/>"));
    }

    @Test
    void theColorsChosenForCollectionsReadBack() {
        // as the color preferences keep them: by collection, in a plain map
        Map<String, RGB> colors = new HashMap<>(Map.of("shop:$:$Collections:$:customers", new RGB(208, 60, 60)));
        assertEquals(colors, Serialization.deserialize(Serialization.serialize(colors)));
    }
}

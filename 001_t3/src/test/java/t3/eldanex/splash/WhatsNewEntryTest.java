/*
 * Checks that a What's New entry parsed from JSON keeps its version and its slides, and that its
 * single slide is a gallery slide carrying the header text.
 */
package t3.eldanex.splash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import t3.utils.connman.version.Connection2;

class WhatsNewEntryTest {

    @Test
    void entryIsReadWithItsVersionAndSlides() {
        String json = "{\"version\": \"2024.3\", \"slides\": ["
                + "{\"headerText\": \"Faster export\", \"imagePath\": \"a.png\", \"description\": \"Exports run in parallel\"}]}";

        // Gson turns the text into a JSON tree, and parse reads the version and slide list from
        // that tree.
        WhatsNewEntry entry = WhatsNewEntry.parse(new JsonParser().parse(json));

        // The version must equal the one the app stores as the highest shown version.
        assertEquals(Connection2.parse("2024.3").get(), entry.getVersion());
        assertEquals(1, entry.getSlides().size());
        // getSlides() is not typed as gallery slides, hence the cast before reading the header.
        assertEquals("Faster export", ((GallerySlide) entry.getSlides().get(0)).getHeaderText());
    }
}

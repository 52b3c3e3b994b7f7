/*
 * Holds one "What's new" entry, read from a JSON object with a version string and a slides array:
 * the version it belongs to and its slides in array order.
 */
package t3.eldanex.splash;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t3.utils.connman.version.Version;

public class WhatsNewEntry {
    private final Version version;
    private final List slides;

    private WhatsNewEntry(Version version, List slides) {
        this.version = version;
        this.slides = slides;
    }

    public Version getVersion() {
        return this.version;
    }

    public List getSlides() {
        // Returns the list built in parse itself, not a copy, so changes made through it affect
        // this entry.
        return this.slides;
    }

    static WhatsNewEntry parse(JsonElement jsonElement) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The version text is passed to Connection2.parse and get() on that result supplies the
        // Version; a missing "version" key fails earlier with a NullPointerException, as does a
        // missing "slides" key below.
        Version version = (Version) t3.utils.connman.version.Connection2.parse(jsonObject.get("version").getAsString()).get();
        List slides = new ArrayList();
        JsonArray slidesArray = jsonObject.get("slides").getAsJsonArray();
        Iterator iterator = slidesArray.iterator();

        while (iterator.hasNext()) {
            JsonElement slideElement = (JsonElement) iterator.next();
            slides.add(GallerySlide.parse(slideElement));
        }

        return new WhatsNewEntry(version, slides);
    }
}

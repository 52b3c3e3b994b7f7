/*
 * Loads and caches the two gallery configurations from JSON resources on the classpath: the
 * features gallery and a list of "What's new" entries, each tagged with a version. Each getter
 * parses on first use and keeps the result in a static field; on Linux it first replaces the arrow
 * character in slide texts with "->". The lookup methods build on getWhatsNewEntries to find an
 * entry by version, list all versions, or test whether a version has an entry.
 */
package t3.eldanex.splash;

import com.google.common.io.Resources;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.connman.version.Version;

public class SplashGalleries {
    private static FeatureGalleryConfig featuresConfig;
    private static List whatsNewEntries;

    public static FeatureGalleryConfig getFeaturesConfig() {
        // If loading fails the field stays null, so null is returned and the next call tries
        // again.
        if (featuresConfig == null) {
            try {
                String jsonContent = Resources.toString(Resources.getResource("t3/galleries/features/config.json"), StandardCharsets.UTF_8);
                JsonElement jsonTree = (new JsonParser()).parse(jsonContent);
                FeatureGalleryConfig config = FeatureGalleryConfig.parse(jsonTree);
                // Slides are rewritten once, at load time, since the cached slide objects are then
                // reused by every caller.
                if (Platform.isLinux()) {
                    for (GallerySlide slide : (List<GallerySlide>) config.getSlides()) {
                        normalizeArrows(slide);
                    }
                }

                // Cached only after normalization, so a failure part way through leaves nothing
                // half-processed in the cache.
                featuresConfig = config;
            } catch (Exception ex) {
                Logger.error(ex, "Couldn't load configuration for features gallery");
            }
        }

        return featuresConfig;
    }

    public static List getWhatsNewEntries() {
        if (whatsNewEntries == null) {
            try {
                String jsonContent = Resources.toString(Resources.getResource("t3/galleries/whatsnew/config.json"), StandardCharsets.UTF_8);
                JsonArray jsonArray = (new JsonParser()).parse(jsonContent).getAsJsonArray();
                List entries = new ArrayList();
                Iterator iterator = jsonArray.iterator();

                while (iterator.hasNext()) {
                    JsonElement element = (JsonElement) iterator.next();
                    WhatsNewEntry entry = WhatsNewEntry.parse(element);
                    if (Platform.isLinux()) {
                        for (GallerySlide slide : (List<GallerySlide>) entry.getSlides()) {
                            normalizeArrows(slide);
                        }
                    }

                    entries.add(entry);
                }

                // The list itself is read-only, but the entries and their slide lists can still be
                // changed.
                whatsNewEntries = Collections.unmodifiableList(entries);
            } catch (Exception ex) {
                Logger.error(ex, "Couldn't load configuration for \"What's new\" gallery");
            }
        }

        return whatsNewEntries;
    }

    private static void normalizeArrows(GallerySlide slide) {
        slide.headerText = slide.getHeaderText().replace("→", "->");
        slide.description = slide.getDescription().replace("→", "->");
    }

    public static WhatsNewEntry findWhatsNew(Version version) {
        List<WhatsNewEntry> entries = getWhatsNewEntries();
        // Returns the first entry whose version equals the given one, or null when none matches or
        // loading failed.
        return entries == null ? null : entries.stream().filter((entry) -> entry.getVersion().equals(version)).findFirst().orElse(null);
    }

    public static List getWhatsNewVersions() {
        List<WhatsNewEntry> entries = getWhatsNewEntries();
        // Falls back to an empty list when loading failed, so hasWhatsNew then answers false.
        return entries == null ? Collections.emptyList() : (List) entries.stream().map(WhatsNewEntry::getVersion).collect(Collectors.toList());
    }

    public static boolean hasWhatsNew(Version version) {
        return getWhatsNewVersions().contains(version);
    }
}

/*
 * Parses the features gallery JSON, which must be an array of slide objects, into a list of slides
 * in array order, each read by GallerySlide.parse.
 */
package t3.eldanex.splash;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FeatureGalleryConfig {
    private final List slides;

    /**
     * The view blocks adding or removing slides, but the slide objects themselves can still be
     * changed.
     */
    public List getSlides() {
        return Collections.unmodifiableList(this.slides);
    }

    private FeatureGalleryConfig(List slides) {
        // Copies the list, so later changes to the list passed in do not reach this config.
        this.slides = new ArrayList(slides);
    }

    static FeatureGalleryConfig parse(JsonElement element) {
        List slides = new ArrayList();
        JsonArray jsonArray = element.getAsJsonArray();

        for (Iterator iterator = jsonArray.iterator(); iterator.hasNext();) {
            JsonElement jsonElement = (JsonElement) iterator.next();
            slides.add(GallerySlide.parse(jsonElement));
        }

        return new FeatureGalleryConfig(slides);
    }
}

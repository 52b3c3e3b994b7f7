/*
 * Holds one gallery slide, read from a JSON object: header text, the classpath path of its image,
 * and a description.
 */
package t3.eldanex.splash;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GallerySlide {
    /**
     * Package-visible and not final, so SplashGalleries can rewrite it during arrow normalization,
     * as it does description.
     */
    String headerText;
    private final String imagePath;
    String description;

    private GallerySlide(String headerText, String imagePath, String description) {
        this.headerText = headerText;
        this.imagePath = imagePath;
        this.description = description;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getDescription() {
        return this.description;
    }

    static GallerySlide parse(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        // All three keys are required: a missing key makes get return null, and the call then
        // fails with a NullPointerException.
        return new GallerySlide(json.get("headerText").getAsString(), json.get("imagePath").getAsString(), json.get("description").getAsString());
    }
}

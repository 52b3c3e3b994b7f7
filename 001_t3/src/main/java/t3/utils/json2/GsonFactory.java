/*
 * Lazily builds one shared Gson with the Instant adapter registered; the class lock makes
 * concurrent first calls create only one instance.
 */
package t3.utils.json2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Instant;

public class GsonFactory {

    private static Gson gson;

    public synchronized static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Instant.class, new InstantJsonAdapter()).create();
        }
        return gson;
    }
}

package t3.utils.install4j;

import org.pmw.tinylog.Logger;

/**
 * Talks to the install4j launcher the application is started from. Without that launcher (for
 * example when started from an IDE) there is no splash screen and nothing is done.
 */
public final class Install4jHelper {

    private static final String SPLASH_SCREEN_CLASS = "com.install4j.api.launcher.SplashScreen";

    private Install4jHelper() {
    }

    /** Hides the launcher's splash screen, if there is one. */
    public static void hideSplashScreen() {
        try {
            // Reflection avoids a compile-time dependency on the install4j API. invoke(null) calls
            // hide as a static method.
            Class.forName(SPLASH_SCREEN_CLASS).getMethod("hide").invoke(null);
        } catch (ClassNotFoundException e) {
            // not started by the install4j launcher
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any other failure is only logged, so startup goes on.
            Logger.debug(e, "Could not hide the splash screen");
        }
    }
}

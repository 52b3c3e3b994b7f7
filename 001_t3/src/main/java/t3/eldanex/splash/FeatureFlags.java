/*
 * Holds one constant flag, PREVIEW_ENABLED, fixed at false and not changeable at run time.
 */
package t3.eldanex.splash;

public class FeatureFlags {
    public static final boolean PREVIEW_ENABLED = false;
}

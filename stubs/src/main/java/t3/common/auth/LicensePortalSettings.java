// Stand-in for the settings of the outside sign-in service and licence portal (which cannot be
// had). Every address lies in the reserved .invalid domain, so no request reaches a server.
package t3.common.auth;

public final class LicensePortalSettings {

    public static final LicensePortalSettings INSTANCE = new LicensePortalSettings();

    private static final String UNAVAILABLE_HOST = "license-portal.invalid";

    private LicensePortalSettings() {
    }

    public String getLicensePortalApiUrl() {
        return "https://" + UNAVAILABLE_HOST;
    }

    public String getPkceRedirect() {
        return "https://" + UNAVAILABLE_HOST + "/callback";
    }

    public String getAuth0Domain() {
        return UNAVAILABLE_HOST;
    }

    public String getAuth0Audience() {
        return "https://" + UNAVAILABLE_HOST;
    }

    public String getAuth0ClientId() {
        return "";
    }
}

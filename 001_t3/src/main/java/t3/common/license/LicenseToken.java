/*
 * Groups two static helpers for build metadata: AppMetadata parses a jar manifest's main
 * attributes into a version, a title, two dates and four boolean flags, and JarHelper locates and
 * opens the jar a class was loaded from. The outer class only holds them and cannot be
 * instantiated.
 */
package t3.common.license;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import t3.utils.connman.version.Connection2;

/**
 * Build metadata of the application, as written in its jar manifest.
 */
public class LicenseToken {

    private LicenseToken() {
    }

    /**
     * The version, build and release dates and licensing flags of this build.
     */
    public static class AppMetadata {
        /**
         * Manifest main-attribute names read by loadAttributes.
         */
        static final String VERSION = "Implementation-Version";
        static final String TITLE = "Implementation-Title";
        static final String BUILD_DATE = "Build-Date";
        static final String RELEASE_DATE = "Release-Date";
        static final String LICENSE_REQUIRED = "License-Required";
        static final String USES_LICENSE_STATE = "Uses-License-State";
        static final String RESTRICTED_EDITION = "Restricted-Edition";
        static final String UPDATE_CHECK_UNAVAILABLE = "Update-Check-Unavailable";

        /**
         * These defaults hold until loadAttributes runs: a license is required, the license state
         * is used, and the build is neither restricted nor without update check; version stays
         * null.
         */
        private String version;
        private String title = "";
        private Instant buildDate;
        private Instant releaseDate;
        private boolean licenseRequired = true;
        private boolean usesLicenseState = true;
        private boolean restrictedEdition = false;
        private boolean updateCheckUnavailable = false;

        /**
         * Reads the values from the manifest's main attributes. Dates are ISO-8601 instants; a
         * missing release date is taken to be the build date.
         */
        public void loadAttributes(Attributes attributes) throws IOException {
            // The version is checked before anything is assigned, so a missing or unparsable
            // version leaves the object unchanged and fails with IOException.
            final String versionValue = attributes.getValue(VERSION);
            if (versionValue == null || !Connection2.parse(versionValue).isPresent()) {
                throw new IOException("Missing or invalid " + VERSION + " in the manifest");
            }
            setVersion(versionValue);
            title = valueOrDefault(attributes.getValue(TITLE), "");
            // Dates are parsed in order, so an invalid release date throws after the build date
            // was already replaced, and the flags below are then not read.
            try {
                final String build = attributes.getValue(BUILD_DATE);
                buildDate = build != null ? Instant.parse(build) : null;
                final String release = attributes.getValue(RELEASE_DATE);
                releaseDate = release != null ? Instant.parse(release) : null;
            } catch (DateTimeParseException e) {
                throw new IOException("Invalid date in the manifest", e);
            }
            // Absent flags take the defaults given here, so a manifest without them gives the same
            // values as the field initializers.
            licenseRequired = flag(attributes, LICENSE_REQUIRED, true);
            usesLicenseState = flag(attributes, USES_LICENSE_STATE, true);
            restrictedEdition = flag(attributes, RESTRICTED_EDITION, false);
            updateCheckUnavailable = flag(attributes, UPDATE_CHECK_UNAVAILABLE, false);
        }

        private static boolean flag(Attributes attributes, String name, boolean defaultValue) {
            final String value = attributes.getValue(name);
            // Trims, then accepts only "true" in any letter case: " TRUE " gives true, while "yes"
            // or "1" gives false rather than the default.
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }

        private static String valueOrDefault(String value, String defaultValue) {
            return value == null ? defaultValue : value;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setBuildDate(Instant buildDate) {
            this.buildDate = buildDate;
        }

        public String getVersion() {
            return version;
        }

        public Connection2 getConnectionInfo() {
            return Connection2.parse(version).orElseThrow(() -> new IllegalStateException("Invalid version " + version));
        }

        /**
         * Reads index 0 of the parsed version list; these accessors throw IllegalStateException
         * when the version set through setVersion does not parse.
         */
        public int getMajorVersion() {
            return getConnectionInfo().asList().get(0);
        }

        public int getMinorVersion() {
            return getConnectionInfo().asList().get(1);
        }

        public int getPatchVersion() {
            return getConnectionInfo().asList().get(2);
        }

        public Instant getBuildTime() {
            return buildDate;
        }

        public Instant getReleaseDate() {
            // Falls back to the build date, and is null when neither date was given.
            return releaseDate != null ? releaseDate : buildDate;
        }

        public String getDisplayName() {
            // Title "Tool" and version "1.2.3" give "Tool 1.2.3"; an empty title gives just
            // "1.2.3" with no leading space.
            return (title.isEmpty() ? "" : title + " ") + version;
        }

        public boolean isLicenseRequired() {
            return licenseRequired;
        }

        public boolean usesLicenseState() {
            return usesLicenseState;
        }

        public boolean isRestrictedEdition() {
            return restrictedEdition;
        }

        public boolean isUpdateCheckUnavailable() {
            return updateCheckUnavailable;
        }

        @Override
        public String toString() {
            return "AppMetadata[version=" + version + ", buildDate=" + buildDate + ", releaseDate=" + getReleaseDate() + "]";
        }
    }

    /**
     * Finds and opens the jar a class was loaded from.
     */
    public static class JarHelper {

        private JarHelper() {
        }

        /**
         * The location the class was loaded from, or null if unknown.
         */
        public static URL getClassLocation(Class someClass) throws MalformedURLException {
            // The code source can be null, hence the null result.
            final CodeSource codeSource = someClass.getProtectionDomain().getCodeSource();
            return codeSource == null ? null : codeSource.getLocation();
        }

        public static boolean isJarFile(URL location) {
            // Only local file URLs whose path ends in .jar, in any letter case, count as jars.
            return "file".equals(location.getProtocol()) && location.getPath().toLowerCase().endsWith(".jar");
        }

        public static JarFile openJar(URL location) throws IOException {
            try {
                // Going through toURI decodes escapes such as %20 in the path; a
                // URISyntaxException is rewrapped so callers handle only IOException. The caller
                // owns and must close the returned JarFile.
                return new JarFile(new File(location.toURI()));
            } catch (URISyntaxException e) {
                throw new IOException("Invalid jar location " + location, e);
            }
        }
    }
}

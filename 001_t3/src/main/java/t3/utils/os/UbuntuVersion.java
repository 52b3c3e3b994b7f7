/*
 * Determines an Ubuntu release either from a kernel version string or from the output of
 * lsb_release -d. fromOSVersionString compares the parsed KernelVersion against each release's
 * minimum kernel, newest first. getVersionFromProcess calls CommandRunner.runCommand, picks the
 * first output line mentioning Ubuntu and hands it to extractUbuntuVersionFromLine for prefix
 * matching. Both paths return UNKNOWN instead of throwing when input is blank, unparsable or
 * unmatched, or when the command fails.
 */
package t3.utils.os;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.connman.version.KernelVersion;

/**
 * Displays Ubuntu OS versions
 */
public enum UbuntuVersion implements OsVersion {
    UBUNTU20_04("20.04", KernelVersion.of(5, 4)),
    UBUNTU18_04("18.04", KernelVersion.of(4, 15)),
    UBUNTU16_04("16.04", KernelVersion.of(4, 4)),
    UNKNOWN("Unknown Linux Version", null);

    private final String version;
    private final KernelVersion minKernelVersion;
    /**
     * Shared marker used to filter lsb_release output, to split the release number off the line,
     * and as the prefix in getOSInfo.
     */
    private static final String UBUNTU = "Ubuntu";

    UbuntuVersion(String version, KernelVersion minKernelVersion) {
        this.version = version;
        this.minKernelVersion = minKernelVersion;
    }

    /**
     * Returns the corresponding linux/ubuntu release
     *
     * @param versionStr as returned in os.version
     * @return linux release
     */
    public static UbuntuVersion fromOSVersionString(String versionStr) {
        if (TextUtils.isBlank(versionStr)) {
            Logger.warn("Blank os.version string");
            return UNKNOWN;
        }

        KernelVersion osVersion;
        try {
             osVersion = KernelVersion.parse(versionStr);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + versionStr);
            return UNKNOWN;
        }

        // Thresholds are tested from newest to oldest and the first accepted one wins; UNKNOWN's
        // null threshold is never checked.
        if (osVersion.atLeast(UBUNTU20_04.minKernelVersion)) {
            return UBUNTU20_04;
        } else if (osVersion.atLeast(UBUNTU18_04.minKernelVersion)) {
            return UBUNTU18_04;
        } else if (osVersion.atLeast(UBUNTU16_04.minKernelVersion)) {
            return UBUNTU16_04;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Uses `lsb_release -d` command to get the ubuntu version
     * @return Ubuntu version
     */
    public static UbuntuVersion getVersionFromProcess() {
        try {
            final List<String> commandMap = List.of("lsb_release", "-d");
            final var before = Instant.now();
            final var lines = CommandRunner.runCommand(commandMap);
            final var after = Instant.now();

            final var duration = Duration.between(before, after);
            // getSeconds truncates, so a run of 4.9 seconds logs nothing and the warning starts at
            // a full 5 seconds; the output is used either way.
            if (duration.getSeconds() >= 5) {
                Logger.warn(String.format("%s: command took very long to run: %d milliseconds",
                        String.join(" ", commandMap),
                        duration.toMillis()));
            }

            // Only the first line containing Ubuntu is examined; if none does, or the output is
            // empty, the result is UNKNOWN.
            return lines.stream()
                    .filter(line -> line.contains(UBUNTU))
                    .findFirst()
                    .map(UbuntuVersion::extractUbuntuVersionFromLine)
                    .orElse(UNKNOWN);

        } catch (IOException | InterruptedException e) {
            // A missing lsb_release program surfaces as an IOException from starting the process,
            // so it also ends in UNKNOWN.
            Logger.warn(e,"Cannot run run command to get Ubuntu version");
            return UNKNOWN;
        }
    }

    /**
     * @param versionStr as returned by `lsb_release -d` output
     * @return UbuntuVersion instance
     */
    private static UbuntuVersion extractUbuntuVersionFromLine(String versionStr) {
        Logger.debug("Ubuntu version: " + versionStr);
        // Takes the text after the first Ubuntu occurrence and drops leading whitespace, so
        // Description: Ubuntu 18.04.5 LTS becomes 18.04.5 LTS, which starts with 18.04 and maps to
        // UBUNTU18_04.
        final var version = StringUtils.substringAfter(versionStr, UBUNTU)
                .stripLeading();
        // Matching is by prefix on the release number, so a release not listed here, such as
        // 20.10, falls through to UNKNOWN.
        if (version.startsWith(UBUNTU20_04.version))
            return UBUNTU20_04;
        else if (version.startsWith(UBUNTU18_04.version))
            return UBUNTU18_04;
        else if (version.startsWith(UBUNTU16_04.version))
            return UBUNTU16_04;
        else {
            Logger.debug("Unknown ubuntu version: " + version);
            return UNKNOWN;
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getOSInfo() {
        if (UNKNOWN.equals(this)) {
            return version;
        }

        return UBUNTU + " " + version;
    }
}

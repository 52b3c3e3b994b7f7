package t3.common.license;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic.noncommercial2.CoreLicenseManager;
import t3.common.lic.trial2.TrialLicense;
import t3.common.lic.v2.LicenseV2Store;
import t3.utils.Edition;
import t3.utils.appprops.PropertyStore;
import t3.utils.connman.version.Connection2;

/**
 * The licenses of one edition on this machine: its registered license key, its trial (Enterprise)
 * and its non-commercial license (Core).
 */
public class LicenseManager {

    private final Edition edition;
    private final LicenseVersionInfo versionInfo;
    private final TrialStore trialStore;
    private final LicenseV2Store licenseStore;

    public LicenseManager(Edition edition) {
        this(edition, LicenseVersionInfo.fromCurrentSystem());
    }

    public LicenseManager(Edition edition, LicenseVersionInfo versionInfo) {
        this.edition = edition;
        this.versionInfo = versionInfo;
        // Locale.ROOT keeps store names such as "license_trial_enterprise" the same under every
        // system locale.
        final String suffix = edition.name().toLowerCase(Locale.ROOT);
        this.trialStore = new TrialStore(PropertyStore.getStore("license_trial_" + suffix), versionInfo);
        this.licenseStore = new LicenseV2Store(versionInfo, "license_v3_" + suffix);
    }

    /**
     * The manager of the Core edition.
     */
    public static LicenseManager core() {
        return new LicenseManager(Edition.CORE);
    }

    /**
     * The best license of this edition: an active one before an inactive one, the registered
     * license first.
     */
    public License getLicense() {
        License best = License.NONE;
        // The array order sets precedence: the registered license, then the trial, then the
        // non-commercial one.
        for (License candidate : new License[]{getRegisteredLicense(), getTrialLicense(), getCoreLicense()}) {
            if (candidate.getStatus().isActive()) {
                return candidate;
            }
            // The first inactive license that is not none is kept. For example, an expired trial
            // is returned when nothing is active, rather than NONE.
            if (best.isNone() && !candidate.isNone()) {
                best = candidate;
            }
        }
        return best;
    }

    public License getRegisteredLicense() {
        return licenseStore.getLicense();
    }

    /**
     * The trial of this edition; only the Enterprise edition has one.
     */
    public License getTrialLicense() {
        if (edition != Edition.ENTERPRISE) {
            return License.NONE;
        }
        return trialStore.getLicense();
    }

    /**
     * The non-commercial license; only the Core edition has one.
     */
    public License getCoreLicense() {
        if (edition != Edition.CORE) {
            return License.NONE;
        }
        return new CoreLicenseManager(versionInfo).getLicense();
    }

    public boolean hasRenewedTrial() {
        return trialStore.isRenewed();
    }

    /**
     * Starts the first trial. Where stored trial data was tampered with, the trial starts out
     * already ended.
     */
    public void installTrial(boolean tampered) {
        final LocalDate today = trialStore.today();
        // Example: if today is 31 May, the start is 1 May, so the expiry is today and the trial is
        // expired with 0 days left.
        final LocalDate start = tampered ? today.minusDays(TrialLicense.TRIAL_DAYS) : today;
        trialStore.write(start, TrialLicense.TRIAL_DAYS, false, false);
    }

    /**
     * Starts a new trial granted by updating to a later version.
     */
    public void reactivateTrial() {
        // The running version is written as the issue version, so the next canReactivateIn check
        // compares against this version.
        trialStore.write(trialStore.today(), TrialLicense.TRIAL_DAYS, false, true);
    }

    /**
     * Starts the extended trial; it can be had once.
     */
    public void renewTrial() {
        // The check comes before write, so a second call leaves the extended trial in place.
        if (trialStore.isRenewed()) {
            throw new IllegalStateException("The trial has been extended already");
        }
        trialStore.write(trialStore.today(), TrialLicense.EXTENDED_TRIAL_DAYS, true, false);
        // The renewed flag is separate from the trial fields, so later writes of a new trial keep
        // it.
        trialStore.setRenewed();
    }

    /**
     * Activates the non-commercial license of the Core edition, or deletes it.
     */
    public void setEnabled(boolean enabled) {
        final CoreLicenseManager coreManager = new CoreLicenseManager(versionInfo);
        if (enabled) {
            coreManager.activate(false);
        } else {
            coreManager.deleteLicense();
        }
    }

    public void persist() {
        trialStore.save();
        licenseStore.persist();
    }

    public TrialStore getTrialStore() {
        return trialStore;
    }

    public LicenseV2Store getLicenseStore() {
        return licenseStore;
    }

    /**
     * Keeps the trial of an edition: its start date, length, the version it was granted in, and
     * whether it has been extended.
     */
    public static class TrialStore {
        private static final String START = "trial_start";
        private static final String LENGTH = "trial_length";
        private static final String EXTENDED = "trial_extended";
        private static final String VERSION = "trial_version";
        private static final String UPDATE = "trial_update";
        private static final String RENEWED = "trial_renewed";

        private final PropertyStore store;
        private final LicenseVersionInfo versionInfo;
        private boolean dirty = false;

        TrialStore(PropertyStore store, LicenseVersionInfo versionInfo) {
            this.store = store;
            this.versionInfo = versionInfo;
        }

        LocalDate today() {
            // "Today" comes from versionInfo.getExpiresAt in the system time zone, not from the
            // clock.
            return versionInfo.getExpiresAt().atZone(ZoneId.systemDefault()).toLocalDate();
        }

        /**
         * The stored trial; no license when there is none, a tampered one when the stored trial
         * cannot be read.
         */
        License getLicense() {
            final String start = store.getString(START, null);
            final String length = store.getString(LENGTH, null);
            // No trial is stored only when both fields are blank. If just one is blank, parsing
            // fails and the result is a tampered license.
            if (StringUtils.isBlank(start) && StringUtils.isBlank(length)) {
                // A renewed flag with no trial data means the trial fields were removed, so the
                // result counts as tampered.
                return isRenewed() ? new DefaultLicense(true) : License.NONE;
            }
            try {
                // If the stored version gives no value, the issue version is null and the trial
                // can never be reactivated.
                final Optional<Connection2> version = Connection2.parse(StringUtils.defaultString(store.getString(VERSION, null)));
                // saved is !dirty: true unless changes are still waiting to be saved.
                return new TrialLicense(
                    LocalDate.parse(start),
                    Integer.parseInt(length),
                    Boolean.parseBoolean(store.getString(EXTENDED, null)),
                    version.orElse(null),
                    Boolean.parseBoolean(store.getString(UPDATE, null)),
                    today(),
                    !dirty);
            } catch (DateTimeParseException | NumberFormatException | NullPointerException e) {
                // Bad stored data is logged and treated as tampered, so no fresh trial is granted
                // on its account.
                Logger.warn(e, "Stored trial cannot be read");
                return new DefaultLicense(true);
            }
        }

        boolean isRenewed() {
            return Boolean.parseBoolean(store.getString(RENEWED, null));
        }

        void setRenewed() {
            store.setString(RENEWED, Boolean.toString(true));
            // dirty is set before save, which clears it again; if save throws, the flag stays
            // true.
            dirty = true;
            save();
        }

        void write(LocalDate start, int lengthInDays, boolean extended, boolean update) {
            store.setString(START, start.toString());
            store.setString(LENGTH, Integer.toString(lengthInDays));
            store.setString(EXTENDED, Boolean.toString(extended));
            // The version is always the running one, whatever the start date given.
            store.setString(VERSION, versionInfo.getVersion().toFullString());
            store.setString(UPDATE, Boolean.toString(update));
            dirty = true;
            // Written at once, so a trial once started is never lost to a missed save.
            save();
        }

        public void save() {
            store.save();
            // dirty is cleared only after store.save returns without throwing.
            dirty = false;
        }
    }
}

package t3.common.license;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.common.lic.account.AccountLicense;
import t3.common.lic.jsl.JSLCorporateLicense;
import t3.common.lic.trial2.TrialLicense;
import t3.common.lic.standalone.LicenseData;
import t3.common.lic.v2.LicenseV2Store;
import t3.utils.AppLicense;
import t3.utils.Edition;
import t3.utils.Orders;
import t3.utils.connman.version.Connection2;

/**
 * Implements a composite licensing model whereby umbrella public methods apply to the several
 * different license, trial, etc. types.
 *
 * These methods consult each API in turn and employ a varying mixture of logic to answer licensing
 * queries.
 */
public class LicenseManager2 {
  /**
   * Built once when the class loads, so every instance made with the no-argument constructor
   * shares the version and the clock reading taken at that moment.
   */
  private static final LicenseVersionInfo DEFAULT_VERSION_INFO = LicenseVersionInfo.fromCurrentSystem();

  private final ImmutableList<LicenseManager> licenses;
  private final LicenseVersionInfo versionInfo;
  private final LicenseV2Store licenseStore;
  private final t3.common.lic.account.LicenseManager trialStore;

  public LicenseManager2() {
    this(DEFAULT_VERSION_INFO);
  }

  public LicenseManager2(LicenseVersionInfo versionInfo) {
    this.versionInfo = versionInfo;
    // The order Enterprise, Pro, Core must stay as it is, because getEditionLicense picks managers
    // by index 0, 1 and 2.
    this.licenses = ImmutableList.of(
      new LicenseManager(Edition.ENTERPRISE, this.versionInfo),
      new LicenseManager(Edition.PRO, this.versionInfo),
      new LicenseManager(Edition.CORE, this.versionInfo)
    );

    this.licenseStore = new LicenseV2Store(versionInfo, "license_v2");

    // This is a shared singleton, so flushTrialStore clears the trial license for every holder of
    // it, not just for this instance.
    this.trialStore = t3.common.lic.account.LicenseManager.getInstance();
  }

  /**
   * Returns the best license available.
   */
  public License getBestLicense() {
    // Never empty here, so selectBest only falls back to License.NONE if every candidate is
    // filtered out by ranking, which cannot happen.
    final List<License> candidates = new ArrayList<>();

    // The trial store's license and the V2 license are in scope.
    candidates.add(this.trialStore.getLicense());
    candidates.add(this.licenseStore.getLicense());

    // The current version Core, Pro, Enterprise licenses are in scope.
    candidates.addAll(licenses.stream().map(LicenseManager::getLicense).collect(Collectors.toList()));
    return selectBest(candidates);
  }

  /**
   * Returns the license held by the trial store.
   */
  public License getTrialLicense() {
    return this.trialStore.getLicense();
  }

  /**
   * Returns the best trial or registered license for the local system.
   */
  public License getBestTrialOrRegistered() {
    final List<License> candidates = new ArrayList<>();

    // The trial store's license is in scope.
    candidates.add(this.trialStore.getLicense());

    // The current version Core, Pro, Enterprise licenses are in scope.
    candidates.add(this.getBestRegisteredLicense());
    return selectBest(candidates);
  }

  /**
   * Returns the best registered license for the local system.
   */
  public License getBestRegisteredLicense() {
    final List<License> candidates = new ArrayList<>();

    // The current version Core, Pro, Enterprise V2 is in scope.
    candidates.add(this.licenseStore.getLicense());

    // The current version Core, Pro, Enterprise V3 licenses are in scope.
    candidates.addAll(licenses.stream().map(LicenseManager::getRegisteredLicense).collect(Collectors.toList()));
    return selectBest(candidates);
  }

  /**
   * Indicates whether the V2 store holds anything at all.
   */
  public boolean isStored() {
    return this.licenseStore.isStored();
  }

  /**
   * Checks whether the V2 store holds data for the specified license ID.
   */
  public boolean hasKey(String licenseId) {
    return this.licenseStore.hasKey(licenseId);
  }

  /**
   * Returns the Enterprise license managed by this instance.
   */
  public License getEnterpriseLicense() {
    return this.getEditionLicense(Edition.ENTERPRISE).getTrialLicense();
  }

  /**
   * Returns the Core license managed by this instance.
   */
  public License getCoreLicense() {
    return this.getEditionLicense(Edition.CORE).getCoreLicense();
  }

  /**
   * Indicates whether we're eligible for an initial trial license.
   */
  public boolean canInstallInitialTrial() {
    // Allowed only when there is no Enterprise license and no tampering was detected.
    final License enterpriseLicense = this.getEnterpriseLicense();
    // This relies on the Enterprise license being a DefaultLicense. Any other License type here
    // throws ClassCastException.
    if (enterpriseLicense.isNone() && !((DefaultLicense)enterpriseLicense).isTampered()) {
      return true;
    } else {
      return false;
    }
  }

  public static final Connection2 CUTOFF_VERSION = Connection2.ofMajorMinor(2020, 10);

  /**
   * Indicates whether we're eligible for a trial re-activation license.
   */
  public boolean canReactivateTrial() {
    // Users can reactivate their trial if:
    // (1) They're running the cutoff version or above AND
    // (2) They have no trial, or their trial allows reactivation in the current version.

    final License enterpriseLicense = this.getEnterpriseLicense();

    // Any version below 2020.10 can never reactivate, whatever trial state exists.
    final boolean cutoff = this.versionInfo.getVersion().atLeast(CUTOFF_VERSION);
    if (!cutoff) {
      return false;
    }

    // Anything that is not a TrialLicense counts as eligible, including NONE and non-trial
    // licenses.
    if (!(enterpriseLicense instanceof TrialLicense)) {
      return true;
    }

    final boolean canInstallTrial = ((TrialLicense)enterpriseLicense).canReactivateIn(this.versionInfo.getVersion());
    if (canInstallTrial) {
      return true;
    }

    return false;
  }

  /**
   * Indicates whether we're eligible for a trial renewal.
   */
  public boolean canRenewTrial() {
    return !this.getEditionLicense(Edition.ENTERPRISE).hasRenewedTrial();
  }

  /**
   * Indicates whether an Enterprise license, of any type and version, is currently running.
   */
  public boolean isEnterpriseActive() {
    // An active trial of any edition counts as Enterprise being active, as does an active license
    // listing Enterprise.
    final License bestLicense = this.getBestLicense();

    if (!bestLicense.getStatus().isActive()) {
      return false;
    }

    if (bestLicense.isTrial()) {
      return true;
    }

    if (bestLicense.getEditions().contains(Edition.ENTERPRISE)) {
      return true;
    }

    return false;
  }

  public void autoInstallTrial() {
    // Nothing is installed while Enterprise is active. An initial trial is tried before a
    // reactivation, so at most one of the two runs per call.
    if (this.isEnterpriseActive()) {
      return;
    }

    if (this.canInstallInitialTrial()) {
      this.installInitialTrial();
    }
    else if (this.canReactivateTrial()) {
      this.reactivateTrial();
    }
  }

  /**
   * Selects the best license from the list.
   */
  private License selectBest(Collection<License> candidates) {
    // Sort criteria: active > inactive > none; Ent > Pro > Core; account > V2 > trial > JSL
    final Comparator<License> byStatus = Comparator.comparingInt(l -> {
      // Lower ranks sort first because min is used below. 0 means active, 1 means present but
      // inactive, 2 means NONE.
      if (l.getStatus().isActive()) {
        return 0;
      } else if (!l.isNone()) {
        return 1;
      }
      return 2;
    });
    // Editions listed earlier rank ahead, so Enterprise wins a tie on status.
    final Comparator<License> byEdition = Comparator.comparing(License::getEdition, Orders.inOrder(new Edition[]{Edition.ENTERPRISE, Edition.PRO, Edition.CORE}));
    // The concrete class breaks the remaining ties: account, then V2 data, then trial, then JSL.
    final Comparator<License> byType = Comparator.comparing(Object::getClass, Orders.inOrder(new Class[]{AccountLicense.class, LicenseData.class, TrialLicense.class, JSLCorporateLicense.class}));
    // Stream.min keeps the earlier element on equal keys, so insertion order in the candidate list
    // settles full ties. An empty collection yields License.NONE.
    return candidates.stream().min(byStatus.thenComparing(byEdition).thenComparing(byType)).orElse(License.NONE);
  }

  public void setLicenseKey(String licenseKey) {
    this.licenseStore.setLicenseKey(licenseKey);
  }

  /**
   * Returns the V3 license manager for the specified edition.
   */
  private LicenseManager getEditionLicense(Edition edition) {
    // The indexes mirror the list order built in the constructor. Any other edition returns null,
    // and callers dereference it straight away.
    switch (edition) {
      case ENTERPRISE:
        return this.licenses.get(0);
      case PRO:
        return this.licenses.get(1);
      case CORE:
        return this.licenses.get(2);
      default:
        return null;
    }
  }

  /**
   * Installs the initial Enterprise trial if allowed.
   */
  public boolean installInitialTrial() {
    try {
      final License enterpriseLicense = this.getEnterpriseLicense();
      // Re-checked here because this method is public and can be called without
      // canInstallInitialTrial.
      if (!this.canInstallInitialTrial()) {
        Logger.error("Initial trial license cannot be installed; the user has used some kind of trial already.");
        return false;
      }
      // The tamper flag is handed on to the trial installer rather than blocking the install.
      final boolean isTampered = ((DefaultLicense)enterpriseLicense).isTampered();
      this.getEditionLicense(Edition.ENTERPRISE).installTrial(isTampered);
      return true;
    } catch (Exception err) {
      Logger.error(err, "Unable to install initial trial license.");
      return false;
    }
  }

  /**
   * Installs a reactivated trial if possible.
   */
  public boolean reactivateTrial() {
    try {
      if (!this.canReactivateTrial()) {
        // Ineligibility is reported as false, not as an exception.
        Logger.error("Reactivated trial license cannot be installed; a previous trial has been used already in the same .y version.");
        return false;
      }
      this.getEditionLicense(Edition.ENTERPRISE).reactivateTrial();
      return true;
    } catch (Exception err) {
      Logger.error(err, "Unable to install reactivated trial license.");
      return false;
    }
  }

  /**
   * Installs a renewed Enterprise trial if allowed.
   */
  public boolean renewTrial() {
    try {
      if (!this.canRenewTrial()) {
        Logger.error("Renewed trial license cannot be installed; the trial has been used already");
        return false;
      }
      this.getEditionLicense(Edition.ENTERPRISE).renewTrial();
      return true;
    } catch (Exception err) {
      Logger.error(err, "Unable to install renewed trial license.");
      return false;
    }
  }

  /**
   * Clears the license cache and updates the Core license.
   */
  public void setCoreEnabled(boolean enabled) {
    // The cache is cleared before the change so readers do not keep the old Core state.
    AppLicense.clearLicenseCache();
    this.getEditionLicense(Edition.CORE).setEnabled(enabled);
  }

  /**
   * Persists the V2 and V3 stores and flushes the trial store.
   */
  public void persist() {
    // Persisting runs before the trial store is cleared, and the edition stores are written last.
    this.persistStore();
    this.flushTrialStore();

    this.licenses.forEach(LicenseManager::persist);
  }

  public static void initialize() {
    new LicenseManager2().persist();
    LicenseManager.core();
  }

  /**
   * Installs the initial trial if no Enterprise license exists, and saves an active trial when needed.
   */
  public void refreshTrialLicense() {
    // This uses a fresh instance with the default version info, not this instance's versionInfo.
    final LicenseManager manager = new LicenseManager2().getEditionLicense(Edition.ENTERPRISE);
    try {
      License trialLicense = manager.getTrialLicense();
      if (trialLicense.isNone()) {
        this.installInitialTrial();
        // Re-read after installing so the checks below see the new trial.
        trialLicense = manager.getTrialLicense();
      }

      if (trialLicense.isTrial()) {
        final TrialLicense activeTrial = (TrialLicense)trialLicense;
        if (activeTrial.needsSave()) {
          manager.getTrialStore().save();
        }
      }
    } catch (Exception err) {
      Logger.error(err);
    }
  }

  /**
   * Refreshes the trial, then attempts reactivation and renewal.
   */
  public void refreshAllTrials() {
    this.refreshTrialLicense();

    final LicenseManager manager = new LicenseManager2().getEditionLicense(Edition.ENTERPRISE);
    try {
      // An ineligible reactivation returns false without throwing, so the save below still runs.
      // Only exceptions skip it.
      this.reactivateTrial();
      manager.getTrialStore().save();
    } catch (Exception exc) {
      // Failures are ignored here.
    }

    try {
      // Same as above: the save runs whether or not a renewal happened.
      this.renewTrial();
      manager.getTrialStore().save();
    } catch (Exception exc) {
      // Failures are ignored here.
    }
  }

  /**
   * Checks whether a V2 license is stored.
   */
  public boolean hasStoredLicense() {
    // Compared by identity with License.NONE.
    return this.licenseStore.readLicense() != License.NONE;
  }

  /**
   * Attempts to find a matching license for the key in any edition.
   */
  public License findLicenseForKey(String licenseKey) {
    License failed = License.NONE;
    // The most valuable active match wins at once. Otherwise the first result that is not NONE
    // itself is returned, or NONE if there is none.
    for (Edition edition : (List<Edition>) Edition.valuesOrderedFromMostToLeastValuable()) {
      final License found = new LicenseManager(edition).getLicenseStore().findLicense(licenseKey);
      if (found.getStatus().isActive()) {
        return found;
      } else if (failed == License.NONE) {
        failed = found;
      }
    }
    return failed;
  }

  public void persistStore() {
    boolean shouldMigrate = false;
    try {
      // Read before persist so the check reflects the prior contents. On an exception
      // shouldMigrate stays false and the edition stores are not persisted.
      shouldMigrate = this.licenseStore.getLicense().isNone();
    } catch (Exception e) {
      Logger.error(e);
    }
    this.licenseStore.persist();

    // If the V2 store was empty, also persist each edition's store
    if (shouldMigrate) {
      this.licenses.forEach(lic -> lic.getLicenseStore().persist());
    }
  }

  public void flushTrialStore() {
    this.trialStore.clearLicense();
  }
}

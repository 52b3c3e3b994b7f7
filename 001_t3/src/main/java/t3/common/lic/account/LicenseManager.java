package t3.common.lic.account;

import java.time.Duration;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.lic.instanceid.LicenseLoader;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.widgets.SwtHelper;

/**
 * This class manages a single license.
 */
public class LicenseManager {

	private final UsageTokenStore store;
	private final LicenseLoader loader;
	/**
	 * A daemon timer, so the schedule alone does not keep the JVM running.
	 */
	private final Timer timer = new Timer("Periodic license refresh timer", true);
	private static LicenseManager instance;

	public static synchronized LicenseManager getInstance() {

		if (instance == null) {
			instance = new LicenseManager(UsageTokenStore.getInstance(), new LicenseLoader());
		}

		return instance;
	}

	/**
	 * Creates a manager with the given token store and license loader.
	 */
	LicenseManager(UsageTokenStore store, LicenseLoader loader) {
		this.store = store;
		this.loader = loader;
	}

	/**
	 * Starts to periodically (default every 5 minutes) check if a refresh is due and, if so, refreshes
	 * the license.
	 */
	public void startPeriodicRefresh() {

		// First run waits one period too; in debug builds the period is 30 seconds instead of 5
		// minutes.
		Duration duration = Duration.ofMinutes(5);

		if (AppLicense.isDebugVersion()) {
			duration = Duration.ofSeconds(30);
		}

		timer.schedule(new RefreshTask(this), duration.toMillis(), duration.toMillis());
	}

	/**
	 * Called periodically; refreshes the license if a refresh is due.
	 */
	final void checkRefresh() {

		Logger.debug("Periodic license refresh - checking if refresh is due");
		UsageToken token = store.loadToken();

		if (token == null) {
			return;
		}

		// Refresh happens only once the token's refresh-after instant has passed; a null token is
		// left alone.
		if (token.getRefreshAfter().isBefore(Instant.now())) {
			Logger.debug("Periodic license refresh - refreshing license");
			getInstance().refreshLicense();

			//update app
			SwtHelper.runAsyncOnDefaultDisplay(() -> {
				AppLicense.refreshLicenseState();

				AppWindow window = AppWindow.current();
				if (window != null) {
					window.refreshLicenseNotice();
				}
			});
		}

	}

	/**
	 * Gets the information about the license that is installed on the
	 * client machine or NONE if there is no license on this machine.
	 */
	public License getLicense() {

		UsageToken token = store.loadToken();

		if (token == null) {
			return License.NONE;
		}

		if (!token.hasLicense()) {
			return License.NONE;
		}

		// A token that fails construction is logged and treated as no license rather than failing
		// the caller.
		try {
			return new AccountLicense(token);
		} catch (Exception e) {
			Logger.error(e);
			return License.NONE;
		}

	}

	/**
	 * Clears any locally stored license.
	 */
	public void clearLicense() {
		// Saving null is how the stored token is cleared.
		store.saveToken(null);
	}

	/**
	 * Attempts to load a new license and replaces the current stored license, if any.
	 */
	public void refreshLicense() {
		installLicense(-1);
	}

	public void installLicense(int timeout) {

		// Zero or negative means use the default of 30 000 ms; refreshLicense passes -1 to get it.
		if (timeout <= 0) {
			timeout = 30_000;
		}

		try {
			UsageToken token = loader.requestUsageToken(timeout);
			// On failure the stored token is kept, so a failed fetch never clears an existing
			// license.
			store.saveToken(token);
		} catch (Exception e) {
			Logger.warn(e, "Failed to install license");
		}

		// Recorded whether or not the fetch succeeded, which getLicenseState uses to detect failed
		// refreshes.
		store.setLastRefreshAttempt(Instant.now());
	}

	/**
	 * Inspects how much time is left until the current token expires and whether a refresh
	 * should be requested.
	 *
	 * A refresh is requested if the last license refresh attempt was after the refresh date of
	 * the current token, the token's warning date has passed and the token holds a license.
	 */
	public RefreshSchedule getLicenseState() {

		UsageToken token = store.loadToken();
		Instant instant = store.getLastRefreshAttempt();

		// An attempt after the refresh-after instant while that token is still stored means the
		// attempt did not replace it.
		boolean lastUpdateAttemptFailed = token != null && instant != null && instant.isAfter(token.getRefreshAfter());

		boolean isAutoRefreshWanted = lastUpdateAttemptFailed && Instant.now().isAfter(token.getWarnUserAfter()) && token.hasLicense();

		// Negative once the token has expired; ZERO when there is no token.
		Duration timeLeft = (token != null) ? Duration.between(Instant.now(), token.getTokenExpires()) : Duration.ZERO;

		return new RefreshSchedule(isAutoRefreshWanted, timeLeft);
	}

}

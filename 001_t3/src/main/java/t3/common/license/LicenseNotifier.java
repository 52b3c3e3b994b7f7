/*
 * Shows or removes license notices through a Notifier, based on an active license, a candidate
 * license, a trial scope and a refresh schedule. notifyLicenseState is the single entry point. It
 * compares the candidate with the active license to pick trial, edition-boost or expiry notices,
 * then always updates the token-refresh notice. Expiry notices come from the number of days
 * between a dated license's expiry date and today. Trial notices are built from a LicenseState
 * holding the trial's edition and days remaining.
 */
package t3.common.license;

import com.google.common.base.Preconditions;

import java.time.LocalDate;

import org.pmw.tinylog.Logger;

import t3.common.lic.account.AccountLicense;
import t3.common.lic.account.RefreshSchedule;
import t3.common.lic.jsl.JSLCorporateLicense;
import t3.common.lic.scope.LicenseScope;
import t3.common.lic.trial2.TrialLicense;
import t3.eldanex.license.notice.LicenseNotices;
import t3.eldanex.license.notice.LicenseState;
import t3.eldanex.license.notice.NoticeKind;
import t3.eldanex.license.notice.Notifier;
import t3.utils.AppLicense;
import t3.utils.Edition;
import t3.utils.clock.TimeSource;
import t3.utils.connman.version.Connection2;

public class LicenseNotifier
{
	private final License activeLicense;
	private final LicenseScope trialLicense;
	private final Notifier messageSink;
	private final RefreshSchedule tokenState;
	private final License candidateLicense;

	/**
	 * form, candidate and messageSink throw NullPointerException at construction when null;
	 * trialLicense and tokenState are stored as given.
	 */
	public LicenseNotifier(
		License form,
		License candidate,
		LicenseScope trialLicense,
		RefreshSchedule tokenState,
		Notifier messageSink)
	{
		Preconditions.checkNotNull(form);
		Preconditions.checkNotNull(candidate);
		Preconditions.checkNotNull(messageSink);

		this.activeLicense = form;
		this.messageSink = messageSink;
		this.trialLicense = trialLicense;
		this.tokenState = tokenState;
		this.candidateLicense = candidate;
	}

	/**
	 * With no candidate, or an inactive one, a running trial gets countdown notices. With an
	 * active candidate, a running trial gets boost notices; without a trial the candidate gets its
	 * own expiry or legacy notices.
	 */
	public void notifyLicenseState()
	{
		final boolean isAccount = candidateLicense instanceof AccountLicense;
		if (candidateLicense.isNone())
		{
			if (activeLicense.isTrial())
			{
				this.notifyTrial((TrialLicense)activeLicense, this.trialLicense, isAccount);
			}
		}
		else if (candidateLicense.getStatus().isActive())
		{
			if (activeLicense.isTrial())
			{
				this.notifyEdition((TrialLicense)activeLicense, candidateLicense);
			}
			else
			{
				this.notifyForLicense(candidateLicense);
			}
		}
		else
		{
			if (activeLicense.isTrial())
			{
				this.notifyTrial((TrialLicense)activeLicense, this.trialLicense, isAccount);
			}
		}

		this.notifyTokenRefresh();
	}

	private void notifyTokenRefresh() {
		if (this.tokenState.getEnabled()) {
			// Only whole hours count. An interval of 7200 seconds gives "within the next 2
			// hours.", while anything under 3600 seconds rounds down to 0 and the text ends with "
			// now.".
			long hours = tokenState.getInterval().getSeconds() / 3600;
			this.messageSink.show(NoticeKind.USAGE_TOKEN_NEEDS_REFRESH_SOON,
					"Example App has been unable to verify the status of your license. This is most likely due to network issues. " +
									"To continue using Example App, please address this" +
							(hours > 0 ? " within the next " + hours + " hours." : " now.") +
							" <a href=\"exampleapp-action://openLicenseManager\">Manage My License</a>");
		} else {
			// When refresh is not enabled, any earlier refresh notice is withdrawn.
			this.messageSink.removeByKind(NoticeKind.USAGE_TOKEN_NEEDS_REFRESH_SOON);
		}
	}

	/**
	 * Dated licenses go through the expiry countdown. A JSL corporate license only gets a notice
	 * in its last-chance period, and any other type gets none.
	 */
	private void notifyForLicense(License lic)
	{
		if (lic instanceof DatedLicense)
		{
			this.notifyExpiry((DatedLicense)lic);
		}
		else if (lic instanceof JSLCorporateLicense)
		{
			// JSL only has the last-chance non-comm warning
			JSLCorporateLicense jsl = (JSLCorporateLicense)lic;
			if (jsl.isLastChance())
			{
				notifyLegacyLicense(jsl);
			}
		}

	}

	private void notifyExpiry(DatedLicense lic)
	{
		// Only active licenses get expiry notices
		if (!lic.getStatus().isActive())
		{
			return;
		}

		// Uses the time source's date and falls back to the system clock when it returns null.
		LocalDate now = TimeSource.today(1000);
		if (null == now)
		{
			now = LocalDate.now();
		}
		// Example: expiry on the 20th with today the 10th gives 10. A short-term license, with a
		// window of 7, is then outside the window; a normal one, with 28, falls into the countdown
		// branch.
		final int daysRemaining = (int)(lic.getExpiryDate().toEpochDay() - now.toEpochDay());
		final int nagTime = lic.isShortTerm() ? 7 : 28;
		final boolean isGuest = lic instanceof AccountLicense;

		// Outside the nag window, the expiring and trial-ending notices are withdrawn, so a
		// renewed license clears stale warnings.
		if (daysRemaining > nagTime) 
		{
			messageSink.removeByKind(NoticeKind.REGISTERED_LICENSE_EXPIRING_SOON);
			messageSink.removeByKind(NoticeKind.TRIAL_ENDING_SOON);
			messageSink.removeByKind(NoticeKind.TRIAL_ENDING_TODAY);
		}
		else if (daysRemaining < 0)
		{
			// After expiry, notices are only added for -1 through -29 days. From -30 onward
			// nothing is added or removed.
			if (daysRemaining > -30) 
			{
				if (lic.isShortTerm()) 
				{
					LicenseNotices.addProjectLicenseEnded(this.messageSink, isGuest);
				}
				else
				{
					LicenseNotices.addUpdatePeriodEnded(this.messageSink, lic);
				}
			}
		}
		else
		{
			// Covers 0 to nagTime inclusive, so the expiry day itself gets a countdown notice with
			// 0 days.
			LicenseNotices.addLicenseExpiryNotice(this.messageSink, lic, daysRemaining);
		}
	}

	/**
	 * Runs when a trial coexists with an active candidate. A candidate that includes Enterprise
	 * produces no notices here.
	 */
	private void notifyEdition(TrialLicense trial, License effective)
	{
		final LicenseState usage = this.createUsageState(trial);

		// Notify of Pro or Core license in combination with trial
		if (!effective.getEditions().contains(Edition.ENTERPRISE))
		{

			// Warn that trial has ended
			final boolean isGuest = effective instanceof AccountLicense;
			if (trial.getDaysRemaining() <= 0)
			{
				LicenseNotices.addBoostedTrialEndingToday(this.messageSink, trial.getTrialEdition(), isGuest);
			}

			// Non-commercial is checked before edition, so a non-commercial Pro license gets the
			// core non-commercial notice rather than the Pro one.
			if (effective.isNonCommercial())
			{
				LicenseNotices.addCoreNonCommercialBoostNotice(this.messageSink, usage, isGuest);
			}
			else if (effective.getEditions().contains(Edition.PRO))
			{
				LicenseNotices.addProBoostNotice(this.messageSink, usage, isGuest);
			}
			else
			{
				LicenseNotices.addCoreBoostNotice(this.messageSink, usage, isGuest);
			}

			// Dated licenses also get expiry notices
			if (effective instanceof DatedLicense)
			{
				this.notifyExpiry((DatedLicense)effective);
			}
		}
	}

	/**
	 * A missing issue version is logged and replaced by the running application's connection info,
	 * so the notice still has a version. Zero or fewer days selects the ends-today notice.
	 */
	private void notifyLegacyLicense(JSLCorporateLicense color) 
	{
		final int lastChance = color.getDaysRemaining();

		Connection2 issuedWith = color.getIssueVersion();
		if (issuedWith == null) 
		{
			Logger.error("Null issueVersion in last-chance legacy non-comm");
			issuedWith = AppLicense.getConnectionInfo();
		}

		if (lastChance <= 0) 
		{
			LicenseNotices.addLastLegacyNonCommercialEndingToday(this.messageSink, issuedWith);
		}
		else 
		{
			LicenseNotices.addTrialEndingSoonInDays(this.messageSink, issuedWith, lastChance);
		}
	}

	private void notifyTrial(TrialLicense trial, LicenseScope kind, boolean isGuest)
	{

		// Expired trials get nothing. A trial at zero or fewer days that is not yet expired gets
		// the ends-today notice instead of a countdown.
		if (trial.isExpired())
		{
			return;
		}

		if (trial.getDaysRemaining() <= 0)
		{
			LicenseNotices.addTrialEndingToday(this.messageSink, kind, isGuest);
		}
		else
		{
			final LicenseState usage = this.createUsageState(trial);
			LicenseNotices.addTrialEndingSoon(this.messageSink, usage, kind, isGuest);
		}
	}

	/**
	 * Update trials also carry their issue version; plain trials carry only edition and days
	 * remaining.
	 */
	private LicenseState createUsageState(TrialLicense trial)
	{
		final LicenseState usage;
		if (trial.isUpdateTrial())
		{
			usage = LicenseState.createUpdated(trial.getTrialEdition(), trial.getDaysRemaining(), trial.getIssueVersion());
		}
		else
		{
			usage = LicenseState.createTrial(trial.getTrialEdition(), trial.getDaysRemaining());
		}
		return usage;
	}
}

/*
 * Adapts a usage token that carries license data to the License and DatedLicense interfaces,
 * reading each answer from the token on every call. The constructor rejects tokens without license
 * info, and getStatus runs an ordered chain of checks that returns the first failure it finds.
 */
package t3.common.lic.account;

import java.time.Instant;
import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.TextUtils;

/**
 * Represents a license that is taken from a usage token.
 */
public class AccountLicense implements License, DatedLicense {

	private final UsageToken token;

	/**
	 * Creates a new instance.
	 *
	 * @param token - The token info
	 */
	public AccountLicense(UsageToken token) {

		// Rejecting here lets every other method assume license data is present;
		// LicenseManager.getLicense catches this and falls back to License.NONE.
		if (!token.hasLicense()) {
			throw new IllegalArgumentException("This token does not contain license info");
		}

		this.token = token;
	}

	@Override
	public boolean isCommercial() {
		return !isNonCommercial();
	}

	@Override
	public boolean isNonCommercial() {
		return token.isNonCommercial();
	}

	@Override
	public boolean isProofOfConcept() {
		return token.isProofOfConcept();
	}

	@Override
	public boolean isShortTerm() {
		return token.isProjectLicense();
	}

	@Override
	public String getName() {
		return "ACCOUNT_BASED";
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet getEditions() {

		// A token with no edition yields an empty set rather than a set holding null.
		if (token.getEdition() != null) {
			return EnumSet.of(token.getEdition());
		} else {
			return EnumSet.noneOf(Edition.class);
		}

	}

	@Override
	public LicenseStatus getStatus() {
		// The first matching check wins, so a license that expired yesterday reports expired even
		// if the token is also expired. The comparison is by date only, so the expiry day itself
		// still passes.
		LocalDate date = token.getLicenseExpires();
		if (date.isBefore(LocalDate.now())) {
			return LicenseStatus.expired("License expired on " + TextUtils.formatDate(java.sql.Date.valueOf(date)));
		}

		if (token.getTokenExpires().isBefore(Instant.now())) {
			return LicenseStatus.tokenExpired();
		}

		if ("MACHINE_LIMIT_REACHED".equals(token.getUsageDeniedReason())) {
			return LicenseStatus.machineLimitReached();
		}

		if (token.getEdition() == null) {
			return LicenseStatus.noEdition();
		}

		if (!token.isUsageGranted()) {
			return LicenseStatus.usageNotGranted();
		}

		return LicenseStatus.valid("License " + token.getLicenseId());
	}

	public Edition getEdition() {
		return token.getEdition();
	}

	public String getLicenseId() {
		return token.getLicenseId();
	}

	@Override
	public LocalDate getExpiryDate() {
		return token.getLicenseExpires();
	}

	@Override
	public boolean isRenewable() {
		return true;
	}

}

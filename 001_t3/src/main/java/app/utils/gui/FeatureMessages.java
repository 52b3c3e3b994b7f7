/*
 * Builds the text shown when a feature is locked: the feature, the editions that enable it, and an
 * HTML upgrade link. The link carries tracking values for the source, the "dialog" medium and the
 * feature name. Account licenses get the plain purchase URL instead.
 */
package app.utils.gui;

import t3.common.lic.account.AccountLicense;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.Feature2;
import t3.utils.TextUtils;

public class FeatureMessages {

	public static String buildMessage(final Feature feature, final String utmSource) {
		Feature2 link = Feature2.licenseUpgradesSales
				.withUtmSource(utmSource)
				.withUtmMedium("dialog")
				.withUtmContent(feature.name().toLowerCase());

		if (AppLicense.getDefaultLicense() instanceof AccountLicense) {
			link = Feature2.PurchaseUrl;
		}

		// Doubles each & so that SWT widgets show a literal ampersand rather than a mnemonic
		// marker.
		return feature.getFeature().replace("&", "&&")
				+ " is only available in " + 
				feature.getEnablingEditionsAsString("and") + ".\n\n" + 
				"If you wish to use this feature, please " + 
				link.formatHtmlLink("upgrade to a Nimbus Workbench " + TextUtils.join(feature.getEnablingEditionsOrdered(), ", ", " or ") + " license")
				+ ".";
	}
	
}

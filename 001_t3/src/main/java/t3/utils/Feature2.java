/*
 * Holds link targets as immutable URIs whose paths are normalized to end in a slash, plus a set of
 * ready-made constant links. Every with* method copies the URI through Apache HttpClient's
 * URIBuilder, sets a query parameter or fragment, and returns a new instance, so chained calls
 * build up a query without changing the receiver. The constants are static finals initialized in
 * declaration order, and several derive from earlier base constants. getUrl gives the string form,
 * which the link methods wrap in an HTML anchor, either escaped or as is.
 */
package t3.utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

/**
 * This encodes a target URL and the UTM parameters describing it.
 */
public class Feature2 {
    /**
     * Each chained call yields a new Feature2 and only the last one is stored, so this query holds
     * utm_source, utm_medium, utm_campaign and utm_content.
     */
    public static final Feature2 feedbackFromToolbar = new Feature2("https://vendor.example/feedback/").withUtmSource("global-toolbar").withUtmMedium("button").withUtmCampaign("inapp").withUtmContent("feedback");

    //Feature Help
    public static final Feature2 aggregationQueriesHelp = new Feature2("http://product.example/blog/mongodb-aggregation-queries-easily-mongochef/").withUtmSource("MCHelpAggScreen").withUtmMedium("app").withUtmCampaign("inapp");
    /**
     * No utm_content is set, so the query carries only source, medium and campaign.
     */
    public static final Feature2 intelliShellHelp = new Feature2("http://product.example/blog/getting-started-with-mongochef-intellishell/").withUtmSource("MCHelpIntelliShell").withUtmMedium("app").withUtmCampaign("inapp");

    //Preferences
    public static final Feature2 uuidBestPractices = new Feature2("https://vendor.example/knowledge-base/articles/mongodb-best-practices-uuid-data/").withUtmSource("preferences").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("legacy-uuid-tab");

    //Help menu
    public static final Feature2 licenseImportTips = new Feature2("https://vendor.example/knowledge-base/articles/tips-tricks/").withUtmSource("help-menu").withUtmMedium("redirect").withUtmCampaign("inapp").withUtmContent("install-license").withFragment("1-importing-a-license");
    /**
     * These two differ only in path and utm_content; both use the same source, medium and campaign
     * values.
     */
    public static final Feature2 gettingStarted = new Feature2("https://vendor.example/knowledge-base/articles/getting-started/").withUtmSource("help-menu").withUtmMedium("redirect").withUtmCampaign("inapp").withUtmContent("getting-started");
    public static final Feature2 sqlQueryHelp = new Feature2("https://vendor.example/knowledge-base/articles/sql-query/").withUtmSource("help-menu").withUtmMedium("redirect").withUtmCampaign("inapp").withUtmContent("sql-query");

    //Purchase pages.
    public static final Feature2 PurchaseUrl = new Feature2("https://license.vendor.example/");
    /**
     * Many later constants derive from buyPage, and static fields initialize in textual order, so
     * it must stay above each of them, or their initializers would dereference null and class
     * initialization would fail.
     */
    public static final Feature2 buyPage = new Feature2("https://vendor.example/buy/");
    /**
     * Deriving leaves buyPage unchanged, because each call returns a fresh instance with a new
     * URI, so sibling constants never see each other's parameters.
     */
    public static final Feature2 regularLicenseBuy = buyPage.withUtmSource("license-expiration").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("regular-license");
    /**
     * product is set before the UTM values, so it comes first in the query:
     * product=pro-project&utm_source=license-expiration&...
     */
    public static final Feature2 projectLicenseBuy = buyPage.withParameter("product", "pro-project").withUtmSource("license-expiration").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("project-license");
    public static final Feature2 licenseManagerBuy = buyPage.withUtmSource("license-manager").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("link");
    public static final Feature2 licenseSetupBuy = buyPage.withUtmSource("license-setup").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("get-started");
    /**
     * The only differences from regularLicenseBuy are utm_medium, banner, and utm_content, trial.
     */
    public static final Feature2 trialExpirationBanner = buyPage.withUtmSource("license-expiration").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("trial");
    public static final Feature2 projectExpirationBanner = buyPage.withParameter("product", "pro-project").withUtmSource("license-expiration").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("project-license");
    public static final Feature2 threeConnectionLimitBuy = buyPage.withUtmSource("connection-manager").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("three-connection-limit");
    public static final Feature2 getLicenseLink = buyPage.withUtmSource("quickstart-tab").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("get-a-license");
    public static final Feature2 renewLicenseLink = buyPage.withUtmSource("quickstart-tab").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("renew-your-license");
    public static final Feature2 importExportCoreProBuy = buyPage.withUtmSource("import-export").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("core-pro");

    /**
     * withParameter takes any key, so the same chain carries a product value alongside the UTM
     * set.
     */
    public static final Feature2 proFeatureBuy = buyPage.withParameter("product", "pro").withUtmSource("pro-feature").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("pro-feature-core-user");
    public static final Feature2 enterpriseFeatureBuy = buyPage.withParameter("product", "enterprise").withUtmSource("enterprise-feature").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("enterprise-feature-core-pro-user");

    //Sales support pages
    public static final Feature2 salesSupport = new Feature2("https://vendor.example/sales-support/").withUtmCampaign("inapp");
    /**
     * salesSupport already carries utm_campaign=inapp, so this constant keeps that parameter and
     * adds only the fragment. The constants below start from a fresh URI and carry only the
     * parameters they set themselves.
     */
    public static final Feature2 licenseUpgradesSales = salesSupport.withFragment("license-upgrades");
    /**
     * Built from a fresh URI, so it has a fragment and no query at all.
     */
    public static final Feature2 licenseRenewalsSales = new Feature2("https://vendor.example/sales-support/").withFragment("license-renewals");
    /**
     * The fragment is set last, and URI syntax puts it after the query anyway, so the URL ends in
     * ...&utm_campaign=inapp#license-renewals.
     */
    public static final Feature2 licenseExpirationSales = new Feature2("https://vendor.example/sales-support/").withUtmSource("license-expiration").withUtmMedium("banner").withUtmCampaign("inapp").withFragment("license-renewals");
    public static final Feature2 expiredLicenseSales = new Feature2("https://vendor.example/sales-support/").withUtmSource("check-for-updates").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("expired-license").withFragment("license-renewals");
    public static final Feature2 licenseSetupFallbackSales = new Feature2("https://vendor.example/sales-support/").withUtmSource("license-setup").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("fallback").withFragment("license-renewals");
    public static final Feature2 trialExpirationSales = new Feature2("https://vendor.example/sales-support/").withUtmSource("license-expiration").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("trial").withFragment("license-renewals");
    public static final Feature2 projectLicenseExpirationSales = new Feature2("https://vendor.example/sales-support/").withUtmSource("license-expiration").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("project-license").withFragment("license-renewals");

    //Renew pages
    public static final Feature2 renewCoreLicense = new Feature2("https://vendor.example/renew/core/").withUtmSource("license-manager").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("renew-core-license");
    public static final Feature2 renewProLicense = new Feature2("https://vendor.example/renew/pro/").withUtmSource("license-manager").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("renew-pro-license");
    public static final Feature2 renewEnterpriseLicense = new Feature2("https://vendor.example/renew/enterprise/").withUtmSource("license-manager").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("renew-enterprise-license");

    /**
     * setParameter replaces a parameter that already has the same name, so these constants
     * override the source, medium and content inherited from the renew constants instead of adding
     * duplicates, and utm_campaign is set again to the same value. The renew bases must stay
     * declared above.
     */
    public static final Feature2 coreRenewalReminder = renewCoreLicense.withUtmSource("startup").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("renewal-reminder");
    public static final Feature2 proRenewalReminder = renewProLicense.withUtmSource("startup").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("renewal-reminder");
    public static final Feature2 enterpriseRenewalReminder = renewEnterpriseLicense.withUtmSource("startup").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("renewal-reminder");

    /**
     * Same override pattern, but utm_content repeats the base value, so only source and medium
     * change; e.g. medium goes from dialog to link.
     */
    public static final Feature2 coreRenewQuickstart = renewCoreLicense.withUtmSource("quickstart-tab").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("renew-core-license");
    public static final Feature2 proRenewQuickstart = renewProLicense.withUtmSource("quickstart-tab").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("renew-pro-license");
    public static final Feature2 enterpriseRenewQuickstart = renewEnterpriseLicense.withUtmSource("quickstart-tab").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("renew-enterprise-license");
    /**
     * Unlike its neighbours, this starts from its own fresh URI instead of a renew base constant.
     */
    public static final Feature2 RenewUltimateUrl = new Feature2("https://vendor.example/renew/ultimate/").withUtmSource("quickstart-tab").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("renew-ultimate-license");


    //Non-commercial discount
    public static final Feature2 nonCommercialDiscount = new Feature2("https://vendor.example/discount/non-commercial/");
    /**
     * nonCommercialDiscount has no query, so the values set here are the only parameters.
     */
    public static final Feature2 nonCommercialRenew = nonCommercialDiscount.withUtmSource("license-setup").withUtmMedium("button").withUtmCampaign("inapp").withUtmContent("renew");
    public static final Feature2 nonCommercialExpiration = nonCommercialDiscount.withUtmSource("license-expiration").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("non-commercial");

    //Upgrade page
    public static final Feature2 noEnterpriseUpgrade = new Feature2("https://vendor.example/upgrade/").withUtmSource("msi-installation").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("no-enterprise-license");
    /**
     * These upgrade constants each build their URI afresh and share no base constant.
     */
    public static final Feature2 postTrialUpgrade = new Feature2("https://vendor.example/upgrade/").withUtmSource("commercial-license").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("post-trial");
    public static final Feature2 upgradeNow = new Feature2("https://vendor.example/upgrade/").withUtmSource("license-setup").withUtmMedium("button").withUtmCampaign("inapp").withUtmContent("upgrade-now");
    public static final Feature2 commercialUpgrade = new Feature2("https://vendor.example/upgrade/commercial/").withUtmSource("non-commercial-license").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("post-trial");


    /**
     * Spelled out from a fresh buy URI instead of buyPage, giving product=enterprise followed by
     * the four UTM values.
     */
    public static final Feature2 ContactUrl = new Feature2("https://vendor.example/buy/").withParameter("product", "enterprise").withUtmSource("connection-manager").withUtmMedium("authentication-tab").withUtmCampaign("inapp").withUtmContent("ldap-kerberos");

    //Download pages
    public static final Feature2 downloadPage = new Feature2("https://vendor.example/download/");
    /**
     * downloadPage has no query, so only these four UTM values appear.
     */
    public static final Feature2 oldVersionDownload = downloadPage.withUtmSource("license-manager").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("old-version");

    //MongoDB pages
    public static final Feature2 atlasSignupReferral = new Feature2("https://www.mongodb.com/atlas-signup-from-s3t/").withUtmSource("Studio3T").withUtmMedium("referral").withUtmCampaign("console");

    //Feedback pages
    public static final Feature2 feedbackPage = new Feature2("https://vendor.example/feedback/");

    //General pages
    public static final Feature2 homePage = new Feature2("https://vendor.example/");
    /**
     * homePage's path is already /, so normalization changes nothing and only the query is added.
     */
    public static final Feature2 aboutPage = homePage.withUtmSource("about").withUtmMedium("dialog").withUtmCampaign("inapp");
    public static final Feature2 privacyPolicy = new Feature2("https://vendor.example/privacy-policy/");
    /**
     * Derives from privacyPolicy, which must stay declared before this line.
     */
    public static final Feature2 privacyLicenseImport = privacyPolicy.withUtmSource("license-setup").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("license-import");

    //Email addresses
    /**
     * Email address to use for any general sales-related enquiries.
     */
    public static final EmailAddress salesEmail = new EmailAddress("sales@vendor.example");

    /**
     * Email address to use for any general support-related enquiries.
     */
    public static final EmailAddress supportEmail = new EmailAddress("support@vendor.example");

    /**
     * Email address to use for any legacy-related enquiries.
     */
    public static final EmailAddress legacyEmail = new EmailAddress("legacy@vendor.example");

    //Specific pages
    public static final Feature2 telemetryLearnMore = new Feature2("http://inapp.product.example/app/telemetry/learn-more/");
    /**
     * No query or fragment is set; the constructor only ensures a trailing slash, which these
     * literals already have.
     */
    public static final Feature2 mapReduceManual = new Feature2("http://inapp.product.example/mongochef/map-reduce/manual/");
    public static final Feature2 shellMethodsReference = new Feature2("http://inapp.product.example/mongochef/intellishell/shell-methods-reference/");
    public static final Feature2 sqlTutorial = new Feature2("https://vendor.example/knowledge-base/articles/sql-query/").withUtmSource("sql-query").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("3t-sql-tutorial");
    /**
     * With no parameter set, the URL is the path followed directly by # and the fragment, with no
     * ?.
     */
    public static final Feature2 dnsSeedlistFormat = new Feature2("https://docs.mongodb.com/manual/reference/connection-string/").withFragment("dns-seedlist-connection-format");
    public static final Feature2 aggregationOperatorsReference = new Feature2("https://vendor.example/knowledge-base/articles/mongodb-aggregation-operators-stages/").withUtmSource("aggregation-editor").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("operator-quick-reference");
    public static final Feature2 aggregationTutorial = new Feature2("https://vendor.example/knowledge-base/articles/build-mongodb-aggregation-queries/").withUtmSource("aggregation-editor").withUtmMedium("link").withUtmCampaign("inapp").withUtmContent("aggregation-tutorial");
    public static final Feature2 sqlMigrationInstructions = new Feature2("https://vendor.example/knowledge-base/").withUtmSource("sql-migration").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("sql-to-mongodb-instructions");
    public static final Feature2 sqlToMongoMigration = new Feature2("https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/").withUtmSource("help-menu").withUtmMedium("redirect").withUtmCampaign("inapp").withUtmContent("migration-from-sql");
    public static final Feature2 mongoToSqlMigration = new Feature2("https://vendor.example/knowledge-base/articles/mongodb-to-sql-migration/").withUtmSource("sql-migration").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("mongodb-to-sql-instructions");
    /**
     * The same text serves as utm_content and as the fragment; they are separate parts of the URI,
     * so neither overwrites the other.
     */
    public static final Feature2 addImportUnits = new Feature2("https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/").withUtmSource("sql-migration").withUtmMedium("dialog").withUtmCampaign("inapp").withUtmContent("add-import-units").withFragment("add-import-units");
    public static final Feature2 methodReference = new Feature2("https://docs.mongodb.com/manual/reference/method/");

    /**
     * Host-only addresses whose path is already /, so they pass through normalization unchanged.
     */
    public static final Feature2 errorReportLink = new Feature2("https://er.product.example/");
    public static final Feature2 lrLink = new Feature2("https://lr.product.example/");

    //Legacy stuff
    public static final Feature2 coreLegacy0Buy = buyPage.withParameter("product", "core").withUtmSource("legacy-0").withUtmMedium("dialog").withUtmCampaign("inapp");
    /**
     * This legacy group sets product first, then three UTM values and no utm_content.
     */
    public static final Feature2 proLegacy0Buy = buyPage.withParameter("product", "pro").withUtmSource("legacy-0").withUtmMedium("dialog").withUtmCampaign("inapp");
    public static final Feature2 enterpriseLegacy0Buy = buyPage.withParameter("product", "enterprise").withUtmSource("legacy-0").withUtmMedium("dialog").withUtmCampaign("inapp");

    public static final Feature2 coreLegacy1Buy = buyPage.withParameter("product", "core").withUtmSource("legacy-1").withUtmMedium("dialog").withUtmCampaign("inapp");
    public static final Feature2 proLegacy1Buy = buyPage.withParameter("product", "pro").withUtmSource("legacy-1").withUtmMedium("dialog").withUtmCampaign("inapp");
    public static final Feature2 enterpriseLegacy1Buy = buyPage.withParameter("product", "enterprise").withUtmSource("legacy-1").withUtmMedium("dialog").withUtmCampaign("inapp");

    /**
     * Built from its own URI and not from buyPage, so it carries no product parameter.
     */
    public static final Feature2 legacyDiscount = new Feature2("https://vendor.example/discount/legacy/").withUtmSource("legacy-1").withUtmMedium("dialog").withUtmCampaign("inapp");
    /**
     * Derived from buyPage without a product value, so the query holds only the four UTM values.
     */
    public static final Feature2 legacyUpdate6 = buyPage.withUtmSource("legacy").withUtmMedium("banner").withUtmCampaign("inapp").withUtmContent("6-0-update");

    //Server stuff
    public static final Feature2 serverSalesEnquiry = new Feature2("https://vendor.example/sales-support/").withUtmSource("server-3t-legacy").withUtmCampaign("inapp").withFragment("general-sales-enquiry");

    /**
     * Only utm_campaign is set, so the query is that single parameter.
     */
    public static final Feature2 remoteJobsArticle = new Feature2("https://vendor.example/knowledge-base/articles/run-mongodb-jobs-remote-server/").withUtmCampaign("inapp");
    /**
     * Sets source and campaign but no medium.
     */
    public static final Feature2 serverDownload = new Feature2("https://vendor.example/download-server/").withUtmSource("server-3t").withUtmCampaign("inapp");

    public static final Feature2 HelpUrl = new Feature2("https://docs.mongodb.com/manual/administration/security-checklist/");

    public static final Feature2 whatsNewFeed = new Feature2("https://welcome-feed.product.example/whats-new/category/quickstart/feed/");

    /**
     * Set only through withTrailingSlash in both constructors and never reassigned; each with*
     * method builds a new instance instead.
     */
    private final URI uri;

    public Feature2(URI uri) {
        // Every with* method ends here, so normalization runs again on each derived URI;
        // appendIfMissing makes that a no-op once the path ends in /.
        this.uri = withTrailingSlash(uri);
    }

    public Feature2(final String url) {
        try {
            // A malformed string becomes an unchecked exception; for the static constants it would
            // be thrown during class initialization, on the first use of Feature2.
            this.uri = withTrailingSlash(new URI(url));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public Feature2 withUtmSource(final String utmSource) {
        // Goes through withParameter, so a second call replaces the earlier utm_source instead of
        // adding another.
        return withParameter("utm_source", utmSource);
    }

    public Feature2 withUtmMedium(String utmMedium) {
        // Same delegation, with the utm_medium key; the campaign and content setters below follow
        // it.
        return withParameter("utm_medium", utmMedium);
    }

    public Feature2 withUtmCampaign(String utmCampaign) {
        return withParameter("utm_campaign", utmCampaign);
    }

    public Feature2 withUtmContent(String utmContent) {
        return withParameter("utm_content", utmContent);
    }

    public Feature2 withParameter(String key, String value) {
        try {
            // URIBuilder parses the current query, setParameter replaces any value under this key
            // or appends a new one, and build produces a new URI; this instance's uri is not
            // touched.
            URI updatedURI = new URIBuilder(uri).setParameter(key, value).build();
            return new Feature2(updatedURI);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public Feature2 withFragment(String fragment) {
        try {
            // Replaces any earlier fragment and keeps the query.
            URI withFragment = new URIBuilder(uri).setFragment(fragment).build();
            return new Feature2(withFragment);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public Feature2 withoutParameters() {
        try {
            // clearParameters drops the whole query, product and UTM values alike; the result
            // passes through the constructor, so the path keeps its slash.
            URI withoutParametersUri = new URIBuilder(uri).clearParameters().build();
            return new Feature2(withoutParametersUri);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public String getUrl() {
        // Returns the full string form, query and fragment included.
        return uri.toString();
    }

    public String formatHtmlLink(String linkText) {
        // Neither href nor linkText is escaped here; toEscapedHtmlLink is the variant that escapes
        // both.
        return "<a href=\"" + getUrl() + "\">" + linkText + "</a>";
    }

    public String toHtmlLink() {
        // The full URL, query included, is both the href and the visible text.
        return formatHtmlLink(getUrl());
    }

    public String toHtmlLinkWithoutParameters() {
        // Only the visible text loses the query; the href still comes from this instance's getUrl.
        // For feedbackPage.withUtmSource("s") the href ends in ?utm_source=s, while the text shows
        // the URL without it.
        return formatHtmlLink(withoutParameters().getUrl());
    }

    /**
     * Both parts go through escapeHtml4, so "&" in the query becomes "&amp;", which HTML parsing
     * turns back into "&" in the href.
     */
    public String toEscapedHtmlLink(String linkText) {
        var htmlEscapedUrl = StringEscapeUtils.escapeHtml4(getUrl());
        var htmlEscapedText = StringEscapeUtils.escapeHtml4(linkText);
        return "<a href=\"" + htmlEscapedUrl + "\">" + htmlEscapedText + "</a>";
    }

    @Override
    public String toString() {
        // Returning getUrl lets an instance be concatenated straight into strings as its URL.
        return getUrl();
    }

    /**
     * Rebuilds the URI with "/" appended to the path when it does not already end with one: a path
     * /docs becomes /docs/, while /docs/ stays as is. Query and fragment are carried over by the
     * builder.
     */
    private static URI withTrailingSlash(URI uri) {
        try {
            return new URIBuilder(uri)
                    .setPath(StringUtils.appendIfMissing(uri.getPath(), "/"))
                    .build();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

}

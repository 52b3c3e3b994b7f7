package t3.common.license;

import org.pmw.tinylog.Logger;

import t3.common.lic.tracking.ActivationSource;
import t3.utils.Feature;
import t3.utils.appprops.AppProperties;

/**
 * Keeps the contact details the user enters in the trial and non-commercial dialogs.
 */
public class IdentityGathering {

    private IdentityGathering() {
    }

    public static void gatherTrialRenewalIdentity(Feature feature, UserDetails identity) {
        submit(feature, identity);
    }

    public static void gatherNonCommercialIdentity(UserDetails identity, ActivationSource source) {
        submitWithSource(identity, source);
    }

    public static void submitWithSource(UserDetails identity, ActivationSource source) {
        Logger.info("Non-commercial activation from {}", source);
        submit(null, identity);
    }

    /**
     * Stores the entered details as the user's details. Details left empty are not stored.
     */
    public static void submit(Feature feature, UserDetails identity) {
        // A null identity, or one without details, leaves the stored details untouched and logs
        // nothing.
        if (identity == null || !identity.hasDetails()) {
            return;
        }
        if (feature != null) {
            Logger.info("User details entered for {}", feature);
        }
        AppProperties props = AppProperties.getInstance();
        props.setUserFirstName(identity.firstName);
        props.setUserLastName(identity.lastName);
        props.setUserEmail(identity.email);
        // Saved once, after all three fields are set.
        props.save();
    }
}

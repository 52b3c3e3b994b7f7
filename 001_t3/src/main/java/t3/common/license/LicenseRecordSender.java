package t3.common.license;

import org.pmw.tinylog.Logger;

import t3.utils.appprops.AppProperties;

/**
 * Records who a newly imported license key belongs to. The details are shown with the license
 * in the license dialog and cleared when the license is deleted.
 */
public class LicenseRecordSender {

    /**
     * Saves the name and email in the application properties at once; the license is used only for
     * its name in the log line.
     */
    public void sendRecord(String firstName, String lastName, String email, License license) {
        AppProperties props = AppProperties.getInstance();
        props.setUserFirstName(firstName);
        props.setUserLastName(lastName);
        props.setUserEmail(email);
        props.save();
        Logger.info("License {} imported for {} {}", license.getName(), firstName, lastName);
    }
}

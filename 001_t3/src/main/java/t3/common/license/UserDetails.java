package t3.common.license;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Contact details a user enters in the license dialogs. The fields are bound directly to the
 * dialog's text boxes.
 */
public class UserDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fields start empty, but the dialog binding may still set null; hasDetails accepts both.
     */
    public String firstName = "";
    public String lastName = "";
    public String company = "";
    public String email = "";
    public String phone = "";

    /**
     * True when the user entered anything at all.
     */
    public boolean hasDetails() {
        // Whitespace-only fields count as not entered.
        return StringUtils.isNotBlank(firstName)
            || StringUtils.isNotBlank(lastName)
            || StringUtils.isNotBlank(company)
            || StringUtils.isNotBlank(email)
            || StringUtils.isNotBlank(phone);
    }

    @Override
    public String toString() {
        // Company and phone are left out; with nothing entered this gives "  <>".
        return firstName + " " + lastName + " <" + email + ">";
    }
}

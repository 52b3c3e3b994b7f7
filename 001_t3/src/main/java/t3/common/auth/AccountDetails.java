/*
 * Holds the e-mail address of the signed-in account, set once at construction.
 */
package t3.common.auth;

/**
 * The signed-in account.
 */
public class AccountDetails {

    private final String email;

    public AccountDetails(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

package t3.utils;

/**
 * Addresses users are pointed to.
 */
public enum Contacts {
    SALES("sales@vendor.example");

    private final String email;

    Contacts(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

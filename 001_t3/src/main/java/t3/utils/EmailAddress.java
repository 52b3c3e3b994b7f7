/*
 * Holds an address string that toString returns, and renders it into a mailto HTML anchor, used as
 * both href and link text.
 */
package t3.utils;

public class EmailAddress {
    private final String address;

    public EmailAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String toMailtoLink() {
        return "<a href=\"mailto:" + getAddress() + "\">" + getAddress() + "</a>";
    }

    @Override
    public String toString() {
        return getAddress();
    }
}

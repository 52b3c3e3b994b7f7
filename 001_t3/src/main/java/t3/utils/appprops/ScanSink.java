/*
 * Chooses which end of a document set entries are taken from, and gives each choice a display
 * label, a short code and a sort value.
 */
package t3.utils.appprops;

import java.util.Arrays;

/**
 * Which end of a document set to take entries from, with the matching sort direction.
 */

public enum ScanSink {
    /**
     * getSort returns 1 for FIRST_ENTRIES and -1 for LAST_ENTRIES.
     */
    FIRST_ENTRIES(1),
    LAST_ENTRIES(-1);

    private int sort;

    ScanSink(int sort) {
        this.sort = sort;
    }

    public String toString() {
        if (this == FIRST_ENTRIES) return "First documents of the set";
        else if (this == LAST_ENTRIES) return "Last documents of the set";
        else return super.toString();
    }

    /**
     * Matches the display label exactly; null or an unknown label such as "First" returns
     * LAST_ENTRIES.
     */
    public static ScanSink fromString(String s) {
        return Arrays.stream(values())
                .filter(entry -> entry.toString().equals(s))
                .findFirst()
                .orElse(LAST_ENTRIES);
    }

    /**
     * The short codes "First" and "Last" are the values that decode accepts.
     */
    public String encode() {
        if (this == FIRST_ENTRIES) return "First";
        else if (this == LAST_ENTRIES) return "Last";
        else return "";
    }

    /**
     * Compares each code with the argument using String.equals, so only a String exactly equal to
     * "First" gives FIRST_ENTRIES; null or any other object gives LAST_ENTRIES.
     */
    public static ScanSink decode(Object s) {
        return Arrays.stream(values())
                .filter(entry -> entry.encode().equals(s))
                .findFirst()
                .orElse(LAST_ENTRIES);
    }

    public int getSort() {
        return sort;
    }

}

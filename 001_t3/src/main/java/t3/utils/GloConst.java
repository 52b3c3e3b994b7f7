package t3.utils;

/**
 * Constant values shared across the application.
 */
public enum GloConst {
    /** The MongoDB reference pages of shell methods; a method's page is this plus "db.name/". */
    DOCS_LINK("https://docs.mongodb.com/manual/reference/method/");

    private final String value;

    GloConst(String value) {
        this.value = value;
    }

    /**
     * The value ends with "/", so a method's path can be appended directly.
     */
    public String getValue() {
        return value;
    }
}

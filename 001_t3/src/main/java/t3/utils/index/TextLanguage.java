package t3.utils.index;

/**
 * The languages of text indexes. The constant names are the language codes the server accepts
 * besides the full names (for example "en" for "english").
 */
public enum TextLanguage {
    /**
     * Listed alphabetically by full name, with none last. name() gives the code and getFullText
     * gives the label.
     */
    da("Danish"),
    nl("Dutch"),
    en("English"),
    fi("Finnish"),
    fr("French"),
    de("German"),
    hu("Hungarian"),
    it("Italian"),
    nb("Norwegian"),
    pt("Portuguese"),
    ro("Romanian"),
    ru("Russian"),
    es("Spanish"),
    sv("Swedish"),
    tr("Turkish"),
    none("None");

    private final String fullText;

    TextLanguage(String fullText) {
        this.fullText = fullText;
    }

    /** The name shown to the user, such as "English". */
    public String getFullText() {
        return fullText;
    }
}

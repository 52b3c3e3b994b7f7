package t3.utils.gui.theming;

/**
 * The theme a user can pick: the light native look, the dark theme, or whatever the system uses.
 */
public enum ThemeOption {
    /**
     * The first value is the display label, the second the quickstart value.
     */
    native_theme("Light", "native"),
    dark_theme("Dark", "dark"),
    system_theme("System", "system");

    /**
     * Display label only; Enum.name() still gives the constant name, such as "dark_theme".
     */
    private final String name;
    private final String quickstartString;

    ThemeOption(String name, String quickstartString) {
        this.name = name;
        this.quickstartString = quickstartString;
    }

    public String getName() {
        return name;
    }

    /** The value the quickstart page uses for this option. */
    public String getQuickstartString() {
        return quickstartString;
    }

    /** The option for a quickstart value; the enum name is accepted too. Unknown values give null. */
    public static ThemeOption fromQuickstartString(String value) {
        for (ThemeOption option : values()) {
            // Case is ignored, so "dark", "Dark" and "DARK_THEME" all give dark_theme. A null
            // value matches nothing.
            if (option.quickstartString.equalsIgnoreCase(value) || option.name().equalsIgnoreCase(value)) {
                return option;
            }
        }
        return null;
    }
}

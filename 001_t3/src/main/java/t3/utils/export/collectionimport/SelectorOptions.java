package t3.utils.export.collectionimport;

/**
 * How a ConnectionSelector behaves.
 */
public final class SelectorOptions {

    private final SelectorRole role;

    private SelectorOptions(SelectorRole role) {
        this.role = role;
    }

    /**
     * The role is the only setting an options object holds.
     */
    public static SelectorOptions forRole(SelectorRole role) {
        return new SelectorOptions(role);
    }

    public SelectorRole getRole() {
        return role;
    }

    /**
     * Only targets take database and collection names that do not exist yet.
     */
    public boolean allowsNewNames() {
        // Sources only offer names that already exist.
        return role == SelectorRole.TARGET;
    }
}

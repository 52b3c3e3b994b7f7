package t3.utils.state;

/**
 * A state that records only its type; the object it describes is not rebuilt from it.
 */
public abstract class DefaultState extends State {

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		// restore() returns null for such a state, without an error.
		return null;
	}
}

package app.utils.typescript;

import java.util.List;

/**
 * Completion information for a position in a script.
 */
public class CompletionInfo {

	/**
	 * This is a plain holder. The entries list is kept by reference and may be null.
	 */
	private boolean globalCompletion;

	private boolean memberCompletion;

	private boolean newIdentifierLocation;

	/**
	 * The list is not copied, so changes the caller makes later are visible through getEntries.
	 */
	private List<CompletionEntry> entries;

	/**
	 * Instantiates a new CompletionInfo instance.
	 * 
	 * @param globalCompletion       Whether it is a global completion.
	 * @param memberCompletion       Whether it is a member completion.
	 * @param newIdentifierLocation  Whether the current context is a new identifier
	 *                               location.
	 * @param entries                The entries for the completion info.
	 */
	public CompletionInfo(boolean globalCompletion, boolean memberCompletion, boolean newIdentifierLocation,
			List<CompletionEntry> entries) {
		this.globalCompletion = globalCompletion;
		this.memberCompletion = memberCompletion;
		this.newIdentifierLocation = newIdentifierLocation;
		this.entries = entries;
	}

	/**
	 * @return Whether this is a global completion.
	 */
	public boolean isGlobalCompletion() {
		return globalCompletion;
	}

	/**
	 * @return Whether this is a member completion.
	 */
	public boolean isMemberCompletion() {
		return memberCompletion;
	}

	/**
	 * @return Whether the location is a new identifier location.
	 */
	public boolean isNewIdentifierLocation() {
		return newIdentifierLocation;
	}

	/**
	 * @return The entries for completion info.
	 */
	public List<CompletionEntry> getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		return "CompletionInfo{" +
				"globalCompletion=" + globalCompletion +
				", memberCompletion=" + memberCompletion +
				", newIdentifierLocation=" + newIdentifierLocation +
				", entries=" + entries +
				'}';
	}
}

package t3.eldanex.history;

import java.util.List;

/**
* Simple structure for the stored list of bookmarks and a flag indicating that the store
* needs to be saved again after loading.
*/
public class LoadResult
{
	private final List<HistoryItem> entries;
	private final boolean valid;

	public LoadResult(List<HistoryItem> entries, boolean valid)
	{
		this.entries = entries;
		this.valid = valid;
	}

	/**
	 * May be null; HistoryStore replaces null with an empty list.
	 */
	public List<HistoryItem> getEntries()
	{ return entries;
	}

	/**
	* @return true if the loaded entries must be saved back to the store
	*/
	public boolean isValid()
	{
		return valid;
	}
}

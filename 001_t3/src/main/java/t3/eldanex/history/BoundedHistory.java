package t3.eldanex.history;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.JsonFileUtils;
import t3.utils.appprops.AppProperties;

/**
* General history storage that maintains a soft maximum item count.
*/
public abstract class BoundedHistory
{
	/**
	 * Used when the configured maximum is zero or negative.
	 */
	private static final int defaultLimit = 100;
	private int maxItems;
	private final List<HistoryItem> items;

	protected abstract String getListKey();

	protected abstract String getFileName();

	protected abstract List<HistoryItem> loadItems();

	protected BoundedHistory()
	{
		int currentLimit;

		// Null from loadItems becomes an empty list.
		items = Objects.requireNonNullElseGet(loadItems(), ArrayList::new);
		currentLimit = AppProperties.getInstance().getMaxHistorySize();
		maxItems = currentLimit <= 0 ? defaultLimit : currentLimit;
		// Sorting throws if any item still lacks a timestamp.
		sortItems();
		// Trimmed after sorting, so it drops the oldest entries.
		trimFromFront();
	}

	/**
	* @return immutable view of the current history items
	*/
	public List<HistoryItem> getItems()
	{
		// A read-only view; later changes to the history show through it.
		return Collections.unmodifiableList(items);
	}

	/**
	* Add an item to the history list. If an item with the same text exists it is removed first.
	* The list is trimmed to the configured {@code maxItems}.
	*/
	public boolean addItem(HistoryItem item)
	{
		if (item == null)
			return false;
		// Removes an equal entry first, so a re-add moves it to newest without using a slot.
		items.removeIf(i -> i.equals(item));
		// Only an exact match drops the oldest entry; the list is sorted oldest first. A list
		// already larger than the maximum is not trimmed here.
		if (items.size() == maxItems)
			items.remove(0);
		return items.add(item) && saveItems();
	}

	/**
	* Removes all items providing they exists in the store.
	*
	* @return true if at least one item was removed and the list was saved
	*/
	public boolean removeItems(List<HistoryItem> itemsToRemove)
	{
		int removedCount;

		if (itemsToRemove == null || itemsToRemove.isEmpty())
			return false;
		removedCount = 0;
		for (HistoryItem item : itemsToRemove)
		{
			if (items.removeIf(i -> i.equals(item)))
				removedCount++;
		}
		if (removedCount != itemsToRemove.size())
			Logger.warn("Triggered to remove " + itemsToRemove.size() + " item(s), actually removed "
					+ removedCount + " item(s)");
		return removedCount > 0 && saveItems();
	}

	public static int getDefaultLimit()
	{
		return defaultLimit;
	}

	/**
	* Sort items from earliest to latest
	*/
	private void sortItems()
	{
		// Oldest first; a null timestamp throws.
		items.sort(Comparator.comparing(HistoryItem::getTimestamp));
	}

	/**
	* Searches the list of items for the text.  If the text is empty everything is matched.
	*/
	public List<HistoryItem> searchByText(String searchStr)
	{
		List<HistoryItem> newItems;

		// Null search text gives no matches, while empty text gives everything, newest first.
		if (searchStr == null)
			return Collections.emptyList();
		newItems = new ArrayList<>(items);
		newItems.sort((a, b) -> b.getTimestamp().compareTo(a.getTimestamp()));
		if (searchStr.isEmpty())
			return newItems;
		// Matches item text, not name, case-sensitively.
		return newItems.stream().filter(i -> i.containsText(searchStr)).collect(Collectors.toCollection(ArrayList::new));
	}

	public boolean clearItems()
	{
		items.clear();
		return saveItems();
	}

	/**
	* Removes entries from the front of the list until the size fits within {@code maxItems}
	* Older items appear in near the top of the list so they are removed.
	*/
	private void trimFromFront()
	{
		while (items.size() > maxItems)
			items.remove(0);
	}

	/**
	 * A zero or negative maximum is ignored; otherwise the oldest extra entries are dropped and
	 * the change is saved.
	 */
	public void setMaxItems(int maxItems)
	{
		if (maxItems <= 0)
			return;
		this.maxItems = maxItems;
		trimFromFront();
		sortItems();
		saveItems();
	}

	/**
	* Returns a mutable snapshot of the current items.
	*/
	protected List<HistoryItem> copyItems()
	{
		return new ArrayList<>(items);
	}

	/**
	* Reads the stored entry list from the backing file.
	*
	* @return a copy of the stored entries, or null if the file cannot be read or holds no list
	*/
	protected List<Map<String, Object>> loadFromFile()
	{
		Map<String, Object> root;

		root = JsonFileUtils.readJsonMap(getFile());
		// A missing file or a root with no list under the key gives null.
		if (root != null && root.get(getListKey()) instanceof List)
			return new ArrayList<>((List<Map<String, Object>>) root.get(getListKey()));
		return null;
	}

	/**
	* Save the items to a file.
	*
	* @return true if file was saved
	*/
	protected boolean saveItems()
	{
		Map<String, Object> root;
		List<Map<String, Object>> entries;

		// Sorted in place, so the list in memory stays oldest first as well.
		sortItems(); //Save sorted list to file
		root = new LinkedHashMap<>();
		entries = new ArrayList<>();
		items.forEach(i -> entries.add(i.toMap()));
		root.put(getListKey(), entries);
		return JsonFileUtils.writeJsonMap(getFile(), root);
	}

	/**
	* Main file to load and store items from
	*/
	protected Path getFile()
	{
		return AppPaths.resolveInRoamingDirectory(getFileName());
	}

	/**
	* Assign the current timestamp to any items that lack one, one millisecond apart.
	*
	* @param rawItems list of items that may or may not handle timestamps
	*/
	protected List<HistoryItem> assignMissingTimestamps(List<HistoryItem> rawItems)
	{
		List<HistoryItem> itemList;
		List<HistoryItem> missingTimestamps;
		Instant previousTimestamp;

		itemList = rawItems;
		missingTimestamps = itemList.stream().filter(i -> i.getTimestamp() == null).collect(Collectors.toList());
		if (missingTimestamps.isEmpty())
			return itemList;
		previousTimestamp = Instant.now();
		for (HistoryItem item : missingTimestamps)
		{
			item.setTimestamp(previousTimestamp);
			previousTimestamp = previousTimestamp.plusMillis(1);
		}
		return itemList;
	}
}

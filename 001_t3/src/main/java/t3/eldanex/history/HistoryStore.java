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
import java.util.Optional;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.JsonFileUtils;

/**
* General history storage that backs any size collection of bookmarks
*
*/
public abstract class HistoryStore
{

	/**
	 * Kept in insertion order; callers needing recency order sort a copy.
	 */
	protected final List<HistoryItem> items;

	protected static final String blankEntryPrefix = "3T Blank Bookmark Entry "; //$NON-NLS-1$

	protected abstract LoadResult loadStore();

	protected abstract Path getStoreFile();

	/**
	 * Loads the store; a null entry list becomes an empty list, and the store is written back when
	 * the load result asks for it.
	 */
	protected HistoryStore()
	{
		LoadResult loadResult = loadStore();
		items = Objects.requireNonNullElseGet(loadResult.getEntries(), ArrayList::new);
		// Saving right after loading writes out entries that the load changed, such as filled-in
		// timestamps.
		if (loadResult.isValid())
			saveItems();
	}

	/**
	 * Retrieves a copy of all bookmarks in the store, sorted by timestamp in descending order (most recent first).
	 *
	 * @return a new list containing all items, ordered from latest to earliest by timestamp
	 */
	public List<HistoryItem> getSortedItems()
	{
		List<HistoryItem> ordered;

		ordered = new ArrayList<>(items);
		// Newest first; throws if any item's timestamp is null.
		ordered.sort((a, b) -> b.getTimestamp().compareTo(a.getTimestamp()));
		return ordered;

	}

	/**
	* @return true if the loaded list of bookmarks are empty or false if it contains item(s)
	*/
	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	/**
	* Reads the store file and returns its entries, keyed by their index, in index order.
	*
	* @return a list of maps representing the loaded bookmark entries, or null if the file could not be read
	*/
	protected List<Map<String, Object>> readEntryMaps()
	{
		List<Map<String, Object>> entryList;
		Map<String, Object> storeMap;

		// A null map means the file could not be read, and null is passed to the caller.
		storeMap = JsonFileUtils.readJsonMap(getStoreFile());
		if (storeMap == null)
			return null;
		entryList = new ArrayList<>();
		// Keys are expected to be "0", "1", ... up to size - 1; a missing index is skipped, and an
		// index at or past the map size is never read.
		for (int i = 0; i < storeMap.entrySet()
				.size(); i++)
		{
			// Entry values are cast unchecked; a non-map value here fails with ClassCastException.
			Map<String, Object> entry = (Map<String, Object>) storeMap.get(Integer.toString(i));
			if (entry != null)
				entryList.add(entry);
		}
		return entryList;
	}

	/**
	* Searches the names of the bookmarks for the text.  If the text is empty everything is matched.
	*
	* All matching bookmarks are returned in a list, most recent first, or an empty list if no matches where found.
	*
	* @param searchStr text
	*/
	public List<HistoryItem> searchByName(String searchStr)
	{
		List<HistoryItem> sortedItems ;

		// Null search text matches nothing, while empty text matches everything.
		if (searchStr == null)
			return Collections.emptyList();
		sortedItems = getSortedItems();
		if (searchStr.isEmpty())
			return sortedItems;
		// Name matching is case-sensitive, and an item with a null name throws here.
		return sortedItems.stream().filter(i -> i.getName().contains(searchStr)).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	* Adds a bookmark to the store. If the bookmark has the same text and name as another item in the store
	* the older item is removed.
	*
	* @param item bookmark
	* @return true if the bookmark was added successfully
	*/
	public boolean addItem(HistoryItem item)
	{
		if (item == null)
			return false;
		// Equal means same text and same name, with a null name counting as empty; the older copy
		// goes so no duplicate is stored.
		items.removeIf(i -> i.equals(item));
		// The save runs only after the add succeeds; a failed save leaves the item in memory.
		return items.add(item) && saveItems();
	}

	/**
	* Replaces a bookmark with the new one in the store.
	*
	* @param item bookmark
	* @param newItem replacement bookmark
	* @return true if the existing bookmark  was replaced with newItem bookmark successfully
	*/
	public boolean replaceItem(HistoryItem item, HistoryItem newItem)
	{
		// An item not present leaves the store unchanged and unsaved.
		if (!items.contains(item))
			return false;
		items.remove(item);
		items.add(newItem);
		return saveItems();
	}

	/**
	* Clears all bookmark from the store.
	*
	* @return true if the emptied store was saved
	*/
	public boolean clearItems()
	{
		items.clear();
		return saveItems();
	}

	/**
	* Removes all items providing they exists in the store.
	*
	* @return true if at least one bookmark was removed and the store was saved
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
		// A mismatch is logged but does not stop the save.
		if (removedCount != itemsToRemove.size())
			Logger.warn("Triggered to remove " + itemsToRemove.size() + " item(s), actually removed " + removedCount + " item(s)");
		// Nothing is saved when nothing was removed.
		return removedCount > 0 && saveItems();
	}

	/**
	* Check if an item is in the store.
	*
	* @param itemToCheck the item being checked
	* @return true if an item with the same text exists in the store
	*/
	public boolean containsItem(HistoryItem itemToCheck)
	{
		// Matches on text only, unlike addItem, which also compares names.
		return findItem(itemToCheck) != null;
	}

	/**
	* Saves the bookmark items to file store
	*
	* @return true if file was saved
	*/
	public boolean saveItems()
	{
		Map<String, Object> storeMap;

		// Insertion order keeps the keys "0".."n-1" in list order, as readEntryMaps expects.
		storeMap = new LinkedHashMap<>();
		for (int i = 0; i < items.size(); i ++)
			storeMap.put(Integer.toString(i), items.get(i)
					.toMap());
		return JsonFileUtils.writeJsonMap(getStoreFile(), storeMap);
	}

	/**
	* Retrieves a stored bookmark that has the same text.
	* If an item is not retrieved from the store a null is returned.
	*
	* @param item the bookmark item to get
	* @return the item that was retrieved or a null
	*/
	public HistoryItem findItem(HistoryItem item)
	{
		// The first item in list order with the same text; its name is ignored.
		return items.stream().filter(i -> i.hasSameText(item)).findFirst().orElse(null);
	}

	/**
	* Assigns timestamps to any items that lack one, counting backwards from just before the
	* earliest existing timestamp (or from now if no item has one).
	*
	* @param rawItems list of items that may or may not handle timestamps
	*/
	protected List<HistoryItem> assignMissingTimestamps(List<HistoryItem> rawItems)
	{
		List<HistoryItem> itemList;
		List<HistoryItem> missingTimestamps;
		Optional<HistoryItem> newestBookmark;
		Instant previousTimestamp;

		itemList = rawItems;
		//Check if any other bookmarks have timestamps in case of a mixed history file
		missingTimestamps = itemList.stream().filter(i -> i.getTimestamp() == null).collect(Collectors.toList());
		if (missingTimestamps.isEmpty())
			return itemList;
		//Get the bookmark with the earliest timestamp
		newestBookmark = itemList.stream().filter(i -> i.getTimestamp() != null).min(Comparator.comparing(HistoryItem::getTimestamp));
		if (newestBookmark.isEmpty())
			previousTimestamp = Instant.now();
		else
			previousTimestamp = newestBookmark.get().getTimestamp().minusMillis(1);
		//Update missing timestamps starting from the end
		Collections.reverse(missingTimestamps);
		for (HistoryItem item : missingTimestamps)
		{
			item.setTimestamp(previousTimestamp);
			previousTimestamp = previousTimestamp.minusMillis(1);
		}
		return itemList;
	}
}

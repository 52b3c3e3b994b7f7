/*
 * Keeps one contiguous run of loaded RootDocuments, where firstIndex is the global position of the
 * first list entry, so the document at global index g sits at list offset g - firstIndex. loadPage
 * appends pages that continue the run and restarts the run when there is a gap, and the range
 * queries translate global positions into list offsets.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;

public class DocumentPageCache {

	public static int [] pageSizes = { 1, 5, 10, 25, 50, 100, 200 };

	private List<RootDocument> pages = new ArrayList<>();
	private int firstIndex;

	public DocumentPageCache() {
		firstIndex = 0;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		// For an empty cache this is firstIndex - 1, e.g. -1 after clear().
		return firstIndex + pages.size() - 1;
	}

	public List getPageRange(int firstIndex, int size) {
		List range = new ArrayList<>();
		if (firstIndex < this.firstIndex) {
			return range;
		}

		int cachedDataIdx = firstIndex - this.firstIndex;
		int counter = size;
		while (counter > 0 && cachedDataIdx < pages.size()) {
			range.add(pages.get(cachedDataIdx));
			cachedDataIdx++;
			counter--;
		}
		return range;
	}
	
	public boolean isEmpty() {
		return pages.isEmpty();
	}

	public void loadPage(List page, int startingIdx) {
		int cacheSize = estimateSize(pages);
		Logger.info("page cache size is " + cacheSize + " bytes");
		if (cacheSize > 500 * 1024 * 1024) {
			Logger.info("page cache size exceeds 500 Mbytes, clearing it");
			pages.clear();
		}
		
		if (pages.isEmpty()) {
			firstIndex = startingIdx;
		} else {
			// Example: firstIndex 10 with 5 documents gives last index 14; a page starting at 15
			// is appended, while one starting at 20 clears the list and restarts the run at 20.
			if (startingIdx != getLastIndex() + 1) {
				Logger.debug("detected hole in cache!");
				firstIndex = startingIdx;
				pages.clear();
			}
		}
		pages.addAll(page);
	}
	
	private Integer estimateSize(List<RootDocument> list) {
		return list.stream().mapToInt(RootDocument::getState).sum();
	}

	public boolean containsRange(int from, int size) {
		int to = from + size - 1;

		int firstIndex = this.firstIndex;
		int lastIndex = getLastIndex();

		return firstIndex <= from && lastIndex >= to;
	}

	public int countMissing(int from, int size) {
		int to = from + size;

		// Counts requested positions past the cached end, e.g. firstIndex 0 with 25 documents and
		// from 20, size 10 gives 30 - 25 = 5; positions before firstIndex are not counted.
		return Math.max(0, to - (firstIndex + pages.size()));
	}

	public void clear() {
		pages.clear();
		firstIndex = 0;
	}

	public void removeDocument(RootDocument doc) {
		pages.remove(doc);
	}

	public boolean replaceDocument(RootDocument doc, RootDocument newDoc) {
		int size = pages.size();
		for (int i = 0; i < size; i++) {
			// Matches by identity, not equals, and puts the new document at the same offset.
			if (pages.get(i) == doc) {
				pages.remove(i);
				pages.add(i, newDoc);
				return true;
			}
		}
		Logger.debug("Failed to replace document: " + doc.toString());
		return false;
	}

	public List getDocuments() {
		return pages;
	}

}

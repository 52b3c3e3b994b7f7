/*
 * Orders comparison entries by left database, then left collection, then right database, then
 * right collection.
 */
package t3.compare2;

import java.util.Comparator;

import t3.compare.gui.model.ComparisonEntry;

class ComparisonSorter implements Comparator {
	
	final ComparisonSet owner;

	ComparisonSorter(ComparisonSet owner) {
		this.owner = owner;
	}

	/**
	 * Returns the first non-zero natural-order comparison; a null name throws.
	 */
	public int compareItems(ComparisonEntry treeItem, ComparisonEntry t) {
		
		int r = treeItem.getLeft().getDatabase().compareTo(t.getLeft().getDatabase());
		if(r != 0) return r;
		r = treeItem.getLeft().getCollection().compareTo(t.getLeft().getCollection());
		if (r != 0) return r;
		
		r = treeItem.getRight().getDatabase().compareTo(t.getRight().getDatabase());
		if(r != 0) return r;
		r = treeItem.getRight().getCollection().compareTo(t.getRight().getCollection());
		if (r != 0) return r;
		
		return 0;
	}

	@Override
	public int compare(Object e1, Object e2) {
		return compareItems((ComparisonEntry) e1, (ComparisonEntry) e2);
	}
}

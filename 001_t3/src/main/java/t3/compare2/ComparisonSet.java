/*
 * Holds the collection pairs chosen for comparison between a source and a target connection, and
 * the colour palette that new entries are given. Entries are added from pairs of tree items and
 * looked up by the collection node behind either side; several lookups skip inactive entries. When
 * an entry is removed by node, the highlights on both of its rows are reset. A set saved as a map
 * comes back as config-only entries, and restoreSelections re-binds them to tree rows. It does
 * this by expanding their databases and waiting on a background RestoreMonitor, whose UI callback
 * replaces the list. reset calls stopRestore, which cancels a restore that is still pending.
 */
package t3.compare2;

import static t3.utils.TreeItemLookup.find;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

import t3.compare.model.CompareFlags;
import t3.compare.model.ComparisonConfig;
import t3.compare.model.ObjectLocation;
import t3.compare.gui.model.ComparisonEntry;
import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.CollectionNode;

public class ComparisonSet {

	/**
	 * Final and refilled in place by initPalette rather than replaced.
	 */
	private final List palette = new ArrayList();
	/**
	 * Not final: setComparisons and fromMap replace it. getComparisons hands out this live list,
	 * so callers see later sorting and removals.
	 */
	private List comparisons = new ArrayList();

	private UUID sourceConnectionId;
	private UUID targetConnectionId;
	
	public ComparisonSet() {
		initPalette();
	}

	/**
	 * Each entry is rebuilt through the config-only constructor, so no tree items or palette are
	 * passed to it; only the connection ids are copied directly.
	 */
	public ComparisonSet(ComparisonSet other) {
		this();
		for (ComparisonEntry entry : (List<ComparisonEntry>) other.comparisons) {
			comparisons.add(new ComparisonEntry(entry.getConfig()));
		}
		sourceConnectionId = other.sourceConnectionId;
		targetConnectionId = other.targetConnectionId;
	}

	/**
	 * @return the sourceConnectionId
	 */
	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	/**
	 * @return the targetConnectionId
	 */
	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}

	/**
	 * @param sourceConnectionId the sourceConnectionId to set
	 */
	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}

	/**
	 * @param targetConnectionId the targetConnectionId to set
	 */
	public void setTargetConnectionId(UUID targetConnectionId) {
		this.targetConnectionId = targetConnectionId;
	}

	/**
	 * Builds 24 colours. For each channel, a pair of flags (a, u) picks the base, base+50 (a) or
	 * base+25 (u). The loops run u from 0 to 1 and a from 1 to 0, so with an offset of 0 the first
	 * colour kept is ra=1, ga=1, ba=0 with no boosts: (238, 232, 170).
	 */
	public final void initPalette() {
		palette.clear();

		int d = ThemeManager.instance.getDecorationOffset();

		int r = 188;
		int rStep = 50;

		int g = 182;
		int gStep = 50;

		int b = 170;
		int bStep = 50;

		int cr = 25;
		int cg = 25;
		int cb = 25;

		for (int ru = 0; ru <= 1; ru++) {
			for (int gu = 0; gu <= 1; gu++) {
				for (int bu = 0; bu <= 1; bu++) {
					for (int ra = 1; ra >= 0; ra--) {
						for (int ga = 1; ga >= 0; ga--) {
							for (int ba = 1; ba >= 0; ba--) {
								// A channel may not take both the 50 step and the 25 boost, which
								// leaves three levels per channel and 27 combinations.
								if (ra == 1 && ru == 1 || ga == 1 && gu == 1 || ba == 1 && bu == 1) {
									continue;
								}	
								// This drops the 3 combinations where every channel takes the same
								// level, leaving 24.
								if (ra == ga && ga == ba && ru == gu && gu == bu) {
									continue;
								}

								// The theme's decoration offset lowers every channel by the same
								// amount; the clamp keeps a large offset from giving a negative
								// component.
								int cred = Math.max(0, r + rStep * ra + cr * ru - d);
								int cgreen = Math.max(0, g + gStep * ga + cg * gu - d);
								int cblue = Math.max(0, b + bStep * ba + cb * bu - d);
								Color c = ColorUtils.rgb(cred, cgreen, cblue);
								palette.add(c);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks entries whether active or not, matching on the left item only. A database with no
	 * collections yields true.
	 */
	public boolean hasAllItems(DatabaseNode parent) {
		for (CollectionNode child : (List<CollectionNode>) parent.getCollections()) {
			boolean found = false;
			for (ComparisonEntry se : (List<ComparisonEntry>) comparisons) {
				if (se.getLeftItem() != null && child.equals(se.getLeftItem().getData())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only active entries count, matched on the data of the left tree item.
	 */
	public boolean containsItem(CollectionNode object) {
		for (ComparisonEntry se : (List<ComparisonEntry>) getActiveComparisons()) {
			if (se.getLeftItem() != null && object.equals(se.getLeftItem().getData())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by key on either side. Both tree items of every active entry must hold a CollectionNode,
	 * or the cast fails.
	 */
	public boolean containsNamedItem(CollectionNode object) {
		String objectName = object.getName();
		for (ComparisonEntry se : (List<ComparisonEntry>) getActiveComparisons()) {
			if (objectName.equals(((CollectionNode)se.getLeftItem().getData()).getName())) {
				return true;
			}
			if (objectName.equals(((CollectionNode)se.getRightItem().getData()).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First collects the right-side collections whose name equals that of some left collection. A
	 * right collection is added once per left collection of the same name. Each of these must be
	 * the right item of an active entry. When no names match, the result is true.
	 */
	public boolean hasAllRightMatches(DatabaseNode left, DatabaseNode right) {
		List matches = new ArrayList();
		for (CollectionNode o1 : (List<CollectionNode>) left.getCollections()) {
			for (CollectionNode o2 : (List<CollectionNode>) right.getCollections()) {
				if (Objects.equals(o1.getName(), o2.getName())) {
					matches.add(o2);
				}
			}
		}
		for (CollectionNode child : (List<CollectionNode>) matches) {
			boolean found = false;
			for (ComparisonEntry se : (List<ComparisonEntry>) getActiveComparisons()) {
				if (se.getRightItem() != null && child.equals(se.getRightItem().getData())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	} 

	/**
	 * Unlike containsItem, this scans every entry, inactive ones included.
	 */
	public boolean containsRightItem(CollectionNode object) {
		for (ComparisonEntry se : (List<ComparisonEntry>) comparisons) {
			if (se.getRightItem() != null && object.equals(se.getRightItem().getData())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An active entry with equal left and right tree items counts as a duplicate and causes an
	 * early return. Otherwise a new entry is created with "{}" for its four string arguments, the
	 * ALL_FIELDS flag and this set's palette.
	 */
	public void addComparison(TreeItem leftItem, TreeItem rightItem) {
		for (ComparisonEntry se : (List<ComparisonEntry>) getActiveComparisons()) {
			if (Objects.equals(se.getLeftItem(), leftItem) && Objects.equals(se.getRightItem(), rightItem)) {
				return;
			}
		}
		comparisons.add(new ComparisonEntry(leftItem, "{}", "{}", rightItem, "{}", "{}", true, null, CompareFlags.ALL_FIELDS, null, null, palette));
	}

	/**
	 * Sorts the live list in place. Clearing the input first makes the viewer drop its rows before
	 * it takes the same list object again.
	 */
	public void refreshTable(TableViewer table) {

		Collections.sort(comparisons, new ComparisonSorter(this));
		table.setInput(null);
		table.setInput(comparisons);
	}

	/**
	 * @return the comparisons
	 */
	public List getComparisons() {
		return comparisons;
	}

	/**
	 * @param comparisons the comparisons to set
	 */
	public void setComparisons(List comparisons) {
		this.comparisons = comparisons;
	}

	/**
	 * Builds a new filtered list on each call, so removing from the result leaves the set
	 * unchanged.
	 */
	public List getActiveComparisons() {
		return (List) comparisons.stream().filter(e -> ((ComparisonEntry) e).isActive()).collect(Collectors.toList());
	}

	/**
	 * Returns the first active entry whose left tree item holds the node. Returns null when none
	 * matches or the node is null.
	 */
	public ComparisonEntry findByLeft(CollectionNode data) {
		if (data != null) {
			for (ComparisonEntry e : (List<ComparisonEntry>) getActiveComparisons()) {
				if (e.getLeftItem() != null && data.equals(e.getLeftItem().getData())) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Same as findByLeft, matched on the right tree item.
	 */
	public ComparisonEntry findByRight(CollectionNode data) {
		if (data != null) {
			for (ComparisonEntry e : (List<ComparisonEntry>) getActiveComparisons()) {
				if (e.getRightItem() != null && data.equals(e.getRightItem().getData())) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Entries missing either tree item are skipped. On the first match, both rows get the list
	 * background back and the entry is removed; the loop then stops.
	 */
	public void removeLeftItem(CollectionNode listItem) {
		if (listItem == null) {
			return;
		}

		// Removing through the iterator keeps the loop from throwing
		// ConcurrentModificationException.
		for (Iterator itr = comparisons.iterator(); itr.hasNext();) {
			ComparisonEntry se = (ComparisonEntry)itr.next();

			if (se.getLeftItem() == null || se.getRightItem() == null) {
				continue;
			}

			if (listItem.equals(se.getLeftItem().getData())) {
				se.getLeftItem().setBackground(se.getLeftItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				se.getRightItem().setBackground(se.getRightItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				itr.remove();
				break;
			}
		}
	}

	/**
	 * Mirror of removeLeftItem, matched on the right tree item's data.
	 */
	public void removeRightItem(CollectionNode listItem) {
		if (listItem == null) {
			return;
		}
		for (Iterator itr = comparisons.iterator(); itr.hasNext();) {
			ComparisonEntry se = (ComparisonEntry)itr.next();

			if (se.getLeftItem() == null || se.getRightItem() == null) {
				continue;
			}
			if (listItem.equals(se.getRightItem().getData())) {
				se.getLeftItem().setBackground(se.getLeftItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				se.getRightItem().setBackground(se.getRightItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				itr.remove();
				break;
			}
		}
	}

	/**
	 * Removes the first equal entry and leaves its rows' colours as they are.
	 */
	public void removeComparison(ComparisonEntry se) {
		comparisons.remove(se);
	}

	private transient RestoreMonitor restoreMonitor = null;

	/**
	 * Sets the monitor's flag so that its polling loop exits and it does not post its callback.
	 * The field is cleared so that a later call does nothing.
	 */
	public void stopRestore() {
		if (restoreMonitor != null) {
			restoreMonitor.kill();
			restoreMonitor = null;
		}
	}

	/**
	 * The restore is stopped first so that a pending callback cannot refill the list after it is
	 * emptied. The palette is then rebuilt from the current theme offset.
	 */
	public  void reset(TableViewer comparisonTable) {
		stopRestore();
		// Iterates a copy, because removeComparison changes the list being walked.
		for (ComparisonEntry se : new ArrayList<ComparisonEntry>(comparisons)) {
			removeComparison(se);
		}
		initPalette();
		refreshTable(comparisonTable);
	}

	/**
	 * Runs in two phases. On the calling thread, it finds the database row of each entry on both
	 * sides and expands the row and its item node so that the database's collections load. A
	 * background monitor then waits until every collected database reports it is loaded. After
	 * that, the callback runs on the display thread.
	 */
	public void restoreSelections(MongoConnection sourceConnection, MongoConnection targetConnection, TreeViewer leftTree, TreeViewer rightTree, TableViewer comparisonTable, Composite parent) {
		RestoreMonitor monitor = new RestoreMonitor(leftTree.getTree().getDisplay());
		restoreMonitor = monitor;
		List leftTreeSets = new ArrayList();
		List rightTreeSets = new ArrayList();

		for (ComparisonEntry se : (List<ComparisonEntry>) comparisons) {
			// Looked up by connection id and database only; the collection is matched later, once
			// its rows exist.
			TreeItem left = find(leftTree.getTree().getItems(), sourceConnection.getConnectionInfo().getId(), se.getLeft().getDatabase());
			if (left != null) {
				if (left.getData() instanceof DatabaseNode) {
					DatabaseNode leftCollectionNode = (DatabaseNode)left.getData();
					leftTree.setExpandedState(leftCollectionNode, true);
					leftTree.setExpandedState(leftCollectionNode.getItemNode(), true);
					leftTreeSets.add(leftCollectionNode);
				}
			}
			TreeItem right = find(rightTree.getTree().getItems(), targetConnection.getConnectionInfo().getId(), se.getRight().getDatabase());
			if (right != null) {
				if (right.getData() instanceof DatabaseNode) {
					DatabaseNode rightCollectionNode = (DatabaseNode)right.getData();
					rightTree.setExpandedState(rightCollectionNode, true);
					rightTree.setExpandedState(rightCollectionNode.getItemNode(), true);
					rightTreeSets.add(rightCollectionNode);
				}
			}
		}

		// Nodes that were found go to the monitor, which polls isLoaded on each of them.
		leftTree.refresh();
		rightTree.refresh();
		monitor.setLeftSets(leftTreeSets);
		monitor.setRightSets(rightTreeSets);

		monitor.setOnFinished(() -> {
			if (leftTree.getTree().isDisposed()) {
				return;
			}
			if (sourceConnection == null) {
				return;
			}
			if (targetConnection == null) {
				return;
			}

			// A folder expanded while its collections were still loading stays collapsed, and the
			// lookup below finds only rows that exist, so the loaded folders are expanded again.
			for (DatabaseNode node : (List<DatabaseNode>) leftTreeSets) {
				leftTree.setExpandedState(node.getItemNode(), true);
			}
			for (DatabaseNode node : (List<DatabaseNode>) rightTreeSets) {
				rightTree.setExpandedState(node.getItemNode(), true);
			}

			// Works from a snapshot; the live list is replaced only after the loop ends.
			List tmp = new ArrayList();
			tmp.addAll(comparisons);
			List sets = new ArrayList();

			// Each entry is read through its ComparisonConfig type, so only its locations and
			// settings carry over.
			for (ComparisonConfig ce : (List<ComparisonConfig>) tmp) {
				ObjectLocation left = ce.getLeft();
				ObjectLocation right = ce.getRight();

				TreeItem leftTreeItem = find(leftTree.getTree().getItems(), sourceConnection.getConnectionInfo().getId(), left.getDatabase(), left.getCollection());
				TreeItem rightTreeItem = find(rightTree.getTree().getItems(), targetConnection.getConnectionInfo().getId(), right.getDatabase(), right.getCollection());

				// A side whose row was not found passes a null tree item into the new entry.
				ComparisonEntry set = new ComparisonEntry(leftTreeItem, rightTreeItem, ce, palette);

				sets.add(set);
			}

			// If there are no entries, the list is left as is rather than cleared.
			if (!sets.isEmpty()) {
				comparisons.clear();
				comparisons.addAll(sets);
			}

			refreshTable(comparisonTable);
			leftTree.getTree().redraw();
			rightTree.getTree().redraw();
			parent.redraw();
		});
		// The monitor polls on its own named thread so that the UI thread is not blocked while
		// collections load.
		new NamedThread(monitor, "ComparisonSet::restoreComparisons").start();
	}
	
	/**
	 * Each comparison is written on its own line as db.collection->db.collection, for example
	 * "sales.orders->archive.orders". An unknown connection id is shown as "<Connection not
	 * found>".
	 */
	public String buildSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append("Source connection:");
		MongoConnectionInfo info = ConnectionManager.getInstance().findConnection(sourceConnectionId);
		sb.append(info == null ? "<Connection not found>" : info.describe());
		sb.append("\n");
		sb.append("Target connection:");
		info = ConnectionManager.getInstance().findConnection(targetConnectionId);
		sb.append(info == null ? "<Connection not found>" : info.describe());
		sb.append("\n");
		sb.append("\n");
		sb.append("Comparisons:");
		for (ComparisonEntry se : (List<ComparisonEntry>) comparisons) {
			ObjectLocation left = se.getLeft();
			ObjectLocation right = se.getRight();
			sb.append("\n");
			sb.append(left.getDatabase());
			sb.append(".");
			sb.append(left.getCollection());
			sb.append("->");
			sb.append(right.getDatabase());
			sb.append(".");
			sb.append(right.getCollection());
			
		}
		
		return sb.toString();
	}
	
	public String describe() {
		return buildSummary();
	}

	/**
	 * A round trip through a map, so the copy holds config-only entries and a freshly built
	 * palette.
	 */
	public ComparisonSet copy() {
		Map map = toMap();
		return ComparisonSet.fromMap(map);
	}
	
	/**
	 * Ids that are null are left out of the map. Each entry contributes its own config map under
	 * "comparisonConfigs".
	 */
	public Map toMap() {
		Map map = new HashMap();
		if (sourceConnectionId != null) {
			map.put("sourceConnectionId", sourceConnectionId.toString());
		}
		if (targetConnectionId != null) {
			map.put("targetConnectionId", targetConnectionId.toString());
		}
		List list = new ArrayList();
		for (ComparisonConfig ce : (List<ComparisonConfig>) comparisons) {
			list.add(ce.toMap());
		}
		map.put("comparisonConfigs", list);
		return map;
	}

	/**
	 * The "comparisonConfigs" list must be present, or the loop fails. A malformed id string makes
	 * UUID.fromString throw IllegalArgumentException.
	 */
	public static ComparisonSet fromMap(Map map) {
		ComparisonSet set = new ComparisonSet();
		List list = new ArrayList();
		List maps = (List)map.get("comparisonConfigs");
		for(Map m : (List<Map>) maps) {
			ComparisonConfig config = ComparisonConfig.fromMap(m);
			list.add(new ComparisonEntry(config));
		}
		set.setComparisons(list);
		if (map.containsKey("sourceConnectionId")) {
			set.setSourceConnectionId(UUID.fromString((String)map.get("sourceConnectionId")));
		}
		if (map.containsKey("targetConnectionId")) {
			set.setTargetConnectionId(UUID.fromString((String)map.get("targetConnectionId")));
		}
		return set;
	}
	
}

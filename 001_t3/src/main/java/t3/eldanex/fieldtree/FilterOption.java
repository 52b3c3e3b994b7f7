/*
 * Lists the three tree filter choices, each with a display text and a fixed combo index, and holds
 * the node tests for the two choices that narrow the tree. fromIndex maps an index back to its
 * constant. The two static filters walk MaskingNode subtrees, so a parent stays visible while any
 * descendant matches.
 */
package t3.eldanex.fieldtree;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

enum FilterOption {
	SHOW_ALL_FIELDS("Show all fields", 0),
	SHOW_ONLY_MASKED_FIELDS("Show only masked fields", 1),
	SHOW_ONLY_UNMASKED_FIELDS("Show only unmasked fields", 2);

	private final String description;
	private final int index;

	FilterOption(final String description, final int index) {
		this.description = description;
		this.index = index;
	}

	public String getDescription() {
		return description;
	}

	public int toIndex() {
		return index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Scans every constant for the given index and needs exactly one hit. With indices 0, 1 and 2,
	 * fromIndex(1) gives SHOW_ONLY_MASKED_FIELDS and fromIndex(3) throws IllegalArgumentException.
	 */
	public static FilterOption fromIndex(Integer index) {
		List<FilterOption> options =
				EnumSet.allOf(FilterOption.class).stream()
						.filter(filterOption -> filterOption.getIndex() == index)
						.collect(Collectors.toList());
		if (options.size() != 1) {
			throw new IllegalArgumentException("Invalid index argument: " + index);
		} else {
			return options.get(0);
		}
	}

	@Override
	public String toString() {
		return "FilterOption{" + "description='" + description + '\'' + '}';
	}

	/**
	 * A node whose children are ignored is judged by its own method alone. Any other parent passes
	 * if a direct child is masked or a child subtree passes, and otherwise falls back to its own
	 * method. A leaf under an ignoring parent always fails, so leaves need a non-null parent.
	 */
	public static boolean filterOnlyMaskedNodes(MaskingNode node) {
		if (node.hasChildren() && node.isIgnoreChildren()) {
			return node.getMaskingMethod() != MaskingMethod.NOT_MASKED;
		} else if (node.hasChildren()) {

			if (node.getChildren().stream()
					.anyMatch(child -> child.getMaskingMethod() != MaskingMethod.NOT_MASKED)) {
				return true;
			} else {
				for (MaskingNode child : node.getChildren()) {
					if (filterOnlyMaskedNodes(child)) {
						return true;
					}
				}
			}
		} else if (node.getParent().isIgnoreChildren()) {
			return false;
		}
		return node.getMaskingMethod() != MaskingMethod.NOT_MASKED;
	}

	/**
	 * Mirrors the masked filter with the test reversed to NOT_MASKED, except that a leaf is judged
	 * by its own method even when its parent ignores children.
	 */
	public static boolean filterOnlyUnmaskedNodes(MaskingNode node) {
		if (node.hasChildren() && node.isIgnoreChildren()) {
			return node.getMaskingMethod() == MaskingMethod.NOT_MASKED;
		} else if (node.hasChildren()) {

			if (node.getChildren().stream()
					.anyMatch(child -> child.getMaskingMethod() == MaskingMethod.NOT_MASKED)) {
				return true;
			} else {
				for (MaskingNode child : node.getChildren()) {
					if (filterOnlyUnmaskedNodes(child)) {
						return true;
					}
				}
			}
		}
		return node.getMaskingMethod() == MaskingMethod.NOT_MASKED;
	}
}

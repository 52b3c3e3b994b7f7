/*
 * Classifies each entry of a document comparison as identical, present on one side only, or
 * differing. The _SOURCE_SIDE and _TARGET_SIDE variants mark which pane shows the entry.
 * initColours builds three shared SWT colours from the current theme and attaches them to the nine
 * non-identical constants. Until initColours runs, getSyncColour returns null, and it always does
 * for IDENTICAL. dispose releases those colours, and getOtherSideType maps a side-specific status
 * to its counterpart.
 */
package app.utils.document;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.ThemeManager;
import t3.utils.Platform;

/**
 * Defines the diff status for a diffed document
 */
public enum DiffStatus {
	IDENTICAL,
	SOURCE_ONLY,
	SOURCE_ONLY_SOURCE_SIDE,
	SOURCE_ONLY_TARGET_SIDE,
	TARGET_ONLY,
	TARGET_ONLY_SOURCE_SIDE,
	TARGET_ONLY_TARGET_SIDE,
	DIFFERING,
	DIFFERING_SOURCE_SIDE,
	DIFFERING_TARGET_SIDE;

	/**
	 * This colour is per constant, and because it is enum state every user of that constant shares
	 * it, so a later initColours call replaces it everywhere.
	 */
	private Color syncColour;

	public Color getSyncColour() {
		return syncColour;
	}

	public static Color differingColour = null;
	public static Color sourceOnlyColour = null;
	public static Color targetOnlyColour = null;

	/**
	 * The null checks let this run before initColours, or when initColours was never called.
	 */
	public static void dispose() {
		if (differingColour != null) {
			differingColour.dispose();
		}

		if (sourceOnlyColour != null) {
			sourceOnlyColour.dispose();
		}

		if (targetOnlyColour != null) {
			targetOnlyColour.dispose();
		}
	}

	public void setSyncColour(Color syncColour) {
		this.syncColour = syncColour;
	}

	public static void initColours(Display parent) {
		// Each channel is a base of 255 or 230 minus decOffset. On Linux with a dark theme the
		// offset grows by 63, and some channels get back 15 or 30. For example, with an offset of
		// 0 and no Linux dark theme, differing is (255, 255, 230), source-only is (230, 255, 230)
		// and target-only is (255, 230, 230).
		int decOffset = ThemeManager.instance.getDecorationOffset();
		if (Platform.isLinux() && ThemeManager.instance.isDarkTheme()) {
			decOffset += 63;
		}

		int additionalShading = 0;
		if (Platform.isLinux() && ThemeManager.instance.isDarkTheme()) {
			additionalShading = 15;
		}
		differingColour = new Color(parent,
				255 - decOffset + additionalShading * 2,
				255 - decOffset + additionalShading * 2,
				230 - decOffset);
		sourceOnlyColour = new Color(parent,
				230 - decOffset,
				255 - decOffset + additionalShading,
				230 - decOffset);
		targetOnlyColour = new Color(parent,
				255 - decOffset + additionalShading,
				230 - decOffset,
				230 - decOffset);

		SOURCE_ONLY.setSyncColour(sourceOnlyColour);
		SOURCE_ONLY_SOURCE_SIDE.setSyncColour(sourceOnlyColour);
		SOURCE_ONLY_TARGET_SIDE.setSyncColour(sourceOnlyColour);

		TARGET_ONLY.setSyncColour(targetOnlyColour);
		TARGET_ONLY_SOURCE_SIDE.setSyncColour(targetOnlyColour);
		TARGET_ONLY_TARGET_SIDE.setSyncColour(targetOnlyColour);

		DIFFERING.setSyncColour(differingColour);
		DIFFERING_SOURCE_SIDE.setSyncColour(differingColour);
		DIFFERING_TARGET_SIDE.setSyncColour(differingColour);
	}

	/**
	 * Constants without a side fall through the switch and map to themselves: IDENTICAL,
	 * SOURCE_ONLY, TARGET_ONLY and DIFFERING.
	 */
	public DiffStatus getOtherSideType() {
		switch (this) {
			case SOURCE_ONLY_SOURCE_SIDE:
				return DiffStatus.SOURCE_ONLY_TARGET_SIDE;
			case SOURCE_ONLY_TARGET_SIDE:
				return DiffStatus.SOURCE_ONLY_SOURCE_SIDE;
			case TARGET_ONLY_SOURCE_SIDE:
				return DiffStatus.TARGET_ONLY_TARGET_SIDE;
			case TARGET_ONLY_TARGET_SIDE:
				return DiffStatus.TARGET_ONLY_SOURCE_SIDE;
			case DIFFERING_SOURCE_SIDE:
				return DiffStatus.DIFFERING_TARGET_SIDE;
			case DIFFERING_TARGET_SIDE:
				return DiffStatus.DIFFERING_SOURCE_SIDE;
		}
		return this;
	}

	public static final Set ONE_SIDE_ONLY = EnumSet.of(SOURCE_ONLY_SOURCE_SIDE,
			SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE);
	public static final Set ONE_SIDE_OTHER_SIDE_ONLY = EnumSet.of(SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE);
	public static final Set IDENTICAL_OR_DIFFERING = EnumSet.of(IDENTICAL,
			DIFFERING, DIFFERING_SOURCE_SIDE, DIFFERING_TARGET_SIDE);
}

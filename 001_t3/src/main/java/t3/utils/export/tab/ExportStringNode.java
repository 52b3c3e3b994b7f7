/*
 * Leaf tree node holding one raw text line, labelled with the text itself. It returns null for
 * tooltip, icon, detail, path and description, is never stale, and keeps a reference to its parent
 * unit node.
 */
package t3.utils.export.tab;

/**
 * A node representing a raw text string.
 */
public class ExportStringNode implements ExportTreeNode {

	private String text;
	private ExportUnitNode parentUnit;

	public ExportStringNode(String text, ExportUnitNode parentUnit) {
		this.text = text;
		this.parentUnit = parentUnit;
	}

	public String getText() {
		return text;
	}


	@Override
	public String getLabel() {
		return text;
	}

	@Override
	public String getTooltip() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getDetail() {
		return null;
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	public ExportUnitNode getParentUnit() {
		return parentUnit;
	}

	@Override
	public boolean isStale() {
		return false;
	}
}

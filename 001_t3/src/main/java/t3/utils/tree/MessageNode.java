/*
 * Holds a fixed text as a tree entry with no parent; the text serves as its name.
 */
package t3.utils.tree;

public class MessageNode extends SourceItem {
	private String text;
	
	public MessageNode(String text) {
		this.text = text;
	}
	
	@Override
	public SourceItem getParentNode() {
		return null;
	}
	
	@Override
	public String getName() {
		return this.text;
	}

}

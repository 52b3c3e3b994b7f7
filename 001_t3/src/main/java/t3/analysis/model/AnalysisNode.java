package t3.analysis.model;

import java.io.Serializable;

/**
 * A node of the analysis result tree. Every node carries a user comment.
 */
public abstract class AnalysisNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Never null, since setComment turns null into "".
     */
    private String comment = "";

    public abstract AnalysisNode getParentNode();

    public abstract boolean hasChildNodes();

    public abstract String getDisplayName();

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}

/*
 * Plan rendering starts in writePlan, which records the plan and walks its stages depth-first into
 * one TextRenderer. writeStage prints a summary line for each stage, then its remaining document
 * values, then recurses into its children. The factory, canvas, layout and root node are only
 * stored and returned here; writePlan does not read them.
 */
package t3.utils.queryplan.render;

import java.util.Map;

import org.bson.Document;

import app.utils.queryplan.ExplainResult;
import app.utils.queryplan.QueryStage;
import t3.utils.explain.render.ContainerNode;
import t3.utils.explain.render.FactoryBase;
import t3.utils.explain.render.Node;
import t3.utils.explain.render.ScrollBase;

/**
 * Renders a query plan. writePlan writes it as indented text, root stage first: each stage with
 * its statistics and the plain values of its document, then its input stages one level deeper.
 * For the plan picture it is the rendering's context: the plan, the factory of the picture's
 * nodes, the widget, the area the nodes are laid out in and the node hit testing starts from.
 */
public class TextWriter {

    /**
     * The renderer lives as long as this object, so a second writePlan call appends to the text of
     * the first.
     */
    private final TextRenderer renderer = new TextRenderer("Query plan");
    private ExplainResult root;
    private FactoryBase factory;
    private ScrollBase canvas;
    private ContainerNode layout;
    private Node rootNode;

    public TextWriter() {
    }

    public TextWriter(ExplainResult root) {
        this.root = root;
    }

    public ExplainResult getRoot() {
        return root;
    }

    public FactoryBase getFactory() {
        return factory;
    }

    public void setFactory(FactoryBase factory) {
        this.factory = factory;
    }

    public ScrollBase getCanvas() {
        return canvas;
    }

    public void setCanvas(ScrollBase canvas) {
        this.canvas = canvas;
    }

    public ContainerNode getLayout() {
        return layout;
    }

    public void setLayout(ContainerNode layout) {
        this.layout = layout;
    }

    public Node getRootNode() {
        return rootNode;
    }

    public void setRootNode(Node rootNode) {
        this.rootNode = rootNode;
    }

    public void writePlan(ExplainResult plan) {
        this.root = plan;
        // A failed plan gets a notice line, and any stages it has are still written below it.
        if (plan.hasFailed()) {
            renderer.writeLine(0, "(execution failed)");
        }
        // Without a root stage the text holds only the failure notice, or nothing at all.
        if (plan.getRootStage() != null) {
            writeStage(plan.getRootStage(), 0);
        }
    }

    private void writeStage(QueryStage stage, int level) {
        // A stage with no name is shown as "?". The counters are added only when they are not
        // negative, so a stage named IXSCAN that returned 5 documents and has no timing (-1) gives
        // "IXSCAN, returned: 5".
        StringBuilder line = new StringBuilder(stage.getStage() == null ? "?" : stage.getStage());
        append(line, "returned", stage.getNReturned());
        append(line, "ms", stage.getTimeMillis());
        append(line, "keys examined", stage.getKeysExamined());
        append(line, "docs examined", stage.getDocsExamined());
        renderer.writeLine(level, line.toString());
        Document details = stage.getFilteredDocument();
        if (details != null) {
            for (Map.Entry<String, Object> entry : details.entrySet()) {
                // The stage name and the statistics are already on the summary line, so they are
                // left out here. Nested documents print as JSON and other values through
                // String.valueOf.
                if (!"stage".equals(entry.getKey()) && !isStatistic(entry.getKey())) {
                    Object value = entry.getValue();
                    String text = value instanceof Document ? ((Document) value).toJson() : String.valueOf(value);
                    // Detail lines sit at level + 2 so they stand deeper than child stages at
                    // level + 1. For a root stage, details get four spaces and children get two.
                    renderer.writeLine(level + 2, entry.getKey() + ": " + text);
                }
            }
        }
        // Children are written after their parent's details, in list order, each with its whole
        // subtree.
        for (QueryStage child : stage.getChildren()) {
            writeStage(child, level + 1);
        }
    }

    /**
     * These keys are execution counters, which are dropped from the detail lines.
     */
    private static boolean isStatistic(String key) {
        switch (key) {
        case "nReturned":
        case "works":
        case "advanced":
        case "needTime":
        case "needYield":
        case "executionTimeMillisEstimate":
        case "keysExamined":
        case "docsExamined":
        case "saveState":
        case "restoreState":
        case "isEOF":
            return true;
        default:
            return false;
        }
    }

    private static void append(StringBuilder line, String name, long value) {
        // A negative value means the counter is missing, so nothing is appended for it.
        if (value >= 0) {
            line.append(", ").append(name).append(": ").append(value);
        }
    }

    /**
     * Returns the live renderer, so text written later by writePlan also appears in the result.
     */
    public RenderedText getResult() {
        return renderer;
    }
}

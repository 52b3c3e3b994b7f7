package t3.utils.explain.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.queryplan.ExplainRequest;
import app.utils.queryplan.ExplainResult;
import t3.utils.NamedThread;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.explain.render.ContainerNode;
import t3.utils.explain.render.ListContainer;
import t3.utils.explain.render.Painter;
import t3.utils.explain.render.ScrollBase;
import t3.utils.n.a.canvas.NodeFactory;
import t3.utils.queryplan.render.TextWriter;
import t3.utils.widgets.SwtHelper;

/**
 * Shows the query plan of a query as a picture: the server is asked for the plan off the UI
 * thread, then the stages are drawn as boxes joined by arrows that carry the document counts.
 * When the picture cannot be drawn, the plan is shown as indented text.
 */
public class ExplainPanel extends Composite {

    private static final int MARGIN = 20;

    private ExplainResult result;
    private ScrollBase canvas;

    public ExplainPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
    }

    /** Asks the server for the plan of the query and shows it when it arrives. */
    public void explain(CollectionCursor query, ExplainRequest request) {
        showText("Retrieving the query plan ...");
        // Asking for the plan can block on the server, so it runs on its own thread, never on the
        // UI thread.
        new NamedThread(() -> {
            ExplainResult plan = null;
            String error = null;
            try {
                plan = query.explain(request);
            } catch (Exception e) {
                Logger.error(e, "Explain failed");
                error = "The query plan could not be retrieved: " + e.getMessage();
            }
            // These copies exist because a lambda can only capture effectively final locals, and
            // plan and error are reassigned above.
            ExplainResult shown = plan;
            String shownError = error;
            // Widgets may only be touched on the UI thread, so the outcome is handed over there.
            SwtHelper.asyncExecIfAlive(this, () -> {
                // If explain returns null without throwing, the error is also null and an empty
                // text is shown.
                if (shown == null) {
                    showText(shownError);
                } else {
                    show(shown);
                }
            });
        }, "ExplainPanel::explain").start();
    }

    /**
     * Same as explain.
     */
    public void showPlan(CollectionCursor query, ExplainRequest request) {
        explain(query, request);
    }

    /** The plan shown; null before one has arrived or when it failed. */
    public ExplainResult getResult() {
        return result;
    }

    /** Draws the plan. */
    public void show(ExplainResult plan) {
        // The plan is kept before drawing, so getResult returns it even when drawing fails and the
        // text fallback is shown.
        result = plan;
        clear();
        try {
            // The context and the factory refer to each other, so the factory is handed to the
            // context after it is built.
            TextWriter context = new TextWriter(plan);
            NodeFactory factory = new NodeFactory(context);
            context.setFactory(factory);
            canvas = factory.createScrollBase(this);
            context.setCanvas(canvas);
            ContainerNode area = factory.createContainer();
            context.setLayout(area);
            context.setRootNode(area);
            ListContainer list = factory.createListContainer();
            list.populate(area);
            area.fitChildren(MARGIN);
            Painter painter = factory.createPainter();
            painter.paint(area);
        } catch (RuntimeException e) {
            Logger.error(e, "The query plan could not be drawn");
            clear();
            showText(plan.toText());
        }
        // Lays out this panel and all its descendants, so the newly created children get sized.
        layout(true, true);
    }

    /**
     * The canvas is disposed and nulled first, so a later call never disposes it twice. Then every
     * remaining child is disposed. getChildren returns a new array, so disposing while looping is
     * fine.
     */
    private void clear() {
        if (canvas != null) {
            canvas.dispose();
            canvas = null;
        }
        for (Control child : getChildren()) {
            child.dispose();
        }
    }

    private void showText(String text) {
        clear();
        // Replaces everything in the panel with one read-only text area in the text font that
        // fills the panel.
        StyledText planText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        planText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        planText.setFont(JFaceResources.getTextFont());
        planText.setText(text == null ? "" : text);
        layout(true, true);
    }
}

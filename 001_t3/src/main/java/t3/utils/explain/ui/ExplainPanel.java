package t3.utils.explain.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.queryplan.ExplainRequest;
import app.utils.queryplan.ExplainResult;
import t3.utils.NamedThread;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.widgets.SwtHelper;

/**
 * Shows the query plan of a query: the server is asked for the plan off the UI thread and the
 * stages are listed as an indented tree with their statistics.
 */
public class ExplainPanel extends Composite {

    private final StyledText planText;
    private ExplainResult result;

    public ExplainPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        planText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        planText.setFont(JFaceResources.getTextFont());
    }

    /** Asks the server for the plan of the query and shows it when it arrives. */
    public void explain(CollectionCursor query, ExplainRequest request) {
        planText.setText("Retrieving the query plan ...");
        new NamedThread(() -> {
            String text;
            ExplainResult plan = null;
            try {
                plan = query.explain(request);
                text = plan.toText();
            } catch (Exception e) {
                Logger.error(e, "Explain failed");
                text = "The query plan could not be retrieved: " + e.getMessage();
            }
            ExplainResult shown = plan;
            String shownText = text;
            SwtHelper.asyncExecIfAlive(this, () -> {
                result = shown;
                planText.setText(shownText);
            });
        }, "ExplainPanel::explain").start();
    }

    public void showPlan(CollectionCursor query, ExplainRequest request) {
        explain(query, request);
    }

    /** The plan shown; null before one has arrived or when it failed. */
    public ExplainResult getResult() {
        return result;
    }
}

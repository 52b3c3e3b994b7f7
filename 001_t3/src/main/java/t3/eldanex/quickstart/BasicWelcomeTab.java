/*
 * A minimal welcome tab: a centered message explaining how to connect and how to enable the
 * quickstart page, placed between two spacer labels that share the spare vertical space. create
 * first tries to restore a tab from the saved state stored under its type name, and builds a fresh
 * one only when that yields null. BasicWelcomeTabDescriptor builds tabs through the
 * package-private constructor, which reads the parent from params.
 */
package t3.eldanex.quickstart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * An implementation of AbstractWelcomeTab that provides minimal information to the user
 * about how to connect to a database server.
 * <p>
 * <i>{@value TYPE_NAME}</i>
 */
public final class BasicWelcomeTab extends AbstractWelcomeTab {

    private static final String TYPE_NAME = "WelcomeTabBasic";

    public static BasicWelcomeTab create(Composite parent) {
        State state = StateManager.getInstance().get(TYPE_NAME);
        StateParams params = new StateParams("parent", parent);
        // The parent travels in params under the key parent so that a descriptor can build the
        // tab; a null result means no tab came from saved state.
        BasicWelcomeTab result = ArchiveImportPage.restore(BasicWelcomeTab.class, state, params);
        if (result == null) {
            result = new BasicWelcomeTab(parent);
            // initialize is called here only for a tab built directly on this path.
            result.initialize();
        }
        return result;
    }

    private BasicWelcomeTab(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());

        // Both spacers grab vertical space, so the message label ends up vertically centered.
        Label topSpacer = new Label(this, SWT.NONE);
        topSpacer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());

        Label messageLabel = new Label(this, SWT.CENTER);
        messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
        messageLabel.setText("Click on the \"Connect\" icon to connect to a database server"
                + "\n\n" + buildEnableHint("quickstart", "Preferences > Online > Enable Quickstart page"));

        Label bottomSpacer = new Label(this, SWT.NONE);
        bottomSpacer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
    }

    /**
     * For example, ("quickstart", "Preferences > Online > Enable Quickstart page") gives "To
     * enable quickstart, go to Preferences > Online > Enable Quickstart page".
     */
    private String buildEnableHint(String featureName, String howToEnable) {
        return String.format("To enable %s, go to %s", featureName, howToEnable);
    }

    /**
     * The descriptor argument is ignored; params must hold a Composite under the key parent, or
     * the cast fails.
     */
    BasicWelcomeTab(BasicWelcomeTabDescriptor d, StateParams params) {
        this((Composite) params.get("parent"));
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    public final BasicWelcomeTabDescriptor newDescriptor() {
        return new BasicWelcomeTabDescriptor();
    }

    @Override
    public State getState() {
        // The state has no fields beyond its type and version, so a new empty descriptor is
        // returned on each call.
        return newDescriptor();
    }
}

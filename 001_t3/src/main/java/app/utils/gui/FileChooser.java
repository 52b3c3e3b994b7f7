package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A path text field with a browse button. Every change of the path goes to the handler; the browse
 * button asks the chooser for a path (null when the user cancelled).
 */
public class FileChooser extends Composite {

    private final Text pathText;
    private final Button browseButton;
    private final Consumer<String> handler;
    private final Supplier<String> chooser;
    private boolean directoryMode;

    public FileChooser(Composite parent, Consumer<String> handler, Supplier<String> chooser) {
        super(parent, SWT.NONE);
        this.handler = handler;
        this.chooser = chooser;
        // Two columns: the text takes the spare width and the button keeps its own size.
        GridLayout layout = new GridLayout(2, false);
        // No margins, so the text and button sit flush with the composite's edges.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        pathText = new Text(this, SWT.BORDER | SWT.SINGLE);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // This fires on every change, including setPath, so a path set from code also reaches the
        // handler.
        pathText.addModifyListener(e -> handler.accept(pathText.getText()));
        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.setToolTipText("Choose a file");
        browseButton.addListener(SWT.Selection, e -> browse());
    }

    private void browse() {
        String chosen = chooser.get();
        // A null result means the user cancelled; the current path is then kept and pathChosen is
        // not called.
        if (chosen != null) {
            // The handler has already seen the new path, through the modify listener, by the time
            // pathChosen runs.
            setPath(chosen);
            pathChosen(chosen);
        }
    }

    /** Called after the user picked a path with the browse button. */
    protected void pathChosen(String path) {
    }

    public String getPath() {
        return pathText.getText();
    }

    public String getSelectedPath() {
        return getPath();
    }

    public void setPath(String path) {
        // SWT's Text.setText rejects null, so null is shown as an empty path.
        pathText.setText(path == null ? "" : path);
    }

    /** Whether the browse button picks a folder rather than a file (shown in its tool tip). */
    public void setDirectoryMode(boolean directoryMode) {
        // This changes only the tool tip; the chooser decides what is actually picked.
        this.directoryMode = directoryMode;
        browseButton.setToolTipText(directoryMode ? "Choose a folder" : "Choose a file");
    }


    /** Hands the current path to the handler again. */
    public void refresh() {
        // This passes the text even when it has not changed, which the modify listener never does.
        handler.accept(pathText.getText());
    }

    public boolean focus() {
        return pathText.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pathText.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }
}

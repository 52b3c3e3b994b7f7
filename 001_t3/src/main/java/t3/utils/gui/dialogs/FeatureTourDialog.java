/*
 * Runs a fixed-size tour of five images. Each page's PNG path is chosen for the current platform
 * and switches to low-resolution files when the screen's client area is under 800 pixels tall.
 * pageIndex is the single cursor. goNext and goPrevious, called from the button listeners and
 * TourKeyListener, move it, swap the label's image and update the buttons. On the last page Next
 * becomes Finish, and one more goNext closes the dialog. On close the source, the finished flag,
 * the current path and the index are logged. Disposing the content evicts the images from
 * ImageCache in the background.
 */
package t3.utils.gui.dialogs;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import app.utils.gui.ImageCache;
import t3.utils.progress.LatestRunExecutor;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.telemetry.ConnectionLogger;

public class FeatureTourDialog extends BaseDialog {

    /**
     * A raw list of path strings, which is why reads below cast to String.
     */
    private List imagePaths;

    private int pageIndex = 0;
    private final TourSource source;
    /**
     * Becomes true once the last page has been shown and stays true after going back. close()
     * reports it.
     */
    private boolean finished = false;

    private Label imageLabel;
    private Button previousButton;
    private Button nextButton;

    public FeatureTourDialog(Shell shell, TourSource source) {
        super(shell);
        this.source = source;

        // small screens get the low resolution images
        String highRes = "";
        // Must run on the UI thread: Display.getCurrent() returns null elsewhere and this line
        // would throw.
        if (Display.getCurrent().getClientArea().height < 800) {
            highRes = "@low";
        }

        String platformSpecificFolder = Platform.get().name().toLowerCase();

        imagePaths = Lists.newArrayList(
                "/t3/utils/onboarding/" + platformSpecificFolder + "/Connection_Manager" + highRes + ".png",
                "/t3/utils/onboarding/" + platformSpecificFolder + "/Collection_Views_and_In_place_Editing" + highRes + ".png",
                "/t3/utils/onboarding/" + platformSpecificFolder + "/IntelliShell" + highRes + ".png",
                "/t3/utils/onboarding/" + platformSpecificFolder + "/Visual_Query_Builder" + highRes + ".png",
                "/t3/utils/onboarding/" + platformSpecificFolder + "/SQL_Query" + highRes + ".png"
        );
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Studio 3T Feature Tour");
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        composite.setLayout(LayoutBuilder.createDefault().spacing(0, 0).build());

        // createContents is fully replaced: there is no standard button area, and the inherited
        // dialogArea field is set as the standard flow would set it.
        dialogArea = createDialogArea(composite);

        //first page
        Image image = ImageCache.getImage((String) imagePaths.get(pageIndex));

        imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setLayoutData(LayoutDataBuilder.createDefault().build());
        imageLabel.setImage(image);
        composite.addKeyListener(new TourKeyListener(this));

        createButtonBar(composite);

        composite.addDisposeListener(e -> {
            // Eviction is handed to a LatestRunExecutor instead of running inside the dispose
            // callback. The cast lets the raw list's forEach take the method reference.
            new LatestRunExecutor().submit(() -> imagePaths.forEach((Consumer<String>) ImageCache::evict));
        });

        return composite;
    }

    @Override
    public boolean close() {
        // Logged before super.close, so pageIndex is the page visible when the dialog closed.
        ConnectionLogger.INSTANCE.logOnboardingWindowDetails(source.toString(), finished, (String) imagePaths.get(pageIndex), pageIndex);

        return super.close();
    }

    @Override
    public Control createButtonBar(Composite parent) {
        Composite buttonBar = new Composite(parent, SWT.NONE);
        buttonBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        buttonBar.setLayout(LayoutBuilder.createDefault().numColumns(2).equalWidth(false).margins(4, 4).spacing(4, 4).build());
        buttonBar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        previousButton = new Button(buttonBar, SWT.PUSH);
        // Grabbing spare width with END alignment pushes Previous to the right, next to Next. Both
        // buttons are hinted to 101 pixels wide.
        previousButton.setLayoutData(LayoutDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).hint(101, SWT.DEFAULT).build());
        previousButton.setText("Previous");
        previousButton.addSelectionListener(new PreviousListener(this));
        // Initial state on page 0: Previous is disabled and Next is enabled, since five pages
        // exist.
        previousButton.setEnabled(canGoPrevious());

        nextButton = new Button(buttonBar, SWT.PUSH);
        nextButton.setLayoutData(LayoutDataBuilder.create().hint(101, SWT.DEFAULT).build());
        nextButton.setText("Next");
        nextButton.addSelectionListener(new NextListener(this));
        nextButton.setEnabled(canGoNext());

        return buttonBar;
    }

    final boolean canGoPrevious() {
        return pageIndex > 0;
    }

    final boolean canGoNext() {
        return pageIndex < imagePaths.size() - 1;
    }

    /**
     * Next stays enabled on the last page, so clicking Finish lands here and closes. For example,
     * moving from index 3 to 4 of five pages sets finished, relabels the button Finish and refits
     * the shell for the changed label width.
     */
    final void goNext() {
        if (!canGoNext()) {
            close();
            return;
        }

        ++pageIndex;

        Image image = ImageCache.getImage((String) imagePaths.get(pageIndex));
        imageLabel.setImage(image);

        if (!canGoNext()) {
            finished = true;
            nextButton.setText("Finish");
            fitShellSize();
        }
        previousButton.setEnabled(true);
    }

    /**
     * There is no lower-bound check. Callers must check canGoPrevious first, as the disabled
     * button on page 0 and TourKeyListener do.
     */
    final void goPrevious() {
        --pageIndex;
        Image image = ImageCache.getImage((String) imagePaths.get(pageIndex));
        imageLabel.setImage(image);
        previousButton.setEnabled(canGoPrevious());
        nextButton.setEnabled(true);
        // Because finished is never reset, every step back after reaching the end relabels the
        // button Next and refits the shell.
        if (finished) {
            nextButton.setText("Next");
            fitShellSize();
        }
    }

}

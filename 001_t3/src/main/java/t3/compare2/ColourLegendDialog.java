/*
 * Builds a legend dialog in which each label carries the colour the comparison views use for one
 * kind of result. The three difference labels take their backgrounds from the shared DiffStatus
 * colour fields, so they show whatever those fields hold when the dialog opens. The other labels
 * take their colours from the active theme. On Linux with a dark theme, the text turns white and
 * the match-field colour is darkened.
 */
package t3.compare2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.gui.theming.Theme;

public class ColourLegendDialog extends t3.utils.gui.dialogs.BaseDialog {

    /**
     * Read once when the dialog object is built; it becomes the background of the last three
     * labels only when a custom theme is active.
     */
    private Color headerColour = Theme.getColor("primary-background");

    public ColourLegendDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only one button, with the OK id, is created, so closing is the single action; being the
        // default button it also answers Enter.
        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // All labels stack in the panel's single column, and each grabs the full width.
        ContentPanel panel = new ContentPanel(parent, SWT.NONE);

        Label differingFieldsLabel = new Label(panel, SWT.NONE);
        differingFieldsLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).create());
        differingFieldsLabel.setText("Differing document/field pair");
        differingFieldsLabel.setBackground(app.utils.document.DiffStatus.differingColour);
        // Black text is forced over the coloured backgrounds; the Linux dark-theme branch below
        // replaces it with white.
        differingFieldsLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        Label missingTargetLabel = new Label(panel, SWT.NONE);
        missingTargetLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).create());
        missingTargetLabel.setText("Document/field with no target match");
        missingTargetLabel.setBackground(app.utils.document.DiffStatus.sourceOnlyColour);
        missingTargetLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        Label missingSourceLabel = new Label(panel, SWT.NONE);
        missingSourceLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).create());
        missingSourceLabel.setText("Document/field with no source match");
        missingSourceLabel.setBackground(app.utils.document.DiffStatus.targetOnlyColour);
        missingSourceLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        Label matchingFieldsLabel = new Label(panel, SWT.NONE);
        matchingFieldsLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).create());
        matchingFieldsLabel.setText("Match fields");

        if (t3.utils.gui.theming.ThemeManager.instance.isCustomTheme()) {
            matchingFieldsLabel.setBackground(headerColour);
        }

        // With a custom theme the text uses the theme's links colour, otherwise the system blue;
        // the Linux dark-theme branch later darkens whichever one was set.
        matchingFieldsLabel.setForeground(
                t3.utils.gui.theming.ThemeManager.instance.isCustomTheme() ? Theme.getColor("links")
                        : Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));

        Label excludedFieldsLabel = new Label(panel, SWT.NONE);
        excludedFieldsLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).create());
        excludedFieldsLabel.setText("Fields excluded from the analysis");

        if (t3.utils.gui.theming.ThemeManager.instance.isCustomTheme()) {
            excludedFieldsLabel.setBackground(headerColour);
        }

        // Dark gray text is used under every theme; only the background depends on a custom theme.
        excludedFieldsLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));

        Label differenceLabel = new Label(panel, SWT.NONE);
        differenceLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).create());
        differenceLabel.setText("No difference between source and target");

        // Without a custom theme this label keeps the default label colours.
        if (t3.utils.gui.theming.ThemeManager.instance.isCustomTheme()) {
            differenceLabel.setBackground(headerColour);
            differenceLabel.setForeground(Theme.getColor("text"));
        }

        // These overrides run after all the theme choices above, so on a Linux dark theme they
        // win.
        if (Platform.isLinux() && t3.utils.gui.theming.ThemeManager.instance.isDarkTheme()) {
            differingFieldsLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            missingTargetLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            missingSourceLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
            Color color = matchingFieldsLabel.getForeground();
            // Each channel of the current foreground drops by the decoration offset minus 5,
            // floored at 0; with a decoration offset of 25 the drop is 20, so (0,0,255) becomes
            // (0,0,235).
            int offset = t3.utils.gui.theming.ThemeManager.instance.getDecorationOffset() - 5;
            matchingFieldsLabel.setForeground(
                    app.utils.gui.ColorUtils.createColor(Math.max(0, color.getRed() - offset), Math.max(0, color.getGreen() - offset),
                            Math.max(0, color.getBlue() - offset)));
            differenceLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        }

        // The title is set through the shell that holds the panel, which is the dialog's own
        // window.
        Shell shell = panel.getShell();
        shell.setText("Synchronize Documents");
        // Packing sizes the panel to its labels before it is returned as the dialog area.
        panel.pack();
        return panel;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}

/*
 * Makes the user confirm non-commercial use before OK can be pressed, showing explanatory
 * paragraphs, a contact link and a confirmation checkbox. The OK button starts disabled, and
 * ConfirmCheckListener toggles it along with the checkbox. DialogDisposeListener frees the bold
 * font built from the container's font. Opening the dialog resets the non-commercial reminder in
 * AppProperties and saves it before anything is shown.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.gui.dialogs.BaseDialog;

public class NonCommercialDialog extends BaseDialog {
    /**
     * Bold heading font, package-visible so that DialogDisposeListener can free it; it stays null
     * when the container font has no FontData.
     */
    Font font = null;
    /**
     * Package-visible so that ConfirmCheckListener can read its state.
     */
    Button confirmCheckbox;

    public NonCommercialDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public int open() {
        // The reset is saved before the dialog is shown, so it takes effect whichever button the
        // user later picks.
        AppProperties.getInstance().resetNonCommReminder();
        AppProperties.getInstance().save();
        return super.open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Non-Commercial License");
        // Registered before createDialogArea builds the font; the listener reads the field only at
        // dispose time.
        shell.addDisposeListener(new DialogDisposeListener(this));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // The font must exist before the addParagraph calls below, which apply it to headers only
        // when it is non-null.
        final FontData[] fd = container.getFont().getFontData();
        if (fd.length > 0) {
            font = new Font(org.eclipse.swt.widgets.Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
        }

        // The 550-pixel width hint gives the wrapping labels a width to break at; the height is
        // left to the layout.
        container.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .hint(550, -1)
                .grab(true, true)
                .create());
        container.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(10, 10)
                .spacing(20, 20)
                .create());

        addParagraph(container, true, "Are you working on a genuinely non-commercial project?");

        addParagraph(container, false, "The Non-Commercial edition of DataPilot software may not be used" +
                " for commercial, non-profit, or revenue-generating activities. It can" +
                " only be used for non-commercial tasks (e.g. hobby projects, education," +
                " academic projects, not-paid-for open-source development, etc).");

        addParagraph(container, false, "If you use DataPilot for commercial work, you need a commercial" +
                " license. As a rule of thumb, if you receive money for the work" +
                " for which you use DataPilot, be it directly via a salary or a" +
                " consulting fee, or indirectly via (current or potential or future) revenue from your software," +
                " you are a commercial user.");

        addParagraph(container, true, "What sort of cases are not covered by the Non-Commercial license?");

        // The trailing blank lines add space after the list.
        addParagraph(container, false, " - You’re using DataPilot to work on your company’s project from home on" +
                " your personal machine. \n" +
                " - You’re a student and you occasionally use DataPilot for paid freelance work. \n" +
                " - You’re using DataPilot for a side-project and you’re being paid for it," +
                " in full or in part.\n" +
                " - You’re using DataPilot to work on a project for a not-for-profit organisation. \n" +
                " - You’re using DataPilot for training purposes at a commercial (or not-for-profit) organisation.\n" +
                "\n" +
                "");

        addParagraph(container, false, "In all such cases and variants thereof, the Non-Commercial license" +
                " is NOT sufficient. You will need to purchase an appropriate commercial" +
                " license for all these cases.");

        addParagraph(container, true, "Not sure?");

        Link notSureLink = new Link(container, SWT.WRAP);
        notSureLink.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .create());
        String p = "If you’re unsure whether you qualify for a Non-Commercial " +
                "license please get in touch via <a href=\"mailto:" +
                Feature2.salesEmail + "\">" + Feature2.salesEmail + "</a>" +
                " and explain your situation and we can advise you whether a " +
                "Non-Commercial license is applicable in your case.";
        notSureLink.setText(p);
        // SwtHelper handles clicks on the mailto anchor; this dialog adds no listener of its own.
        SwtHelper.addLinkListener(notSureLink);

        // An empty label used as a spacer row between the link and the checkbox.
        new Label(container, SWT.NONE);

        // WRAP lets the long confirmation text break across lines within the 550-pixel column.
        confirmCheckbox = new Button(container, SWT.CHECK | SWT.WRAP);
        confirmCheckbox.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());
        if (font != null) {
            confirmCheckbox.setFont(font);
        }
        confirmCheckbox.setText("I confirm that I will never use my DataPilot Non-Commercial license" +
                " for any project that has a wholly or partially commercial objective.");
        confirmCheckbox.addSelectionListener(new ConfirmCheckListener(this));

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // JFace builds the button bar after the dialog area, so the OK button exists here; it
        // stays disabled until the checkbox is ticked.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    private void addParagraph(Composite parent, boolean asHeader, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .create());

        label.setText(text);
        // Non-header paragraphs, and headers when no bold font exists, keep the default font.
        if (asHeader && null != font) {
            label.setFont(font);
        }

    }


    /**
     * Public so ConfirmCheckListener can switch the OK button.
     */
    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }
}

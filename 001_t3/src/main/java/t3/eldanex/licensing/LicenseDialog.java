/*
 * Modal dialog that explains the state of the best trial or registered license and offers a single
 * "Manage My License" button under the OK id. createDialogArea first has createLicenseMessage pick
 * a title, body and icon from LicenseManager2. It then uses that title for the shell and lays out
 * the icon beside a wrapping Link whose anchors are handled by SwtHelper. create() centers the
 * shell after JFace has built it and sets the minimum size to that first laid-out size.
 */
package t3.eldanex.licensing;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.utils.Feature2;
import app.utils.gui.ImageCache;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class LicenseDialog extends BaseDialog
{
    public LicenseDialog(Shell shell)
    {
        super(shell, false);
        setBlockOnOpen(true);
        // Application-modal and resizable, with a title bar and close box but no minimize or
        // maximize buttons.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }
    
    @Override
    public void create() 
    {
        super.create();
        centerOnParent();
        // Placed after super.create() so the size is the laid-out one; the user can enlarge the
        // dialog but not shrink it below that.
        getShell().setMinimumSize(getShell().getSize());
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        LicenseMessage message = createLicenseMessage();
        Shell shell = getParentShell();
        // Takes over the parent's window icons; with no parent shell, or no images, the dialog
        // keeps its own.
        if( null != shell )
        {
            Image[] images = shell.getImages();
            if( null != images )
            {
               getShell().setImages(images);
            }
        }
        // Title and body come from the same LicenseMessage, so the window title always matches the
        // text shown.
        getShell().setText(message.title);
        parent = (Composite) super.createDialogArea(parent);
        return createLicenseArea(parent, message);
    }
    
    /**
     * For a DatedLicense the checks run in a fixed order: offline too long, then usage over the
     * limit, then no seat, then expiry. A dated license that passes all four gets "Update
     * required". Any other result, including null since it fails instanceof, gets one of the two
     * trial-ended texts.
     */
    private LicenseMessage createLicenseMessage()
    {
        LicenseManager2 licenseChecker = new LicenseManager2();
        License license = licenseChecker.getBestTrialOrRegistered();
        if (license instanceof DatedLicense)
        {
            if (license.getStatus().isOfflineTooLong())
            {
                return LicenseMessage.warning("Please go online", "It seems that you have been offline for a while. "
                                                                  + "DataPilot needs to occasionally go online to verify that your "
                                                                  + "license is still valid. Please make sure that you have Internet "
                                                                  + "access, then press 'Refresh license info'.");
            }
            if (license.getStatus().isUsageOverLimit())
            {
                // The body ends in an HTML anchor that the Link widget in createLicenseArea
                // renders as clickable text.
                return LicenseMessage.warning("License is being used in too many computers",
                        "This license has recently been used, by the same user, in a number of different computers. " +
                        "In order to prevent abuse, you are temporarily restricted from using your license in additional machines.\n\n" +
                        "If you believe this is an error, " +
                        Feature2.salesSupport.withUtmSource("startup").withUtmMedium("dialog").withUtmCampaign("license-usage-over-limit").formatHtmlLink("please contact our team"));
            }
            // No-seat and the three expiry texts use the tick icon through success; only offline,
            // over-limit and update-required use the exclamation icon.
            if (license.getStatus().hasNoSeat())
            {
                return LicenseMessage.success("You have no seat assigned", "You are listed as a user of a license, but have no seat assigned. " +
                                                                           "It is necessary to take a seat in the license in order to use DataPilot.");
            }
            // Expiry splits three ways: non-commercial first, then renewable, otherwise the
            // license is reported as invalid for this version.
            if (license.getStatus().isExpired())
            {
                if (license.isNonCommercial())
                {
                    return LicenseMessage.success("Your non-commercial license has expired",
                                                  "Thank you for using the non-commercial license of DataPilot. " +
                                                  "To continue enjoying DataPilot, please renew your license.");
                }
                else if (((DatedLicense)license).isRenewable())
                {
                    return LicenseMessage.success("Your license has expired",
                                                  "Thanks for using DataPilot! " +
                                                  "It seems we have reached your license's expiration date. " +
                                                  "To continue enjoying DataPilot, please renew your license.");
                }
                else
                {
                    return LicenseMessage.success("Your registered license cannot be used with this version of DataPilot",
                                                  "Thanks for using DataPilot! " +
                                                  "Your license is not valid for this version of DataPilot.");
                }
            }
            else
            {
                // Reached by a dated license that isn't offline too long, isn't over its limit,
                // has a seat and isn't expired.
                return LicenseMessage.warning("Update required",  "Your license information is not understood by this version of DataPilot. " +
                                              "Please install a more recent version.\n\n" +
                                              Feature2.downloadPage.formatHtmlLink("Download latest version"));
            }
        }
        else
        {
            // If a trial can still be renewed or installed for the first time, the standard 30-day
            // trial is the one that ended; otherwise the 7-day extended trial ended.
            if (licenseChecker.canRenewTrial() || licenseChecker.canInstallInitialTrial())
            {
                return LicenseMessage.success("Your 30-day trial has come to an end",
                                              "Thank you for completing your evaluation of DataPilot. " +
                                              "To continue enjoying all of its benefits and time-saving features, now's the time to purchase a license.");
            }
            else
            {
                return LicenseMessage.success("Your 7-day extended trial has come to an end",
                                              "Thank you for completing your extended evaluation of DataPilot. " +
                                              "To continue enjoying all of its benefits and time-saving features, now's the time to purchase a license.");
            }
        }
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The only button, and the default one, so Enter triggers it; there is no Cancel button.
        Button manageLicenseButton = createButton(parent, IDialogConstants.OK_ID, "Manage My License", true);
        manageLicenseButton.setFocus();
    }
    
    /**
     * Static, so the layout depends only on the passed message and not on dialog state.
     */
    private static Control createLicenseArea(Composite parent, LicenseMessage message)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .margins(5, 5)
            .spacing(15, 0)
            .create()
        );
        panel.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .create()
        );
  
        // Wrappers
        Composite verticalWrapper1 = new Composite(panel, SWT.NONE);
        // Two columns: the illustration on the left and the wrapping message on the right.
        verticalWrapper1.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(2)
            .equalWidth(false)
            .margins(5, 0)
            .create()
        );
        verticalWrapper1.setLayoutData(LayoutDataBuilder.swtDefaults()
            .align(SWT.FILL, SWT.FILL)
            .create()
        );
        
        Label illustrationLabel = new Label(verticalWrapper1, SWT.NONE);
        // message.image is the icon path chosen by LicenseMessage.success or warning.
        illustrationLabel.setImage(ImageCache.getImage(message.image));
        illustrationLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.LEFT, SWT.TOP)
            .grab(false, false)
            .create()
        );
        
        Link licenseLink = new Link(verticalWrapper1, SWT.WRAP);
        // A width hint of 500 with a height of -1 (SWT.DEFAULT) makes the wrapping text compute
        // its height for that width instead of running on one long line.
        licenseLink.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .indent(20, 0)
            .hint(500, -1)
            .grab(true, false)
            .create()
        );
        licenseLink.setText(message.message);
        
        SwtHelper.addLinkListener(licenseLink);
        return panel;
    }
}

/*
 * Shows the dialog for a feature the license does not allow. When LicenseManager2 permits a trial
 * renewal, it offers a Renew Trial button that opens the renewal wizard. showTrialDialog chooses
 * the text and buttons, opens the dialog, and turns the returned button index into a
 * TrialDialogResult. createMessageArea renders the message in an SWT Link, so the HTML upgrade
 * link from FeatureMessages can be clicked.
 */
package app.utils.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.eldanex.license.trial.TrialRenewalWizard;
import t3.utils.AppLicense;
import t3.utils.Edition;
import t3.utils.Feature;
import t3.utils.widgets.SwtHelper;

public class TrialMessageDialog extends MessageDialog {
	
	public TrialMessageDialog(Shell parentShell,
	                          String dialogTitle,
	                          Image dialogTitleImage,
	                          String dialogMessage,
	                          int dialogImageType,
	                          String[] dialogButtonLabels,
	                          int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	public static TrialDialogResult showFeatureDialog(final Shell shell, final Feature featureName) {
		// The feature's display name becomes the dialog title, and the "dialog" source is passed
		// on to the link's tracking values.
		final String title = getFeatureName(featureName);
		return showTrialDialog(shell, title, FeatureMessages.buildMessage(featureName, "dialog"), featureName);
	}

	public static TrialDialogResult showTrialDialog(final Shell shell, final String featureName, final String featureMessage, final Feature feature) {
		// This stays DIALOG_CLOSED unless the user chooses Renew Trial.
		TrialDialogResult dialogResult = TrialDialogResult.DIALOG_CLOSED;
		LicenseManager2 manager = new LicenseManager2();

		if (manager.canRenewTrial()) {
			// A commercial license on an edition other than CORE or PRO gets no hint, so only the
			// two line breaks follow the message.
			String renewTrialMessage = "";
			License currentLicense = AppLicense.getLicenseState();
			if (currentLicense.isNonCommercial()) {
				renewTrialMessage = "You can try our commercial license for 7 days to get instant access to this feature by clicking on \"Renew Trial\".";
			} else {
				Edition edition = currentLicense.getEdition();
					if (Edition.CORE == edition) {
						renewTrialMessage = "You may try our Pro and Enterprise features for 7 days by clicking on \"Renew Trial\".";
					} else if (Edition.PRO == edition) {
						renewTrialMessage = "You may try our Enterprise features for 7 days by clicking on \"Renew Trial\".";
					}
			}

			int clickedOkBtnIndex = new TrialMessageDialog(
					shell,
					featureName,
					null,
					featureMessage + "\n\n" + renewTrialMessage, 
					MessageDialog.INFORMATION, 
					new String[] { "Renew Trial...", "Close"}, 
					0).open();

			// Any result other than button 0, such as Close, leaves DIALOG_CLOSED.
			if (clickedOkBtnIndex == 0) { //index of Renew Trial button
				if (new TrialRenewalWizard(feature).showDialog()) {
					// Reloads the license state after a completed renewal, so later feature checks
					// see the renewed trial.
					AppLicense.refreshLicenseState();
					dialogResult = TrialDialogResult.RENEW_TRIAL_FINISHED;
				} else {
					dialogResult = TrialDialogResult.RENEW_TRIAL_CANCELED;
				}
			}
		} else {
			// When renewal is not possible, an error-style dialog offers only Close, and the
			// result stays DIALOG_CLOSED.
			new TrialMessageDialog(
					shell,
					featureName ,
					null,
					featureMessage, 
					MessageDialog.ERROR, 
					new String[] { "Close"}, 
					0).open();
		}

		return dialogResult;
	}

	private static String getFeatureName(Feature feature) {
		return feature.getFeature();
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		// Each part is optional: no image means no image label, and a null message means no link.
		Image image = getImage();
		if (image != null) {
			imageLabel = new Label(composite, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}
		if (message != null) {
			// A Link replaces the usual label so that anchor tags in the message appear as links.
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			// Sets the link's preferred width to 300 dialog units, converted to pixels for the
			// dialog's font.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(link);
			SwtHelper.addLinkListener(link);
		}
		return composite;
	}
}

package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.License;
import t3.common.lic.account.LicenseManager;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.ExceptionFormatter;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Static methods for general dialogs i.e. ones with info, prompts, warnings, etc.
 *
 */
public class MessageDialogs {
	private MessageDialogs() {
		// Prevent instances of this class
	}

	/**
	 * Similar to {@link MessageDialog#open(int, org.eclipse.swt.widgets.Shell, String, String, int)} except gives
	 * more control over the buttons and default selection.
	 *
	 * @return the index of the clicked button
	 */
	public static int showOptionDialog(Shell shell, String title, String message, int type, String[] buttonLabels, int defaultSelection) {
		// The return code is read before the parent shell is re-activated, so focus returns to the
		// calling window once the modal dialog closes.
		int ret = new OptionDialog(shell, title, null, message, type, buttonLabels, defaultSelection).open();
		SwtHelper.activateShell(shell);
		return ret;
	}
	
	/**
	 * Like showOptionDialog, but messageFn builds the dialog body from a parent Composite instead
	 * of a plain message text; see createLinkBody.
	 */
	public static int showFunctionOptionDialog(Shell shell, String title, Function messageFn, int type, String[] buttonLabels, int defaultSelection) {
		int ret = new OptionDialog(shell, title, null, null, type, buttonLabels, defaultSelection, messageFn).open();
		SwtHelper.activateShell(shell);
		return ret;
	}

	/**
	 * Can remember the answer (but not cancels).
	 */
	public static boolean showOkCancel(Shell shell, String title, String message, String rememberKey) {
		// OK is index 0 and Cancel is index 1. Passing 1 as noRememberValue means a cancel is
		// never stored, so only OK can be remembered.
		return showOptionDialogWithDefault(shell, title, message, MessageDialog.CONFIRM, rememberKey, new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
	}

	/** Can remember this answer, but not Cancel. */
	public static int showOptionDialogWithDefault(Shell shell, String title, String message, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue) {
		return showOptionDialogInternal(shell, title, message, type, rememberKey, buttonLabels, defaultSelection, noRememberValue, null);
	}
	
	public static int showFunctionOptionDialogWithDefault(Shell shell, String title, Function messageFn, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue) {
		return showOptionDialogInternal(shell, title, null, type, rememberKey, buttonLabels, defaultSelection, noRememberValue, messageFn);
	}
	
	/**
	 * The public wrappers pass either message or messageFn, with the other one null.
	 */
	private static int showOptionDialogInternal(Shell shell, String title, String message, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue, Function messageFn) {
		// A previously remembered answer is returned without showing the dialog.
		int flag = AppProperties.getInstance().getInstructionFlags().getValue(rememberKey);
		// Only a value of zero or more counts as a remembered answer. A negative flag means
		// nothing is stored for this key.
		if (flag >= 0) {
			return flag;
		}
		else {
			RememberedOptionDialog dialog = new RememberedOptionDialog(shell, title, null, message, type, buttonLabels, defaultSelection, messageFn);

			int ret = dialog.open();
			// A return of -1 goes straight back without checking the remember option, so it is
			// never stored.
			if (-1 == ret) {
				return ret;
			}
			// The answer is stored only when the user ticked the remember option and it differs
			// from noRememberValue. Later calls with the same rememberKey then skip the dialog.
			if (dialog.isRememberSelected() && ret != noRememberValue) {
				AppProperties.getInstance().getInstructionFlags().set(rememberKey, ret);
			}
			return ret;
		}
	}

	/**
	 * The choice is read from the dialog even when the return code is -1, so the result always
	 * carries both values.
	 */
	public static ChoiceDialogResult showChoiceDialog(Shell shell, String title, String message, int type, String[] buttonLabels, int defaultSelection, String choiceLabel, String[] choices, int defaultChoice) {
		ChoiceDialog dialog = new ChoiceDialog(shell, title, message, type, buttonLabels, defaultSelection, choiceLabel, choices, defaultChoice);
		int ret = dialog.open();
		ChoiceDialogResult result = new ChoiceDialogResult();
		result.choice = dialog.getChoice();
		if (-1 == ret) {
			result.returnCode = ret;
		}
		else {
			result.returnCode = ret;
		}
		return result;
	}

	/**
	 * Shows a configurable error message with OK button set.
	 *
	 * @param severity The type of message.
	 * @param title The header of the dialog, also used as its title.
	 * @return The ID of the clicked button, or -1 if the shell is null or disposed.
	 */
	public static int showSeverityMessage(Shell shell, Severity severity, String title, String message) {
		// No dialog is shown for a missing or disposed shell.
		if (SwtHelper.isWidgetNullOrDisposed(shell))
			return -1;
		return CopyableMessageDialog.showDialog(shell, title, message, CopyableMessageDialog.newBuilder().withSeverity(severity));
	}

	/**
	 * Shows a error message with OK button set.
	 */
	@SuppressWarnings ("unused")
	public static int showError(Shell shell, String title, String message) {
		return showSeverityMessage(shell, Severity.ERROR, title, message);
	}

	/**
	 * Shows an error message together with details of the thrown exception.
	 *
	 * @param message A (often user-friendly) message describing what's happening / action attempted
	 */
	public static int showErrorWithCause(Shell shell, String title, String message, Throwable throwable) {
		return showError(shell, title, ExceptionFormatter.formatWithCause(message, throwable));
	}

	/**
	 * Convenience call if there is no additional message to show other than the cause.
	 */
	public static int showErrorFromException(Shell shell, String title, Throwable ex) {
		// With an empty message, the dialog shows only the formatted cause.
		return showErrorWithCause(shell, title, "", ex);
	}

	/**
	 * Shows a warning dialog.
	 */
	public static int showWarningWithCause(Shell shell, String title, String message, Throwable cause) {
		return showSeverityMessage(shell, Severity.WARNING, title, ExceptionFormatter.formatWithCause(message, cause));
	}

	/**
	 * Convenience method that delegates to #showSeverityMessage
	 */
	public static void showWarning(Shell shell, String title, String message) {
		showSeverityMessage(shell, Severity.WARNING, title, message);
	}

	/**
	 * Shows an information dialog unless the shell is null or disposed.
	 */
	public static void showInformation(Shell shell, String title, String message) {
		if (SwtHelper.isWidgetNullOrDisposed(shell))
			return;
		MessageDialog.openInformation(shell, title, message);
		SwtHelper.activateShell(shell);
	}

	/**
	 * Asks a yes/no question in a dialog.
	 *
	 * @return True if "yes" is clicked.
	 */
	public static boolean showQuestion(Shell shell, String title, String message) {
		boolean val = MessageDialog.openQuestion(shell, title, message);
		SwtHelper.activateShell(shell);
		return val;
	}

	/**
	 * Asks a yes/no/cancel question in a dialog.
	 *
	 * @return True if "yes" is clicked, false if "no" is clicked, otherwise null.
	 */
	public static Boolean showYesNoCancel(Shell shell, String title, String message) {
		// Yes, No and Cancel are indices 0, 1 and 2. Any other return, such as -1, maps to null.
		int val = showOptionDialog(shell, title, message, MessageDialog.QUESTION_WITH_CANCEL,
				new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
		SwtHelper.activateShell(shell);
		if (val == 0)
			return true;
		else if (val == 1)
			return false;
		else return null;
	}

	/**
	 * Shows a confirm/cancel question in a dialog.
	 *
	 * @return True if "ok" is clicked.
	 */
	@SuppressWarnings ("unused")
	public static boolean showConfirm(Shell shell, String title, String message) {
		boolean val = MessageDialog.openConfirm(shell, title, message);
		SwtHelper.activateShell(shell);
		return val;
	}

	public static boolean showConfirmWithLabel(Shell shell, String title, String message, String label) {
		return showCustomChoice(shell, title, message, label, MessageDialog.CONFIRM);
	}

	public static boolean showRetryWithLabel(Shell shell, String title, String message, String label) {
		return showCustomChoice(shell, title, message, label, MessageDialog.WARNING);
	}


	/**
	 * Only the custom label button at index 0 gives true. Cancel or any other return gives false.
	 */
	private static boolean showCustomChoice(Shell shell, String title, String message, String label, int type) {
		return showOptionDialog(shell, title, message, type, new String[]{label, IDialogConstants.CANCEL_LABEL}, 0) == 0;
	}

	/**
	 * Each call of the returned function builds a new wrapping SWT Link, so <a> tags in the
	 * message become clickable through SwtHelper.addLinkListener.
	 */
	public static Function<Composite, Composite> createLinkBody(String message) {
		return parent -> {
			Composite diag = new Composite(parent, SWT.NONE);
			diag.setLayout(LayoutBuilder.fillDefaults().create());

			Link mLabel = new Link(diag, SWT.WRAP);
			mLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
			mLabel.setText(message);
			SwtHelper.addLinkListener(mLabel);
			return diag;
		};
	}

    public static void showRemoteTaskNotice(Shell windowShell, final String source) {
        showRemoteTaskLicenseNotice(windowShell, "tasks", source);
    }

	/**
	 * Nothing is shown while the current license is valid. Otherwise the text depends on whether a
	 * valid default license exists.
	 */
	public static void showRemoteTaskLicenseNotice(Shell windowShell, String taskKind, final String source) {
        LicenseManager licManager = LicenseManager.getInstance();
        if (licManager.getLicense().getStatus().isValid()) {
            return;
        }

        String m;
        License fallback = AppLicense.getDefaultLicense();
        if (fallback == null || !fallback.getStatus().isValid()) {
            m = "Server 3T is not compatible with a trial license.\n\n" +
                    "Learn more about Server 3T " + Feature2.remoteJobsArticle
                    .withUtmSource("server-3t-trial")
                    .withUtmMedium(source)
                    .formatHtmlLink("here") +
                    '.';
        } else {
            m = Feature2.remoteJobsArticle.withUtmSource("server-3t-legacy")
                    .withUtmMedium(source)
                    .formatHtmlLink("Server 3T")
                    + " is a server-side job automation tool that lets you run exports and SQL migrations remotely.\n\n"
                    + "To try Server 3T, " + Feature2.serverSalesEnquiry.withUtmMedium(source).formatHtmlLink("contact us") + " to claim your free 512 MB credit.";
        }
        // There is only one Close button, so the return value is not needed.
        showFunctionOptionDialog(windowShell, "Run " + taskKind + " remotely on Server 3T", MessageDialogs.createLinkBody(m),
				MessageDialog.INFORMATION, new String[]{"Close"}, 0);
    }

    public static void showRemoteTaskPrompt(Shell windowShell, final String source) {
        showRemoteTaskDownloadPrompt(windowShell, "tasks", source);
    }

	public static void showRemoteTaskDownloadPrompt(Shell windowShell, String taskKind, final String source) {
        // Index 1, "Open connection settings", is the default button.
        int ret = showFunctionOptionDialog(windowShell, "Run " + taskKind + " remotely on Server 3T",
				MessageDialogs.createLinkBody(
                Feature2.remoteJobsArticle
						.withUtmSource("server-3t")
						.withUtmMedium(source)
						.formatHtmlLink("Server 3T") + " is a server-side job automation tool that lets you run exports and SQL migrations remotely." +
                        "\n\n" + Feature2.serverDownload.withUtmMedium(source).formatHtmlLink("Download Server 3T") + " and claim your free 512 MB credit in the License Manager." +
                        "\n\nDone with download? Click \"Open connection settings\" to configure your connection."
		), MessageDialog.INFORMATION, new String[]{"Close", "Open connection settings"}, 1);
        // Only the second button opens the tab. Close or any other return does nothing.
        if (ret == 1) {
            AppWindow.current().openServer3TTabAndStart();
        }
    }


	/** Same as {@link #showInformation}. */
	public static void showMessage(Shell shell, String title, String message) {
		showInformation(shell, title, message);
	}

	/** Same as {@link #showInformation}. */
	public static void showInfo(Shell shell, String title, String message) {
		showInformation(shell, title, message);
	}

	/** Same as {@link #showConfirm}. */
	public static boolean confirm(Shell shell, String title, String message) {
		return showConfirm(shell, title, message);
	}

	/** Same as {@link #showConfirmWithLabel}. */
	public static boolean confirm(Shell shell, String title, String message, String label) {
		return showConfirmWithLabel(shell, title, message, label);
	}

	/** Same as {@link #showErrorFromException}. */
	public static int showException(Shell shell, String title, Throwable ex) {
		return showErrorFromException(shell, title, ex);
	}

	/** Same as {@link #showErrorWithCause}. */
	public static int showException(Shell shell, String title, String message, Throwable ex) {
		return showErrorWithCause(shell, title, message, ex);
	}

	/** Same as {@link #showOptionDialog}. */
	public static int open(Shell shell, String title, String message, int type, String[] buttonLabels, int defaultSelection) {
		return showOptionDialog(shell, title, message, type, buttonLabels, defaultSelection);
	}

	/** Same as {@link #showOptionDialogWithDefault}. */
	public static int open(Shell shell, String title, String message, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue) {
		return showOptionDialogWithDefault(shell, title, message, type, rememberKey, buttonLabels, defaultSelection, noRememberValue);
	}

	/** Same as {@link #showOptionDialogWithDefault}. */
	public static int openWithToggle(Shell shell, String title, String message, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue) {
		return showOptionDialogWithDefault(shell, title, message, type, rememberKey, buttonLabels, defaultSelection, noRememberValue);
	}

	/** Same as {@link #showFunctionOptionDialogWithDefault}: messageFn builds the message area. */
	public static int openWithToggle(Shell shell, String title, Function<Composite, ? extends Control> messageFn, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue) {
		return showFunctionOptionDialogWithDefault(shell, title, messageFn, type, rememberKey, buttonLabels, defaultSelection, noRememberValue);
	}

	/** Same as {@link #showOptionDialogWithDefault(Shell, String, String, int, String, String[], int, int)}. */
	public static int confirmWithOptions(Shell shell, String title, String message, int type, String rememberKey, String[] buttonLabels, int defaultSelection, int noRememberValue) {
		return showOptionDialogWithDefault(shell, title, message, type, rememberKey, buttonLabels, defaultSelection, noRememberValue);
	}

	/** Same as {@link #showOptionDialog(Shell, String, String, int, String[], int)}. */
	public static int askChoice(Shell shell, String title, String message, int type, String[] buttonLabels, int defaultSelection) {
		return showOptionDialog(shell, title, message, type, buttonLabels, defaultSelection);
	}

	/** Same as {@link #showOptionDialog(Shell, String, String, int, String[], int)}. */
	public static int openMessageDialog(Shell shell, String title, String message, int type, String[] buttonLabels, int defaultSelection) {
		return showOptionDialog(shell, title, message, type, buttonLabels, defaultSelection);
	}

	/** Same as {@link #showErrorWithCause(Shell, String, String, Throwable)}. */
	public static int showErrorWithDetails(Shell shell, String title, String message, Throwable throwable) {
		return showErrorWithCause(shell, title, message, throwable);
	}

	/** Help on a topic: a link to the knowledge base tagged with the topic. */
	public static void showHelp(Shell shell, String topic) {
		showHelp(shell, topic, topic);
	}

	/** Help on a topic of an area: a link to the knowledge base tagged with both. */
	public static void showHelp(Shell shell, String area, String topic) {
		showLinkDialog(shell, "Help", "Read about " + area + " in our ",
				Feature2.sqlMigrationInstructions.withoutParameters().withUtmSource(topic).withUtmContent(area), "knowledge base");
	}

	/** Same as {@link #showHelp(Shell, String, String)}, for holders of the add-on license. */
	public static void showHelpLicensed(Shell shell, String area, String topic) {
		showHelp(shell, area, topic);
	}

	/** Same as {@link #showHelp(Shell, String, String)}, for holders of the add-on license. */
	public static void showLicensedHelp(Shell shell, String area, String topic) {
		showHelp(shell, area, topic);
	}

	/** Same as {@link #showHelp(Shell, String, String)}, for holders of the add-on license. */
	public static void showAddOnHelp(Shell shell, String area, String topic) {
		showHelp(shell, area, topic);
	}

	/** The upgrade prompt for a topic, shown instead of its help to users without the add-on license. */
	public static void showUpgradeHelp(Shell shell, String topic) {
		showHelpUnlicensed(shell, topic, topic);
	}

	/** The upgrade prompt for a topic of an area: a link to the buy page tagged with both. */
	public static void showHelpUnlicensed(Shell shell, String area, String topic) {
		showLinkDialog(shell, "License required", "The " + area + " features need an add-on license. ",
				Feature2.buyPage.withUtmSource(topic).withUtmContent(area), "Get a license");
	}

	/** Same as {@link #showHelpUnlicensed(Shell, String, String)}. */
	public static void showUnlicensedHelp(Shell shell, String area, String topic) {
		showHelpUnlicensed(shell, area, topic);
	}

	/** The upgrade prompt for a feature opened from source that needs the add-on license. */
	public static void showLicenseRequired(Shell shell, String source) {
		showLinkDialog(shell, "License required", "This feature needs an add-on license. ",
				Feature2.buyPage.withUtmSource(source), "Get a license");
	}

	/** One Close button under the text and the link, which gets the dialog medium and in-app campaign tags. */
	private static void showLinkDialog(Shell shell, String title, String text, Feature2 link, String linkText) {
		showFunctionOptionDialog(shell, title, createLinkBody(text + link.withUtmMedium("dialog").withUtmCampaign("inapp").formatHtmlLink(linkText) + "."),
				MessageDialog.INFORMATION, new String[]{"Close"}, 0);
	}
}

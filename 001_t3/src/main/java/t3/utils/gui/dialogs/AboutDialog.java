/*
 * Builds a fixed-size, non-resizable JFace dialog with two tabs: an About tab and a License
 * Agreement tab. The About tab shows a platform-specific logo, the license name with the given
 * version, and a home-page link. The License Agreement tab's content is created by the EULA
 * reader. JFace calls configureShell, createDialogArea and createButtonsForButtonBar while it
 * builds the window, and the only button is OK.
 */
package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.Platform;
import app.utils.gui.ImageCache;
import app.utils.gui.EulaReader;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;

/**
 * Provides "About" information for the application.
 */
public class AboutDialog extends Dialog {
  private final String appVersion;
  private final Image logoImage;
  /**
   * The title is built once from the license name and is used both in the shell text and in the
   * label under the logo.
   */
  private final String dialogTitle = AppLicense.getName() + " for MongoDB";

  protected Shell shell;

  public AboutDialog(Shell parent, String version) {
    super(parent);

    this.appVersion = version;
    // The logo is looked up once at construction through ImageCache and reused by the About panel.
    // On a Mac the path is ".../mac/256.png"; elsewhere it is ".../windows/256.png".
    final String kICON_PATH = "/t3/eldanex/icons/";
    logoImage = ImageCache.getImage(kICON_PATH + (Platform.isMac() ? "mac" : "windows") + "/256.png");
  }

  @Override
  protected void configureShell(Shell theShell) {
    super.configureShell(theShell);
    theShell.setText("About " + dialogTitle);
  }

  @Override
  protected Control createDialogArea(Composite theParent) {
    final Composite container = (Composite) super.createDialogArea(theParent);
    container.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).build());

    final TabContainer tabContainer = new TabContainer(container, false);
    // The tab container fills and grabs all the space in the dialog area, so the tabs take
    // whatever size getInitialSize gives.
    tabContainer.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
    // The tabs are added in this order, so About comes first and License Agreement second.
    tabContainer.addItem("About", createAboutPanel(tabContainer));
    tabContainer.addItem("License Agreement", createLicensePanel(tabContainer));

    return container;
  }

  @Override
  protected boolean isResizable() {
    // Returns false, so the user cannot resize the window and the size always comes from
    // getInitialSize.
    return false;
  }

  private Composite createAboutPanel(Composite parent) {
    final Composite aboutPanel = new Composite(parent, SWT.NONE);
    aboutPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).build());

    final Label imageLabel = new Label(aboutPanel, SWT.NONE);
    imageLabel.setImage(logoImage);
    imageLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).build());

    final Label child = new Label(aboutPanel, SWT.CENTER | SWT.WRAP);
    child.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.BOTTOM).build());
    // An SWT Label treats a single "&" as a mnemonic marker, so each one is doubled to show it
    // literally. The version follows after a space.
    child.setText(Strings.nullToEmpty(dialogTitle).replaceAll("&", "&&") + " " + appVersion);

    final Link resultLabel = new Link(aboutPanel, SWT.NONE);
    // The anchor makes the home-page text clickable. Selection events go to AboutLinkListener,
    // which is given this dialog.
    resultLabel.setText("\u00A9 2020 Quillmark Ltd <a href=\"#internal-link\">" + Feature2.homePage + "</a>");
    resultLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
    resultLabel.addSelectionListener(new AboutLinkListener(this));

    return aboutPanel;
  }

  private Composite createLicensePanel(Composite parent) {
    final Composite licensePanel = new Composite(parent, SWT.NONE);
    licensePanel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    // The panel has two columns, unequal in width. EulaReader then creates the agreement text
    // inside it.
    licensePanel.setLayout(LayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).build());
    EulaReader.getInstance().createEulaText(licensePanel);
    return licensePanel;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The single OK button is the default button, so pressing Return closes the dialog.
    createButton(parent, IDialogConstants.OK_ID, "OK", true);
  }

  /**
   * The width is 600 and the height is 450 on a Mac or 475 elsewhere. Each value is passed through
   * SwtHelper.scaleX or scaleY before use.
   */
  protected Point getInitialSize() {
    final int kDEFAULT_HEIGHT = 475;
    final int kMACOS_HEIGHT = 450;

    return new Point(SwtHelper.scaleX(600), SwtHelper.scaleY(Platform.isMac() ? kMACOS_HEIGHT : kDEFAULT_HEIGHT));
  }
}

/*
 * Builds a form of labelled text boxes bound to a UserDetails object held by the page, with linked
 * intro and footer text above and below. Every edit in a box writes into the matching field and
 * tells the page host. readFrom swaps in the holder's details and fires the change notifier, whose
 * observers reload every box. writeTo passes the page's UserDetails object to the holder. The
 * static factories differ only in their texts and in whether a Company field is shown.
 */
package t3.eldanex.licensing;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.common.license.UserDetails;
import t3.eldanex.actions.wizard.ChangeNotifier;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.Feature2;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * Captures license data from the user.
 */
public final class LicenseInfoPage implements WizardPage2 {
  private final PageHost pageHost;
  /**
   * Observers are added by addLicenseField, one per text box; readFrom fires it so the boxes show
   * newly loaded details.
   */
  private final ChangeNotifier changeNotifier = new ChangeNotifier();

  private final String title;
  private final String introText;
  private final String footerText;
  private final boolean includeCompany;

  /**
   * Starts as an empty UserDetails, so the field lambdas never meet a null object before readFrom
   * runs.
   */
  private UserDetails license = new UserDetails();

  private LicenseInfoPage(Composite parent, PageHost pageHost, boolean includeCompany, String title, String introText, String footerText) {
    this.pageHost = pageHost;
    this.includeCompany = includeCompany;
    this.title = title;

    this.introText = introText;
    this.footerText = footerText;
    createControl(parent);
  }

  public static WizardPage2 createNonCommercialLicensePage(Composite parent, PageHost pageHost) {
    final String title = "My project is for non-commercial use";
    final String intro = "You’re just a few fields away from claiming your Studio 3T non-commercial license:\n";
    final String footer = "\nCheck your email to confirm your registration and you’re all set. We’ll get in touch once in a while about "
        + "new releases and updates, but you can unsubscribe any time.\n\nBy providing this data you agree to the Acme Corporation "
        + "<a href=\"" + Feature2.privacyPolicy + "\">Privacy Policy</a>.";
    // The non-commercial page passes includeCompany as false, so it shows no Company row.
    return new LicenseInfoPage(parent, pageHost, false, title, intro, footer);
  }

  public static WizardPage2 createNonCommercialLicensePageAlt(Composite parent, PageHost pageHost) {
    final String title = "My project is for non-commercial use";
    final String intro = "You’re just a few fields away from claiming your Studio 3T non-commercial license:\n";
    final String footer = "\nCheck your email to confirm your registration and you’re all set. We’ll get in touch once in a while about "
                          + "new releases and updates, but you can unsubscribe any time.\n\nBy providing this data you agree to the Acme Corporation "
                          + "<a href=\"" + Feature2.privacyPolicy + "\">Privacy Policy</a>.";
    return new LicenseInfoPage(parent, pageHost, false, title, intro, footer);
  }

  public static WizardPage2 createTrialExtensionPage(Composite parent, PageHost pageHost) {
    final String title = "I would like to extend my trial.";
    final String intro = "Thank you for choosing Studio 3T! We are very happy to extend your trial license by another 7 days.\n\n"
        + "In order to receive the trial license extension and the confirmation, please share your contact details address with us:\n";
    final String footer = "\nWe will send the confirmation to the email address you provide. We will also use it to get in touch with "
        + "you in the future and to inform you about new releases and updates from Studio 3T. You’ll be able to unsubscribe from those "
        + "notifications.\n\nBy providing this data you agree to the Acme Corporation "
        + "<a href=\"" + Feature2.privacyPolicy + "\">Privacy Policy</a>.";
    // Passing true adds a Company row between the name rows and the e-mail row.
    return new LicenseInfoPage(parent, pageHost, true, title, intro, footer);
  }

  @Override
  public String getTitle() {
    return title;
  }

  public void readFrom(LicenseHolder data) {
    // A holder with no saved license gets a fresh empty UserDetails, so the boxes reload from
    // empty fields rather than keeping old text.
    license = Optional.ofNullable(data.getLicense()).orElse(new UserDetails());
    changeNotifier.notifyChanged();
  }

  public void writeTo(LicenseHolder data) {
    data.setLicense(license);
  }

  private void createControl(Composite parent) {
    // Create layout
    Composite container = new Composite(parent, SWT.NONE);
    // Two columns hold a label and its text box, one field per row; the header and footer span
    // both.
    container.setLayout(LayoutBuilder.createMargined()
        .columns(2).equalWidth(false).margins(5, 15).spacing(15, 15).build());
    container.setLayoutData(
        LayoutDataBuilder.createSized().alignment(SWT.FILL, SWT.FILL).hint(650,-1).grab(true,true).build());

    Link header = new Link(container, SWT.WRAP);
    header.setLayoutData(
        LayoutDataBuilder.createSized().span(2, 1).alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    SwtHelper.addLinkListener(header);

    header.setText(introText);

    // User's name
    addLicenseField(container, "First Name:", () -> license.firstName, (Consumer<String>) f -> license.firstName = f);
    addLicenseField(container, "Last Name:", () -> license.lastName, (Consumer<String>) f -> license.lastName = f);
    if (includeCompany) {
      addLicenseField(container, "Company:", () -> license.company, (Consumer<String>) f -> license.company = f);
    }

    // User's e-mail
    addLicenseField(container, "E-Mail:", () -> license.email, (Consumer<String>) f -> license.email = f);

    // User's phone number
    addLicenseField(container, "Phone:", () -> license.phone, (Consumer<String>) f -> license.phone = f);

    Link footer = new Link(container, SWT.WRAP);
    footer.setLayoutData(
        LayoutDataBuilder.createSized().span(2, 1).alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    SwtHelper.addLinkListener(footer);
    footer.setText(footerText);
  }

  /**
   * Adds one row with a label and a text box, and binds the box in both directions. The supplier
   * fills the box now and again on every change notification. The consumer receives each edit,
   * with a null text stored as an empty string.
   */
  private void addLicenseField(Composite parent, final String labelText,
                               Supplier dataAccess, Consumer dataConsumer) {
    final Link label = new Link(parent, SWT.WRAP);
    label.setLayoutData(LayoutDataBuilder.createSized().alignment(SWT.LEFT, SWT.CENTER).grab(false, false)
        .build());
    label.setText(labelText);

    final Text textBox = (Text) WidgetFactory.TEXT.create(parent);
    textBox.setLayoutData(LayoutDataBuilder.createSized().alignment(SWT.FILL, SWT.CENTER)
        .offset(40, 0).grab(true, false).build());
    textBox.setText(TextUtils.nullToEmpty((String) dataAccess.get()));
    textBox.addModifyListener(e -> {
      // Each keystroke updates the license at once, so writeTo never has to read the widgets.
      dataConsumer.accept(TextUtils.nullToEmpty(textBox.getText()));
      pageHost.pageChanged();
    });
    // Reloading writes each box. That fires its modify listener, which writes the same value back
    // and calls pageChanged again.
    changeNotifier.addObserver((obs, arg) -> textBox.setText(TextUtils.nullToEmpty((String) dataAccess.get())));
  }

  @Override
  public void storeSettings(Serializable data) {
    writeTo((LicenseHolder)data);
  }

  @Override
  public void loadSettings(Serializable data) {
    readFrom((LicenseHolder)data);
  }
}

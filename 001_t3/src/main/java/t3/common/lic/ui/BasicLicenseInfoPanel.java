/*
 * Builds a read-only, three-column form that shows a person's first name, last name and email plus
 * a reduced set of license details. The constructor lays out a header and nine rows, each an empty
 * filler cell, a caption and a non-editable text field. setUserDetails fills the three person
 * fields, and showLicense clears the license fields before filling the status and edition fields.
 * Every change to the status text repacks the whole shell, so the window size follows that text.
 */
package t3.common.lic.ui;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.license.License;
import t3.utils.Edition;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Each Text field is assigned once in the constructor; only its content changes later.
 */
class BasicLicenseInfoPanel extends Composite {
    private final Text customerName;
    private final Text companyName;
    private final Text expirationDate;
    private final Text licensedUsers;
    private final Text licensedEditions;
    private final Text licenseStatus;
    private final Text firstName;
    private final Text lastName;
    private final Text email;

    public BasicLicenseInfoPanel(Composite owner) {
        super(owner, SWT.NONE);

        // Three columns of unequal width keep the filler and caption columns narrow, while the
        // value column grabs the spare width.
        setLayout(LayoutBuilder.builder().numColumns(3).equalWidth(false).spacing(10,10).build());
        setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label label = new Label(this, SWT.NONE);
        // Spanning all three columns puts the header on its own row, so the first filler label
        // below starts the next row in column one.
        label.setLayoutData(LayoutDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).span(3,1).grab(false, false).build());
        label.setText("This software is licensed for:");

        // each row: empty filler cell, caption, read-only value
        new Label(this,SWT.NONE);
        new Label(this,SWT.NONE).setText("First Name:");
        firstName = (Text) WidgetFactory.TextFactory.create(this);
        firstName.setEditable(false);
        firstName.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this,SWT.NONE);
        new Label(this,SWT.NONE).setText("Last Name:");
        lastName = (Text) WidgetFactory.TextFactory.create(this);
        lastName.setEditable(false);
        lastName.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this,SWT.NONE);
        new Label(this,SWT.NONE).setText("Email:");
        email = (Text) WidgetFactory.TextFactory.create(this);
        email.setEditable(false);
        email.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this,SWT.NONE);
        new Label(this,SWT.NONE).setText("Customer name:");
        customerName = (Text) WidgetFactory.TextFactory.create(this);
        customerName.setEditable(false);
        customerName.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE).setText("Company name:");
        companyName = (Text) WidgetFactory.TextFactory.create(this);
        companyName.setEditable(false);
        companyName.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE).setText("Expiration date:");
        expirationDate = (Text) WidgetFactory.TextFactory.create(this);
        expirationDate.setEditable(false);
        expirationDate.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE).setText("Licensed users:");
        licensedUsers = (Text) WidgetFactory.TextFactory.create(this);
        licensedUsers.setEditable(false);
        licensedUsers.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this, SWT.NONE);
        new Label(this,SWT.NONE).setText("Licensed editions:");
        licensedEditions = (Text) WidgetFactory.TextFactory.create(this);
        licensedEditions.setEditable(false);
        licensedEditions.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this, SWT.NONE);
        new Label(this,SWT.NONE).setText("License status:");
        // Unlike the factory-made fields, the status field is created directly with MULTI and
        // WRAP, so a long status title breaks over several lines instead of being cut off.
        licenseStatus = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        licenseStatus.setEditable(false);
        licenseStatus.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        // This extra filler starts a fresh row after the status row, and with nothing added after
        // it, it sits alone in the first column.
        new Label(this, SWT.NONE);
        // the status text may wrap over several lines, so resize the shell to fit
        licenseStatus.addModifyListener(modifyEvent -> getShell().pack(true));

    }

    /**
     * Each null argument becomes an empty string, because SWT Text.setText rejects null.
     */
    public void setUserDetails(String firstName, String lastName, String email){
        this.firstName.setText(ObjectUtils.defaultIfNull(firstName, ""));
        this.lastName.setText(ObjectUtils.defaultIfNull(lastName, ""));
        this.email.setText(ObjectUtils.defaultIfNull(email, ""));
    }

    /**
     * The license must not be null, since isNone is called on it unconditionally. The five license
     * fields are emptied first, so nothing from an earlier call remains, and a license with no
     * details then gets only the fixed status message.
     */
    public void showLicense(License license) {
        customerName.setText("");
        companyName.setText("");
        licensedUsers.setText("");
        expirationDate.setText("");
        licensedEditions.setText("");
        if(license.isNone()){
            licenseStatus.setText( "No license details");
            return;
        }
        // Each setText on the status field fires its modify listener and so repacks the shell.
        licenseStatus.setText(license.getStatus().getTitle());
        licenseStatus.setText(license.getStatus().getTitle());

        // Only the status and the core edition name are filled here. The customer, company, users
        // and expiration fields stay empty for any license.
        licensedEditions.setText(Edition.CORE.getFullAppName());
    }
}

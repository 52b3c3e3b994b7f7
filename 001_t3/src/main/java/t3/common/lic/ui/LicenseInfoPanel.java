/*
 * Builds a read-only, three-column license view with the person's details and, when deletion is
 * enabled, a delete button. The constructor lays out a header and nine caption/value rows.
 * setUserDetails fills the name and email fields, and showLicense clears the license fields and
 * then fills them from a LicenseData, formatting the user count, the expiration date and the
 * comma-joined edition names. A click on the delete button goes through DeleteButtonListener,
 * which runs the Runnable that setDeleteAction last stored. Every change to the status text
 * repacks the shell.
 */
package t3.common.lic.ui;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.lic.standalone.LicenseData;
import t3.utils.Edition;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

class LicenseInfoPanel extends Composite {
    private final Text customerName;
    private final Text companyName;
    private final Text expirationDate;
    private final Text licensedUsers;
    private final Text licensedEditions;
    private final Text licenseStatus;
    private final Text firstName;
    private final Text lastName;
    private final Text email;

    /**
     * Package-private so DeleteButtonListener can read it when clicked. It is null until
     * setDeleteAction is called, and a click while it is null does nothing.
     */
    Runnable deleteAction;

    public LicenseInfoPanel(Composite owner) {
        super(owner, SWT.NONE);

        setLayout(LayoutBuilder.builder().numColumns(3).equalWidth(false).spacing(10,10).build());
        setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label label = new Label(this, SWT.NONE);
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
        // Created directly with MULTI and WRAP, unlike the factory-made fields, so a long status
        // title breaks over several lines.
        licenseStatus = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        licenseStatus.setEditable(false);
        licenseStatus.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1,1).grab(true, false).build());

        new Label(this, SWT.NONE);
        // the status text may wrap over several lines, so resize the shell to fit
        licenseStatus.addModifyListener(modifyEvent -> getShell().pack(true));
        // The filler label just above takes column one of a new row, and the delete panel spans
        // the other two columns to complete that row. canDeleteLicense returns false, so this
        // block is skipped and no delete button is created.
        if (canDeleteLicense()) {
            Composite deletePanel = new Composite(this,SWT.NONE);
            deletePanel.setLayout(LayoutBuilder.builder().numColumns(2).equalWidth(false).margins(15,15).spacing(0,10).build());
            deletePanel.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, true).build());

            Button deleteBtn = new Button(deletePanel, SWT.NONE);
            deleteBtn.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
            deleteBtn.setText("Delete this license");
            deleteBtn.addSelectionListener(new DeleteButtonListener(this));

            Label deleteTip = new Label(deletePanel, SWT.WRAP);
            // A width hint of 400 together with SWT.WRAP makes the tip wrap at that width instead
            // of widening the panel; -1 leaves the height to be computed.
            deleteTip.setLayoutData(LayoutDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).hint(400, -1).span(1, 1).grab(true, false).build());
            deleteTip.setText("Use this option to delete the installed license key.");
        }
    }

    // deleting the installed license key is currently disabled
    private boolean canDeleteLicense() {
        return false;
    }

    /**
     * Works at any time after construction, because the listener reads the field only on a click.
     * Passing null turns clicks into no-ops.
     */
    public void setDeleteAction(Runnable action) {
        deleteAction = action;
    }

    /**
     * Null values are shown as empty strings, because SWT Text.setText does not accept null.
     */
    public void setUserDetails(String firstName, String lastName, String email){
        this.firstName.setText(ObjectUtils.defaultIfNull(firstName, ""));
        this.lastName.setText(ObjectUtils.defaultIfNull(lastName, ""));
        this.email.setText(ObjectUtils.defaultIfNull(email, ""));
    }

    /**
     * Expects a non-null license, since isNone is called first. Clearing the five fields up front
     * means a license with no details shows only the fixed status message, with nothing left over
     * from an earlier call.
     */
    public void showLicense(LicenseData license) {
        customerName.setText("");
        companyName.setText("");
        licensedUsers.setText("");
        expirationDate.setText("");
        licensedEditions.setText("");
        if(license.isNone()){
            licenseStatus.setText( "No license details");
            return;
        }

        licenseStatus.setText(license.getStatus().getTitle());
        customerName.setText(license.getCustomerName());
        companyName.setText(license.getCompanyName());
        // A volume license shows a fixed label instead of a count, so getLicensedUsers is read
        // only for non-volume licenses.
        if(license.isVolumeLicense()){
            licensedUsers.setText("Volume License");
        } else{
            // Concatenating with an empty string turns the count into text; for example, 25
            // becomes "25".
            licensedUsers.setText("" + license.getLicensedUsers());
        }

        // FULL style with the English locale spells out the weekday, month name, day and year in
        // English, whatever the system locale is.
        DateTimeFormatter formatter =
                DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
                        .withLocale(Locale.ENGLISH);

        // Only the prefix differs: an expiring license reads as valid until the date, and any
        // other license as valid for updates until that date.
        if(license.isExpiring()){
            expirationDate.setText("Valid until " + formatter.format(license.getExpirationDate()));
        } else {
            expirationDate.setText("Valid for all updates until " + formatter.format(license.getExpirationDate()));
        }

        // The separator is added only once the builder already holds text, so editions A and B
        // give "A, B" with no leading comma, and an empty edition list leaves the field blank.
        StringBuilder b = new StringBuilder();
        for (Edition e : license.getEditions()) {
            if(b.length() > 0){
                b.append(", ");
            }
            b.append(e.getFullAppName());
        }
        licensedEditions.setText(b.toString());
    }
}

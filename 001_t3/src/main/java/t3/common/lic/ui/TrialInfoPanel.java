/*
 * Shows a fixed description of the trial together with its expiry date, formatted in the same full
 * English style that LicenseStatusPanel uses.
 */
package t3.common.lic.ui;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.common.lic.trial2.TrialLicense;

class TrialInfoPanel extends Composite {

    public TrialInfoPanel(Composite parent, TrialLicense trialLicense) {
        super(parent, SWT.NONE);
        // The 10-pixel margins set this panel's text in from its parent's edges.
        setLayout(LayoutBuilder.fillDefaults().equalWidth(false).margins(10, 10).create());
        setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        Label label = new Label(this, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
        // The formatter is built on each construction, and the explicit English locale keeps the
        // date text independent of the machine's locale.
        label.setText("Free evaluation of all Core, Pro and Enterprise features.\n\nThis trial is valid until " +
                DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH).format(trialLicense.getExpiryDate()));
    }

}

/*
 * Builds a preference page for the "Legacy UUID (0x03)" encoding: a label, a combo listing every
 * UuidRepresentation with the stored value preselected, a help tool bar and a link opened through
 * BlogLinkListener. Each combo item's enum value is stored as widget data under its index written
 * as a string. performOk looks that data up by the selected index and writes the value to
 * AppProperties, so the item order and the data keys must stay in step.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.UuidRepresentation;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

class UuidEncodingPage implements PreferencePage {

    /**
     * Holds the items in UuidRepresentation.values() order, with each value attached as data under
     * its index string.
     */
    private Combo encodingCombo;

    @Override
    public Composite createControl(Composite parent) {
        final Composite parentComposite = new Composite(parent, SWT.NONE);
        parentComposite.setLayout(
                LayoutBuilder.fillDefaults()
                        .numColumns(3)
                        .equalWidth(false)
                        .spacing(10, 10)
                        .margins(10,10)
                        .create());

        final Label encodingLabel = new Label(parentComposite, SWT.NONE);
        encodingLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .create());
        encodingLabel.setText("Legacy UUID (0x03) Encoding:");

        encodingCombo = (Combo) WidgetFactory.ComboFactory.create(parentComposite);
        encodingCombo.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(true, false)
                .create());
        // The index is read before add, so it equals the new item's position: with two items
        // already present, the third value is added at 2 and stored under key "2".
        for (UuidRepresentation e : UuidRepresentation.values()) {
            final int index = encodingCombo.getItemCount();
            encodingCombo.add(e.toString());
            encodingCombo.setData("" + index, e);
            // If no value equals the stored encoding, the combo is left without a selection.
            if (AppProperties.getInstance().getUuidEncoding().equals(e)) {
                encodingCombo.select(index);
            }
        }

        // The help text describes each encoding option shown in the combo, and the tool bar below
        // displays it.
        final String longText =
                "Legacy .NET / C# Encoding:\n" +
                        "The default encoding used by the .NET/C# driver." +
                        " Orbit Desk will read, store and display the UUID the same way a .NET application would do.\n\n" +
                        "Legacy Java Encoding:\n" +
                        "The default encoding used by the Java driver." +
                        " Orbit Desk will read, store and display the UUID the same way a Java application would do.\n\n" +
                        "Legacy Python Encoding:\n" +
                        "The default encoding used by the Python driver." +
                        " Orbit Desk will read, store and display the UUID the same way a Python application would do.\n\n" +
                        "No Encoding / Raw Data:\n" +
                        "No conversion is being performed, the data is read, stored and displayed in the existing byte order.";
        SwtHelper.createToolBarWithWidth(
                parentComposite,
                longText,
                400
        );

        final String linkText = Feature2.uuidBestPractices.getUrl();
        final Link linkWidget = new Link(parentComposite, SWT.WRAP);
        linkWidget.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.END)
                .span(3, 1)
                .grab(true, true)
                .create());
        // The anchor's href is the feature URL, which BlogLinkListener receives as the event text
        // and launches.
        linkWidget.setText(
                "<a href=\"" + linkText + "\">Best Practices for UUID Data in Your MongoDB Database (blog.orbitdesk.example)</a>"
        );
        linkWidget.addSelectionListener(new BlogLinkListener(this));

        return parentComposite;
    }

    @Override
    public ApplyResult performOk() {
        // The key is built the same way as in createControl, so the selected index finds the enum
        // value stored for that item.
        final Object uuidEncoding = encodingCombo.getData("" + encodingCombo.getSelectionIndex());
        if (null != uuidEncoding) {
            AppProperties.getInstance().setUuidEncoding((UuidRepresentation) uuidEncoding);
        } else {
            Logger.error("Unexpected data, no EncodingLUUID cached for {0}", encodingCombo.getItem(encodingCombo.getSelectionIndex()));
        }
        // Always returns null, so this page never blocks the dialog with a validation error.
        return null;
    }
}

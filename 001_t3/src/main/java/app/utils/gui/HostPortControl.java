/*
 * Edits a DBServerDescription as a host field, a " Port: " label and a port field in one
 * three-column row. activate fills the fields from the stored value. save parses and checks them
 * before writing a new DBServerDescription, and throws a RuntimeException with a message when the
 * input is rejected.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.Setting;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Host text field and port text field for a DBServerDescription setting.
 */
public class HostPortControl extends SettingControl
{
    private Text hostText;
    private Text portText;

    public HostPortControl(Composite parent, Setting setting, Supplier valueSupplier)
    {
        super(parent, setting, valueSupplier);
    }

    @Override
    protected void createControl(Composite parent)
    {
        Composite hostPortAreaGroup = new Composite(parent, SWT.NONE);
        hostPortAreaGroup.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
        hostPortAreaGroup.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        hostText = (Text)WidgetFactory.TEXT.create(hostPortAreaGroup);
        hostText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        Label portLabel = new Label(hostPortAreaGroup, SWT.NONE);
        portLabel.setText(" Port: ");
        portLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());

        portText = (Text)WidgetFactory.TEXT.create(hostPortAreaGroup);
        portText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(50, SWT.DEFAULT).create());
        // Five characters fit the largest port, 65535.
        portText.setTextLimit(5);
    }

    @Override
    public void activate()
    {
        DBServerDescription v = (DBServerDescription)get();

        // When no value is stored, the fields keep whatever text they already hold.
        if (v != null)
        {
            hostText.setText(v.getHost());
            int x = v.getPort();
            // A port of 0 is shown as an empty field, which matches what save writes when both
            // fields are blank.
            portText.setText(x != 0 ? Integer.toString(x) : "");
        }
    }

    @Override
    public void save()
    {
        String host = hostText.getText().trim();
        String portString = portText.getText().trim();

        // Both fields blank means no server and is stored as host "" with port 0.
        if (host.isEmpty() && portString.isEmpty())
        {
            setValue(new DBServerDescription("", 0));
        }
        else
        {
            // A host without a port is rejected, but an empty host with a port is accepted.
            if (portString.isEmpty())
                throw new RuntimeException("Port number is not specified");

            int port;
            try
            {
                port = Integer.parseInt(portString);
            }
            catch (NumberFormatException e)
            {
                throw new RuntimeException("Invalid port number: " + portString, e);
            }

            // "70000" parses but fails this range check, while "abc" fails in parseInt and is
            // rethrown with the original exception as its cause; port 0 passes.
            if (port < 0 || port > 65535)
                throw new RuntimeException("Invalid port number: " + portString);

            setValue(new DBServerDescription(host, port));
        }
    }

    public Text getHostText()
    {
        return hostText;
    }

    public Text getPortText()
    {
        return portText;
    }
}

package t3.veltavio.connection;

import org.eclipse.swt.widgets.Text;

/**
 * Fills in a format's default port until the user edits the port field.
 */
public class DefaultPortUpdater
  {
  private boolean portEdited = false;
  private final Text portText;

  public DefaultPortUpdater(Text text)
    {
    portText = text;
    // Any change, including programmatic setText, marks the port as edited.
    text.addModifyListener(e -> portEdited = true);
    }

  public void setDefaultPort(String portString)
    {
    // only replace the port while the user has not edited it; setText itself fires the modify listener
    if (!portEdited)
      {
      portText.setText(portString);
      portEdited = false;
      }
    }
  }

/*
 * Adds a clickable link below a standard JFace message dialog: the constructor passes everything
 * else to MessageDialog and keeps the address, which createCustomArea turns into a Link.
 */
package t3.eldanex.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtHelper;

/**
 * Message dialog of the window with a link below the message, opened in the browser when clicked.
 */
class LinkMessageDialog extends MessageDialog {

   final AppWindow owner;
   /**
    * Serves as both the target and the visible text of the link.
    */
   private final String url;

   LinkMessageDialog(AppWindow owner, Shell parent, String title, Image titleImage, String message, int kind,
                     String[] buttonLabels, int defaultIndex, String url) {
      super(parent, title, titleImage, message, kind, buttonLabels, defaultIndex);
      this.owner = owner;
      this.url = url;
      }

   @Override
   protected Control createCustomArea(Composite parent) {
      Link link = new Link(parent, SWT.NONE);
      link.setText("<a href=\"" + url + "\">" + url + "</a>");
      // The click behaviour comes from SwtHelper; the returned control becomes the dialog's custom
      // area below the message.
      SwtHelper.addLinkListener(link);
      return link;
      }
}

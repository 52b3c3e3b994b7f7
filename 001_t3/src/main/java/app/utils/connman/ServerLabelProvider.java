/*
 * Builds the display text for server entries in the dialog's viewers. The text is the address,
 * with a tag for mongos routers or the status message for replica set members.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.model.MongosServerDescription;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;

class ServerLabelProvider extends LabelProvider {

  final ConnectionDialog view;

  ServerLabelProvider(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public String getText(Object element) {
    // Anything that is not a DBServerDescription, or null, is shown as a placeholder rather than
    // throwing.
    if (null == element || !(element instanceof DBServerDescription)) {
      if (null != element)
        Logger.error("Expected DBServerDescription but received {0}", element.getClass());
      return "<invalid entry>";
    }
    StringBuilder sb = new StringBuilder(((DBServerDescription) element).getAddress());
    // Mongos is checked first, so an entry never gets both suffixes. For example, a member at
    // db1:27017 with status message secondary reads db1:27017 - secondary, and an empty message
    // adds nothing.
    if (element instanceof MongosServerDescription) sb.append(" (mongos)");
    else if (element instanceof ReplicaSetMember) {
      String status = ((ReplicaSetMember) element).getState().message;
      if (!status.isEmpty()) {
        sb.append(" - ");
        sb.append(status);
      }
    }
    return sb.toString().trim();
  }
}

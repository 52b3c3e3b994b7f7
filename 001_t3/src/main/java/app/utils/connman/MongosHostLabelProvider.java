/*
 * Labels server entries in a list by their address, adding " (mongos)" for a mongos server, or " -
 * " and the member state message for a replica set member whose message is not empty.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.model.MongosServerDescription;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;

class MongosHostLabelProvider extends LabelProvider {

	final ConnectionDialog view;

	MongosHostLabelProvider(final ConnectionDialog view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		if (null != element && element instanceof DBServerDescription) {
			final StringBuilder sb = new StringBuilder(((DBServerDescription) element).getAddress());
			if (element instanceof MongosServerDescription) {
				sb.append(" (mongos)");
			} else if (element instanceof ReplicaSetMember) {
				final String state = ((ReplicaSetMember) element).getState().message;
				if (!state.isEmpty()) {
					sb.append(" - ").append(state);
				}
			}
			return sb.toString().trim();
		}
		// Null also gets "<invalid entry>" but is not logged; other non-server objects are logged
		// with their class.
		if (null != element) {
			Logger.error("Expected DBServerDescription but received {0}", element.getClass());
		}
		return "<invalid entry>";
	}
}

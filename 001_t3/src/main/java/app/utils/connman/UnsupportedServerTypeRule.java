package app.utils.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.veltavio.connection.SqlConnection;
import app.veltavio.SqlFormat;

/**
 * The SQL connection list as offered for one transfer (migration, import or export): no licence
 * limit applies, but connections whose server type does not support the transfer are marked, and
 * acting on them only tells the user so.
 */
public class UnsupportedServerTypeRule extends NoConnectionLimit {
	private final TransferMode mode;

	public UnsupportedServerTypeRule(TransferMode mode) {
		this.mode = mode;
	}

	/** True for a connection whose server type does not support the transfer. */
	@Override
	public boolean isGroupAllowed(ConnectionNode node) {
		// Only SQL connections carry a format, so groups and all other nodes are never marked.
		if (!(node instanceof SqlConnection)) {
			return false;
		}
		SqlFormat format = ((SqlConnection) node).getFormat();
		switch (mode) {
		case MIGRATION_TO_SQL:
			return !format.supportsMigrationToSql();
		case MIGRATION_FROM_SQL:
			return !format.supportsMigrationFromSql();
		case SQL_IMPORT:
			return !format.supportsSqlImport();
		case SQL_EXPORT:
			return !format.supportsSqlExport();
		// A mode without its own case marks nothing, so a new TransferMode stays selectable until
		// a case is added here.
		default:
			return false;
		}
	}

	/** Tells the user that the selected server type cannot be used for the transfer. */
	@Override
	public void open(Shell shell) {
		// The mode's toString is used both as the dialog title and in the message.
		MessageDialog.openInformation(shell, mode.toString(),
				"The selected server type is not supported for " + mode + ".");
	}
}

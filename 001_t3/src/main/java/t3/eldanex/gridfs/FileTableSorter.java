package t3.eldanex.gridfs;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.DocumentRenderer;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.GridFsFileInfo;

/**
 * Sorts the files shown in the table by one column. Choosing the same column again reverses the
 * order; without a column the files keep the order the server sent.
 */
class FileTableSorter extends ViewerComparator
{
	private final DocumentRenderer renderer;
	private FileField sortField;
	private boolean descending;

	FileTableSorter(DocumentRenderer renderer)
	{
		this.renderer = renderer;
	}

	void setSortField(FileField field)
	{
		// Picking the current column again flips the direction; a different column always starts
		// ascending.
		if (field == sortField)
			descending = !descending;
		else
		{
			sortField = field;
			descending = false;
		}
	}

	/** The sort direction for the table header: SWT.UP, SWT.DOWN, or SWT.NONE without a column. */
	int getDirection()
	{
		if (sortField == null)
			return SWT.NONE;
		return descending ? SWT.DOWN : SWT.UP;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		// With no sort column, or with rows that are not files, every pair compares equal, so the
		// viewer keeps the order it was given.
		if (sortField == null || !(e1 instanceof GridFsFileInfo) || !(e2 instanceof GridFsFileInfo))
			return 0;
		GridFsFileInfo a = (GridFsFileInfo) e1;
		GridFsFileInfo b = (GridFsFileInfo) e2;
		int result;
		switch (sortField)
		{
		case SIZE:
			result = Long.compare(a.getLength(), b.getLength());
			break;
		case UPLOAD_DATE:
			// Files without an upload date come first when ascending and last when descending.
			result = Comparator.nullsFirst(Comparator.<Date>naturalOrder()).compare(a.getUploadDate(), b.getUploadDate());
			break;
		case TYPE:
			result = compareText(a.getType(), b.getType());
			break;
		case MD5:
			result = compareText(a.getMd5(), b.getMd5());
			break;
		case ID:
			// IDs compare by their rendered text, not by value.
			result = compareText(renderer.formatSimple(a.getId()), renderer.formatSimple(b.getId()));
			break;
		case NAME:
		// Any field without its own case falls back to name order.
		default:
			result = compareText(a.getName(), b.getName());
		}
		return descending ? -result : result;
	}

	private static int compareText(String a, String b)
	{
		// Null text sorts before any text, and case is ignored, so "a" and "A" compare equal.
		return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(a, b);
	}
}

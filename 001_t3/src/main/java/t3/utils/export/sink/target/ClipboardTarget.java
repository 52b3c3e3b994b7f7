/*
 * Collects the exported text in memory and on close hands it to the system clipboard through the
 * SWT display's asyncExec, so the copy runs on the UI thread after close returns. A failure there
 * cannot reach the caller and is shown as an error dialog instead. open must be called before any
 * append.
 */
package t3.utils.export.sink.target;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.SystemClipboard;

public final class ClipboardTarget implements Target
{
	private StringWriter buffer;
	private final Shell shell;

	public ClipboardTarget(Shell shell)
	{
		this.shell = shell;
	}

	@Override
	public void open()
	{
		this.buffer = new StringWriter();
	}

	@Override
	public void close()
	{
		final String text = this.buffer.toString();
		this.shell.getDisplay().asyncExec(() -> {
			try
			{
				SystemClipboard.setText(text);
			}
			catch (Throwable ex)
			{
				MessageDialogs.showErrorWithCause(ClipboardTarget.this.shell, "Export Documents", "Couldn't export to clipboard", ex);
			}
		});
	}

	@Override
	public String getDisplayString()
	{
		return "clipboard";
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException
	{
		return this.buffer.append(csq);
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException
	{
		return this.buffer.append(csq, start, end);
	}

	@Override
	public Appendable append(char c) throws IOException
	{
		return this.buffer.append(c);
	}
}

/*
 * Export target for the system clipboard, holding the SWT Display as its value. readClipboard
 * reads the clipboard's text on the display thread once and caches it in clipboardText. Later
 * calls return the cached text.
 */
package t3.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

public final class ClipboardTarget extends ExportTarget
{
  private String clipboardText = null;

  private ClipboardTarget(Display display)
  {
    super(display);
  }

  @Override
  public void describe(StringBuilder out)
  {
    out.append("Save to clipboard\n");
  }

  public static ClipboardTarget forDisplay(Display display)
  {
    return new ClipboardTarget(display);
  }

  public String readClipboard()
  {
    // A null display returns null at once. A clipboard without text leaves the cache null, so the
    // next call reads the clipboard again.
    if (this.value == null || clipboardText != null)
    {
      return clipboardText;
    }
    ((Display) this.value).syncExec(() ->
    {
      Clipboard clipboard = null;
      try
      {
        TextTransfer transfer = TextTransfer.getInstance();
        clipboard = new Clipboard((Display) this.value);
        Object contents = clipboard.getContents(transfer);
        if (contents == null || !(contents instanceof String))
        { // Clipboard does not contain text
          return;
        }
        clipboardText = (String) contents;
      }
      catch (Throwable e)
      {
        // Errors are logged rather than thrown, and the result stays null.
        Logger.error(e);
      }
      finally
      {
        try
        {
          if (clipboard != null)
          {
            // Disposed in finally so the clipboard's native resources are freed even after an
            // error; a failure while disposing is only logged.
            clipboard.dispose();
          }
        }
        catch (Throwable e)
        {
          Logger.warn(e);
        }
      }
    });
    // syncExec waited for the body to finish, so the field is already filled here or still null.
    return clipboardText;
  }

  @Override
  public String toString()
  {
    return "Clipboard";
  }
}

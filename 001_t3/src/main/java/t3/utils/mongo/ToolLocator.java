/*
 * Base for locating an external MongoDB executable. Subclasses supply resolve, toolName and
 * toolKind. lazyResolve wraps these in a Supplier that, when called, tries resolve and builds a
 * message from any failure. It then shows a dialog and, when default tool paths are in use, offers
 * the preferences page and retries once. The Supplier returns the handle, or null when it still
 * cannot be resolved.
 */
package t3.utils.mongo;

import com.google.common.base.Strings;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.tools.ToolException;
import t3.utils.Platform;
import t3.utils.ToolHandle;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.executable.ExecutableException;
import t3.utils.executable.ExecutableSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.utils.widgets.SwtHelper;

public abstract
class ToolLocator
{
  public abstract ToolHandle resolve(MongoConnectionInfo mci)
  throws ExecutableException;

  protected abstract String toolName();

  protected abstract MongoToolKind toolKind();

  /**
   * Nothing is resolved until get() is called, and each get() runs the whole sequence again.
   */
  public Supplier lazyResolve(Shell dialog, MongoConnectionInfo mci)
  {
    return () -> {
      // presume failure
      ToolHandle result = null;
      // Kept as the title of whichever dialog is shown.
      String name = toolName();

      // attempt to resolve.
      String errorMessage = "";
      try
      {
        result = resolve(mci);
      }
      catch(ExecutableException eve)
      {
        // With a null or disposed shell no message is built here. The message stays empty, and the
        // fallback after the catches supplies a generic one.
        if(!SwtHelper.isWidgetNullOrDisposed(dialog))
        {
          ExecutableSource es = eve.getSource();
          // BUNDLED and ON_PATH share one message that names where the settings say to look. Any
          // other source is treated as an explicit file path.
          switch(es)
          {
          case BUNDLED:
          case ON_PATH:
          {
            errorMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n\nThe current settings state to use the '%s' executable %s, but it could not be found.",
                                         toolName(),toolName(),toolName(),toolName(),
                                         es == ExecutableSource.BUNDLED ? "bundled with the application" : "found on the system path");
            break;
          }
          default:
          {
            // Guava's isNullOrEmpty separates a path that is not set (null or "") from one that is
            // set but invalid.
            if(Strings.isNullOrEmpty(eve.getPath()))
              errorMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n\nThe current settings state to use the '%s' executable at a specified file path, but the file path is currently not set.",
                                           toolName(),toolName(),toolName(),toolName());
            else errorMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n\nThe current settings state to use the '%s' executable at a specified file path, but it is currently set to an invalid location.",
                                          toolName(),toolName(),toolName(),toolName());
          }
          }
        }
      }
      catch(ToolException tex)
      {
        Logger.debug(tex);
        errorMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n\nA valid executable could not be located.",
                                     toolName(),toolName(),toolName());
        // The Ubuntu 20.04 note is added only to the ToolException message.
        if(Platform.isUbuntu20_04())
        {
          errorMessage += "\n\nNote that on Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported.";
        }
      }
      catch(Exception ex)
      {
        Logger.debug(ex);
        errorMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n\nThere was an error locating an executable:\n\n%s",
                                     toolName(),toolName(),toolName(), ex.getMessage());
      }

      // if it was not overtly set...
      if(errorMessage.isEmpty() && result == null)
      errorMessage = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n\nA valid executable could not be located.",
                                   toolName(),toolName(),toolName());

      // -1. If we have something to say, say it!
      if(!errorMessage.isEmpty())
      {
        // With default tool paths the user can fix the setting here. Button 0 is "Configure",
        // which opens the preferences page for this tool's kind.
        if(mci.isUseDefaultToolPaths())
        {
          int result2 = MessageDialogs.open(dialog, name, errorMessage + "\n\nPlease select 'Configure' below if you wish to update the settings.",
                                           3,
                                           new String[] {"Configure", "Cancel"}, 0);

          // "configure". if !Cancel
          if(result2 == 0) PreferencesDialog.open(dialog, toolKind());
          
          // attempt to resolve.
          try
          {
            result = resolve(mci);
          }
          catch(Exception eve)
          {
            Logger.error(eve);
          }
        }
        else
        {
          // With per-connection tool paths only a message pointing to the Connection Settings
          // dialog is shown, with no retry, so null is returned.
          MessageDialogs.showMessage(dialog, name,
                           errorMessage + "\n\nPlease update the settings in the 'Connection Settings' dialog, which is accessible from the 'Connection Manager'");
        }
      }

      // -2. finally, any result that may have ensued is returned.
      return result;
    };
  }
}

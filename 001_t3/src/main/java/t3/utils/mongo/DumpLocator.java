/*
 * ToolLocator for mongodump. resolve builds a DumpTool from the connection info and the settings
 * given at construction. lazyResolve in the base class uses toolName and toolKind for its error
 * text and the preferences page.
 */
package t3.utils.mongo;

import t3.dump.DumpTool;
import t3.tools.MongoSettings;
import t3.utils.ToolHandle;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.executable.ExecutableException;
import t3.utils.gui.preferences.MongoToolKind;

public class
DumpLocator
extends ToolLocator
{
  private final MongoSettings settings;
  
  public DumpLocator(MongoSettings settings)
  {
    this.settings = settings;
  }
  
  public DumpTool createDump(MongoConnectionInfo mci)
  throws ExecutableException
  {
    // An ExecutableException thrown here passes through resolve to lazyResolve, which turns it
    // into a message.
    return DumpTool.create(mci, settings);
  }

  @Override
  public String toolName()
  {
    return "mongodump";
  }

  @Override
  public MongoToolKind toolKind()
  {
    return MongoToolKind.MONGODUMP;
  }  

  @Override
  public ToolHandle resolve(MongoConnectionInfo mci)
  throws ExecutableException
  {
    return createDump(mci);
  }
}

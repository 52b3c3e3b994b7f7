/*
 * ToolLocator for the mongo shell tools. resolve builds MongoTools from the connection info and
 * the settings given at construction. The base class's lazyResolve uses toolName "mongo" and
 * MONGOTOOLS for its messages and preferences page.
 */
package t3.utils.mongo;

import t3.tools.MongoSettings;
import t3.tools.MongoTools;
import t3.utils.ToolHandle;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.executable.ExecutableException;
import t3.utils.gui.preferences.MongoToolKind;

public class
ToolsLocator
extends ToolLocator
{
  private final MongoSettings settings;
  
  public ToolsLocator(MongoSettings settings)
  {
    this.settings = settings;
  }
  
  public MongoTools createTools(MongoConnectionInfo mci)
  throws ExecutableException
  {
    // An ExecutableException from creation reaches lazyResolve, which builds the configuration
    // message from it.
    return MongoTools.create(mci, settings);
  }
  
  @Override
  public String toolName()
  {
    return "mongo";
  }
  
  @Override
  public MongoToolKind toolKind()
  {
    return MongoToolKind.MONGOTOOLS;
  }  

  @Override
  public ToolHandle resolve(MongoConnectionInfo mci)
  throws ExecutableException
  {
    return createTools(mci);
  }
}

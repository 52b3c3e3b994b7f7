/*
 * ToolLocator for mongorestore. resolve builds a RestoreTool from the connection info and the
 * settings given at construction. The base class's lazyResolve uses toolName and toolKind for
 * error messages and the preferences page.
 */
package t3.utils.mongo;

import t3.tools.MongoSettings;
import t3.tools.RestoreTool;
import t3.utils.ToolHandle;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.executable.ExecutableException;
import t3.utils.gui.preferences.MongoToolKind;

public class
RestoreLocator
extends ToolLocator
{
  private final MongoSettings settings;
  
  public RestoreLocator(MongoSettings settings)
  {
    this.settings = settings;
  }
  
  public RestoreTool createRestore(MongoConnectionInfo mci)
  throws ExecutableException
  {
    // Any ExecutableException propagates through resolve into lazyResolve's error handling.
    return RestoreTool.create(mci, settings);
  }

  @Override
  public String toolName()
  {
    return "mongorestore";
  }

  @Override
  public MongoToolKind toolKind()
  {
    return MongoToolKind.MONGORESTORE;
  }  

  @Override
  public ToolHandle resolve(MongoConnectionInfo mci)
  throws ExecutableException
  {
    return createRestore(mci);
  }
}

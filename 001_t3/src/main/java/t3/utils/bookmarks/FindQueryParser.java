/*
 * Turns script text into a CollectionView by parsing it, collecting its top-level statements
 * through FindQueryScriptListener and evaluating the first one recognised as a find query. Syntax
 * errors gathered during the walk abort with an exception listing them, and so does a script with
 * no find query.
 */
package t3.utils.bookmarks;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.bson2.script.parser.ModuleNode;
import t3.utils.bson2.script.parser.Parser;
import t3.utils.bson2.script.parser.ScriptParseResult;
import t3.utils.bson2.script.parser.StatementVisitorBase;
import t3.utils.codec.query.CollectionView;
import t3.utils.json.DocumentParseException;
import t3.utils.shell2.ShellCommandParser;
import t3.utils.shell2.ResultFactory;
import t3.utils.shell2.ShellStatement;

/**
 * Converts a string that looks like a find query into a CollectionView object.
 */
public class FindQueryParser {

  public static CollectionView parseFindQuery(String script) throws Exception {

    // Filled by the listener during the walk below and read only after the walk finishes.
    List<ShellStatement> commands = new ArrayList<>();

    Parser antlrParser = new Parser(script);
    ScriptParseResult result = antlrParser
        .parse();
    StatementVisitorBase visitor = new FindQueryScriptListener(script, commands);
    ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
    walker.walk(visitor, result.getTree());

    if (visitor.getErrors().size() > 0) {
      // there were syntax errors
      throw new Exception("Syntax Error:\n" + String.join("\n", visitor.getErrors()));
    }

    ModuleNode ast = null;
    for (ShellStatement command : commands) {

      ModuleNode statement = command.getStatement();

      // Only the first find-like statement is used; any later ones are ignored.
      if (ShellCommandParser.isFindQuery(statement)) {
        ast = statement;
        break;
      }
    }

    if (ast != null) {
      return toFindQuery(ast);
    }

    throw new Exception("Script does not contain a valid find query");

  }

  /**
   * A DocumentParseException while building the view yields null instead of an exception, so
   * callers face both a null result and thrown errors.
   */
  private static CollectionView
      toFindQuery(ModuleNode ast) {
    ResultFactory queryBuilder = new ShellCommandParser().executeLater(ast);
    try {
      return (CollectionView) queryBuilder.create();
    } catch (DocumentParseException e) {
      return null;
    }
  }

}

/*
 * Persisted form of an IndexDefinition: its buildState stores the options and fields documents as
 * JSON under "docOptions" and "docFields", and createAction rebuilds an IndexDefinition whose
 * constructor parses those two strings back.
 */
package t3.utils.index;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class IndexInfoState extends State
  {
    public IndexInfoState()
      {
      }

    public IndexInfoState(Map map)
      {
        super(map);
      }

    @Override
    public int defaultVersion()
      {
        return 1;
      }

    /** The type name; may not be null.
     */
    @Override
    public String getType()
      {
        return "IndexInfo";
      }

    public IndexDefinition toIndexInfo(StateParams stateParams)
      {
        // If either string fails to parse, the constructor logs a warning and leaves that document
        // empty.
        return new IndexDefinition(this, stateParams);
      }

    @Override
    public ArchiveImportPage createAction(StateParams stateParams)
      {
        return toIndexInfo(stateParams);
      }

  }

/*
 * Placeholder restored from a saved non-saveable entry, holding only its source and type text for
 * display. Every other getter returns null and isSingleCollection returns false, so callers must
 * not expect documents, paths or previews from it.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.util.List;

import app.utils.document.RootDocument;
import t3.utils.source.DatasetTask;

public class UnsavedExportSource extends ExportSourceBase {

  private String sourceString;
  private String typeString;

  public UnsavedExportSource(String sourceString, String typeString) {
    // No connection, database or collection exists for this source, and setting the flag makes
    // isNonSaveable report true.
    super(null, null, null);
    this.sourceString = sourceString;
    this.typeString = typeString;


    this.nonSaveable = true;

  }

  @Override
  public boolean isSingleCollection() {
    return false;
  }

  @Override
  public String getDetail() {
    return null;
  }

  @Override
  public String getSourceString() {
    return sourceString;
  }

  @Override
  public String getTypeString() {
    return typeString;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public DatasetTask getDocumentSource() {
    return null;
  }

  @Override
  public Path getExportPath(String type) {
    return null;
  }

  @Override
  public DatasetTask getLimitedSource(int limit) {
    return null;
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    return null;
  }
}

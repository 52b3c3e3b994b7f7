/*
 * Wraps a saved SQL statement for one tab: it keeps the statement's title and cursor, and binds
 * that cursor to the owning tab's connection and default database as soon as it is built.
 */
package t3.eldanex.actions2;

import t3.utils.bson2.sql.SqlStatement;

import t3.utils.codec.query.CollectionCursor;


class BookmarkEntry {
  final String title;
  private final CollectionCursor view;
  final SqlTabPanel owner;

  public BookmarkEntry(SqlTabPanel owner, SqlStatement model) {
    this.owner = owner;
    this.title = model.getTitle();
    this.view = model.getCursor();
    view.setConnection(owner.getConnection());
    view.setDefaultDatabase(owner.getDatabaseName());
  }

  public String getTitle() {
    return title;
  }

  public CollectionCursor getView() {
    return view;
  }
}

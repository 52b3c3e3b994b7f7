/*
 * State object whose type string marks a view as StaticDocumentsView; the stored view is never
 * read here.
 */
package app.utils.docsview;

import t3.utils.state.DefaultState;

class StaticDocumentsViewType extends DefaultState {
  final StaticDocumentsView view;

  StaticDocumentsViewType(StaticDocumentsView x) {
    view = x;
  }

  @Override
  public String getType() {
    return "StaticDocumentsView";
  }
}

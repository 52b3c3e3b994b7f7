/*
 * State object whose type string marks a view as StaticArrayView; the stored view is never read
 * here.
 */
package app.utils.docsview;

import t3.utils.state.DefaultState;

class StaticArrayViewType extends DefaultState {
  final StaticArrayDocsView view;

  StaticArrayViewType(StaticArrayDocsView x) {
    view = x;
  }

  @Override
  public String getType() {
    return "StaticArrayView";
  }
}

/*
 * Mutable box whose path the marshaller replaces as each node is read.
 */
package app.utils.docsview;

class ViewLevelPathHolder {
  public ViewLevelPath path;

  public ViewLevelPathHolder() {
  }

  public ViewLevelPathHolder(ViewLevelPath path) {
    this.path = path;
  }

}

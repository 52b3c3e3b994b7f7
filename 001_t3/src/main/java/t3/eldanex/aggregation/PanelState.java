/*
 * Three panel layouts with a mapping to indexes 0 to 2 and back. getIndex returns -1 for null, and
 * fromIndex returns null for any other index.
 */
package t3.eldanex.aggregation;

enum PanelState {
  Split, InputCollapsed, OutputCollapsed;

  static int getIndex(PanelState state) {
    if (state == Split)
      return 0;
    else if (state == InputCollapsed)
      return 1;
    else if (state == OutputCollapsed)
      return 2;
    else return -1;
  }
  
  static PanelState fromIndex(int index) {
    switch (index) {
      case 0:
        return Split;
      case 1:
        return InputCollapsed;
      case 2:
        return OutputCollapsed;
      default:
        return null;
    }
  }
}

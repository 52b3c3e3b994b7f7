/*
 * Connects ViewLevelPath to XStream through the versioned-converter base. Before writing, a path
 * is wrapped in a ViewLevelPathHolder, and after reading, the holder's path is taken out. The
 * holder's fields are written and read by the ViewLevelPathMarshaller registered under its
 * VERSION.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import t3.utils.VersionedConverter;
import t3.utils.VersionedStep;

class ViewLevelPathConverter extends VersionedConverter {
  protected ViewLevelPathConverter() {
    super(ViewLevelPathHolder.class);
  }

  @Override
  protected void registerVersions(Map versionsMap) {
    versionsMap.put(ViewLevelPathMarshaller.VERSION, (Supplier<VersionedStep>) ViewLevelPathMarshaller::new);
  }

  protected ViewLevelPathHolder wrapValue(Object inst) {
    return new ViewLevelPathHolder((ViewLevelPath) inst);
  }

  protected ViewLevelPath unwrapPath(ViewLevelPathHolder inst) {
    return inst.path;
  }

  @Override
  public boolean canConvert(Class type) {
    // Matches only the exact ViewLevelPath class.
    return ViewLevelPath.class.equals(type);
  }

  @Override
  protected Object afterUnmarshal(Object v) {
    return unwrapPath((ViewLevelPathHolder) v);
  }

  @Override
  protected Object beforeMarshal(Object v) {
    return wrapValue(v);
  }
}

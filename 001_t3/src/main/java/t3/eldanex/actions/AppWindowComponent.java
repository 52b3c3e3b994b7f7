package t3.eldanex.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.NestedMap;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved layout of the {@link AppWindow}: sash weights, toolbar and taskbar visibility. The values
 * are kept in a map of their own under "properties", so an empty layout reads back as empty.
 */
public class AppWindowComponent extends State {

   private static final String PROPERTIES_KEY = "properties";

   public AppWindowComponent() {
      }

   public AppWindowComponent(AppWindow window) {
      }

   @SuppressWarnings("rawtypes")
   public AppWindowComponent(Map fields) {
      super(fields);
      }

   /**
    * The layout values, read and written through the same map.
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public NestedMap getSettings() {
      Object properties = get(PROPERTIES_KEY);
      // Anything under the key that is not a map, null included, is replaced by an empty map
      // stored back, so writes through the returned view persist.
      if (!(properties instanceof Map)) {
         properties = new LinkedHashMap();
         put(PROPERTIES_KEY, properties);
         }
      return new NestedMap((Map) properties);
      }

   public NestedMap getProperties() {
      return getSettings();
      }

   @Override
   public int defaultVersion() {
      // Version 1 is the layout format written by this class.
      return 1;
      }

   @Override
   public String getType() {
      return "AppWindow";
      }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      // Restoring this state builds a new AppWindow from it.
      return new AppWindow(this, params);
      }
}

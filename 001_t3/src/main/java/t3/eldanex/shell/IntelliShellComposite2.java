/*
 * Persisted state of an IntelliShell tab that rebuilds its view and settings from stored keys.
 * Both createView and createAction build a new IntelliShellComposite from this state and the given
 * parameters.
 */
package t3.eldanex.shell;

import java.util.Map;
import java.util.function.Supplier;

import t3.utils.connman.model.MongosServerDescription;
import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import app.utils.gui.ColorUtils;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabHost;

public class IntelliShellComposite2 extends State {
  public IntelliShellComposite2() {
  }

  public IntelliShellComposite2(Map data) {
    super(data);
  }

  @Override
  public int defaultVersion() {
    return 2;
  }

  @Override
  public String getType() {
    return "IntelliShellComposite";
  }

  public IntelliShellComposite createView(StateParams config) {
    return new IntelliShellComposite(this, config);
  }

  public TabHost colorSupplier() {
    Integer integer = (Integer) get("color");
    // There is no supplier when no color was stored; otherwise the stored int is turned into an
    // RGB color each time the supplier is called.
    return integer != null ?
        () -> ColorUtils.getColor(SwtHelper.intToRgb(integer)) : null;
  }

  public Supplier createServerFactory() {
    String descriptionClass = (String) get("serverDescription.class");
    String host = (String) get("serverDescription.host");
    Integer port = (Integer) get("serverDescription.port");

    // A missing class key means no server factory; an unknown class name fails with
    // IllegalStateException.
    if (descriptionClass == null) {
      return null;
    }

    if (descriptionClass.equals("DBReplicaMemberDescription")) {
      return () -> new ReplicaSetMember(host, port);
    }

    if (descriptionClass.equals("DBShardedServerDescription")) {
      return () -> {
        // Host and port are read once, when the factory is made; unboxing a missing port throws
        // NullPointerException only when the supplier runs.
        return new MongosServerDescription(host, (int) port);
      };
    }

    if (descriptionClass.equals("DBServerDescription")) {
      return () -> {
        return new DBServerDescription(host, (int) port);
      };
    }

    throw new IllegalStateException();
  }

  @Override
  public ArchiveImportPage createAction(StateParams params) {
    return createView(params);
  }
}

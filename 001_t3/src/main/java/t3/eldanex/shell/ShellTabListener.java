/*
 * Callbacks a shell tab panel receives for clearing, lifecycle changes and output batches.
 */
package t3.eldanex.shell;

import java.util.List;

public interface ShellTabListener {
  void clearOutput();

  void onShellStarted();

  void onShellTerminated();

  void onShellRunning();

  void onShellIdle();

  void onOutput(List lines);

  ShellOutput getOutput();
}

package t3.tools;

import java.util.List;

import t3.dump.MongodumpFlag;

/**
 * A ready command line of a MongoDB tool: the command to start and the flags it carries.
 */
public interface ToolOptions {

    boolean has(MongodumpFlag flag);

    /**
     * The full command line, executable first.
     */
    List<String> buildCommand();
}

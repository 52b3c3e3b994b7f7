/*
 * Resolves a tool by searching the PATH at call time, so it stores no path and always carries
 * version AUTO.
 */
package t3.utils.executable;

import t3.utils.PathSearch;

public class OnPathExecutable extends Executable {

    public OnPathExecutable(String executableName) {
        super(executableName, ExecutableSource.ON_PATH, ServerVersion.AUTO);
    }

    @Override
    public String getExecutablePath() {
        return "";
    }

    @Override
    public String resolveExecutable() throws ExecutableException {
        String path = PathSearch.findOnPath(executableName);
        // An empty search result counts as not found, and the exception then carries that empty
        // path.
        if (path.isEmpty()) {
            throw new ExecutableException(getSource(), path, "The executable cannot be found.");
        }
        return path;
    }
    
    @Override
    public String getDisplayName() {
        return "On Path";
    }
}

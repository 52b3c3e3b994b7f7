/*
 * Wraps a path the user entered for a tool, with version AUTO. resolveExecutable only checks that
 * the trimmed path names an existing file, and equality also compares the stored path.
 */
package t3.utils.executable;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedExecutable extends Executable {

    protected final String userPath;

    protected UserSpecifiedExecutable(String executableName, String userPath) {
        super(executableName, ExecutableSource.USER_SPECIFIED, ServerVersion.AUTO);
        this.userPath = userPath;
    }

    @Override
    public String getExecutablePath() {
        return userPath;
    }

    @Override
    public String resolveExecutable() throws ExecutableException {
        String path = Strings.nullToEmpty(userPath).trim();
        // Null, empty and whitespace-only paths all fail here, with no path recorded in the
        // exception.
        if (path.isEmpty()) {
            throw new ExecutableException(source, "The executable is not defined.");
        }

        try {
            File exists = new File(path);
            if (!exists.exists()) {
                throw new ExecutableException(source, path, "The executable cannot be found.");
            }
        } catch (ExecutableException e) {
            // Passes the not-found exception through unchanged, so the generic catch below does
            // not wrap it a second time.
            throw e;
        } catch (Exception e) {
            // e.g. a SecurityException
            throw new ExecutableException(source, path, "The executable cannot be found: " + e.getMessage(), e);
        }

        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        UserSpecifiedExecutable that = (UserSpecifiedExecutable) o;
        return Objects.equals(userPath, that.userPath);
    }

    @Override
    public int hashCode() {
        // Adds 31 times the path's hash to the base hash, in line with equals, which also compares
        // userPath; a null path adds nothing.
        return super.hashCode() + (userPath != null ? 31 * userPath.hashCode() : 0);
    }

    @Override
    public String getDisplayName() {
        return "User Specified";
    }
}

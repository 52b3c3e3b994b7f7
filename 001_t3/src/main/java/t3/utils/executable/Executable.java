package t3.utils.executable;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for the three ways a tool can be obtained; equality combines name, source and version.
 */
public abstract class Executable {

    protected final String executableName;
    protected final ExecutableSource source;
    private final ServerVersion version;

    protected Executable(String executableName, ExecutableSource source, ServerVersion version) {
        this.executableName = Objects.requireNonNull(executableName);
        // A null version means auto-detect, so version is never null after construction.
        this.version = (version != null ? version : ServerVersion.AUTO);
        this.source = source;
    }

    /**
     * @return base name of executable (e.g. {@code "mongodump"} or {@code "mongoexport"})
     */
    public String getExecutableName() {
        return executableName;
    }

    /**
     * @return true if the executable is available in this configuration
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * @return version string of the targeted version
     */
    public String getVersionString() {
        return version.getVersionString();
    }

    /**
     * @return the version of the underlying executable.
     */
    public ServerVersion getVersion() {
        return version;
    }

    /**
     * @return the source of this executable option
     */
    public ExecutableSource getSource() {
        return source;
    }

    /**
     * @return the path of this executable; empty for executables found on the path
     */
    public abstract String getExecutablePath();

    /**
     * @return the executable path to use for process invocation
     * @throws ExecutableException if the executable cannot be resolved
     */
    public abstract String resolveExecutable() throws ExecutableException;

    /**
     * @return a string to be used as identifying key
     * @deprecated Use {@link Executable#getDescriptor()} instead.
     * @see ExecutableFactory#parse(String, boolean)
     * @see Executable#getDescriptor()
     */
    @Deprecated
    public static String makeKey(String executableName, ExecutableSource source) {
        return executableName + ":" + source.getPropertiesKey();
    }

    /**
     * @return string that can be used as a key identifying this executable
     *         type. Combines tool name and executable source. The result
     *         of this method is guaranteed to be the same for tools from
     *         the same source. Note that path and version are not taken
     *         into account, so this may not be used as a unique identifier
     *         for the executable.
     * @deprecated Use {@link Executable#getDescriptor()} instead.
     * @see ExecutableFactory#parse(String, boolean)
     * @see Executable#getDescriptor()
     */
    @Deprecated
    public final String getKey() {
        return makeKey(executableName, source);
    }

    @Override
    public String toString() {
        return executableName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Executable other = (Executable) o;

        if (!executableName.equals(other.executableName)) return false;
        if (source != other.source) return false;
        // Enum constants, so an identity comparison is enough.
        return (version == other.version);
    }

    @Override
    public int hashCode() {
        int result = executableName.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + version.hashCode();
        return result;
    }

    /**
     * @return a string that can be used to reconstruct this executable by
     *         calling {@link ExecutableFactory#parse(String, boolean)}.
     */
    public String getDescriptor() {
        String path = StringUtils.trimToEmpty(getExecutablePath());
        return String.format("%s:%s:%s|%s", executableName,
                                            source.getPropertiesKey(),
                                            Strings.nullToEmpty(version.getPropertyString()),
                                            path);
    }

    /**
     * @return a name suitable for display
     */
    public abstract String getDisplayName();

}

/*
 * Holds one shell's state: an id, a success flag, and the host, database, user and prompt. equals
 * and hashCode both use all six fields and treat two nulls as equal, so equal objects always hash
 * alike.
 */
package t3.utils.shell;

public class ShellStatus {

    /**
     * There is no getter for shellId; it is used only in toString, equals and hashCode.
     */
    private final int shellId;
    private final boolean statusOk;
    private final String host;
    private final String db;
    private final String user;
    private final String prompt;

    public ShellStatus(int shellId, boolean statusOk, String host, String db, String user, String prompt) {
        this.shellId = shellId;
        this.statusOk = statusOk;
        this.host = host;
        this.db = db;
        this.user = user;
        this.prompt = prompt;
    }

    public boolean isStatusOk() {
        return statusOk;
    }

    public String getDb() {
        return db;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPrompt() {
        return prompt;
    }

    @Override
    public String toString() {
        return "ShellStatus{" +
                "shellId=" + shellId +
                ", statusOk=" + statusOk +
                ", host='" + host + '\'' +
                ", db='" + db + '\'' +
                ", user='" + user + '\'' +
                ", prompt='" + prompt + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShellStatus status = (ShellStatus) o;

        // The fields are compared one by one, with null checks, so a null host matches only
        // another null host.
        if (shellId != status.shellId) return false;
        if (statusOk != status.statusOk) return false;
        if (host != null ? !host.equals(status.host) : status.host != null) return false;
        if (db != null ? !db.equals(status.db) : status.db != null) return false;
        if (user != null ? !user.equals(status.user) : status.user != null) return false;
        return prompt != null ? prompt.equals(status.prompt) : status.prompt == null;

    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash over the same six fields in the same order; a null field adds
        // 0, and a true statusOk adds 1 at its step.
        int result = shellId;
        result = 31 * result + (statusOk ? 1 : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (db != null ? db.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (prompt != null ? prompt.hashCode() : 0);
        return result;
    }
}

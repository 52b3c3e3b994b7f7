/*
 * Holds a target database and collection plus an ordered chain of method calls that describes a
 * query. Every addition goes through appendCall, which runs checkState so that subclasses can
 * reject a chain through isValidState. The constructor appends this way too, so subclass checks
 * run before subclass fields are assigned. Equality, hashing and toString all use database,
 * collection and calls, and cloning gives the copy a chain from CallChain.copy.
 */
package t3.utils.codec.query;

import java.util.stream.Stream;

public class Query implements Cloneable {
    private String database;
    private String collection;
    /**
     * Initialised at declaration so appendCall in the constructor has a chain to add to.
     */
    private CallChain calls = new CallChain();

    public Query(String database, String collection, CallChain calls) {
        this.database = database;
        this.collection = collection;
        // A null chain leaves the query with no calls.
        if (calls != null)
            for (Call call : calls)
                appendCall(call);
    }

    /** Update database and collection of namespace */
    public void setNamespace(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    /**
     * Append a call to the named method with the given arguments.
     * @return self
     */
    public Query addCall(String methodName, Object... args) {
        // Wraps the method name and varargs into a Call, then appends it with the same state
        // check.
        return appendCall(new Call(methodName, args));
    }

    public Query appendCall(Call call) {
        // The call is added before the check, so it stays in the chain if checkState throws.
        calls.add(call);
        checkState();
        return this;
    }

    public Call getCall(String methodName) {
        return calls.findCall(methodName);
    }

    public <T> T getArg(String methodName, int index, Class<T> clazz) {
        Call call = getCall(methodName);
        // Returns null when no call has that name.
        if (call == null)
            return null;
        return call.getArg(index, clazz);
    }

    public String getDatabase() {
        return database;
    }

    /**
     * Set the name of the default database if not already assigned
     */
    public void setDefaultDatabase(String name) {
        // Fills the name only when it is null, so an empty string counts as already set.
        if (this.database == null)
            this.database = name;
    }

    public String getCollection() {
        return collection;
    }

    public Call firstCall() {
        // Returns null for an empty chain instead of failing on get(0).
        if (hasNoCalls())
            return null;
        return calls.get(0);
    }

    public boolean hasNoCalls() {
        return calls.isEmpty();
    }

    public int callCount() {
        return calls.size();
    }

    public Stream<Call> tailCalls() {
        // Yields every call after the first.
        return calls.stream().skip(1);
    }

    protected boolean isValidState() {
        return true;
    }

    protected void checkState() {
        if (!isValidState())
            throw new RuntimeException("invalid state for " + this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        Query that = (Query) other;
        if (this.database != null ? !this.database.equals(that.database) : that.database != null) return false;
        // Equality and hashCode require a non-null collection.
        if (!this.collection.equals(that.collection)) return false;
        return this.calls.equals(that.calls);
    }

    @Override
    public int hashCode() {
        int result = (database != null ? database.hashCode() : 0);
        result = 31 * result + collection.hashCode();
        result = 31 * result + calls.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return (this.database != null ? this.database : "<database not set>")
                + "." + this.collection
                + "." + this.calls;
    }

    protected Query cloneQuery() throws CloneNotSupportedException {
        // super.clone leaves the same calls reference, so it is replaced with calls.copy() for the
        // clone.
        Query that = (Query) super.clone();
        that.calls = this.calls.copy();
        return that;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Routes to cloneQuery so subclasses override one copy method.
        return cloneQuery();
    }
}

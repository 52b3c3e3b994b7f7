package t3.utils.codec.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The method calls of a shell query, in source order: find(...).sort(...).limit(...).
 */
public class CallChain extends ArrayList<Call> {

    public CallChain(Call... calls) {
        super(Arrays.asList(calls));
    }

    public void insert(int index, Call call) {
        // Shifts later calls right; index may equal size() to append.
        add(index, call);
    }

    /** The first call to the named method, or null. */
    public Call findCall(String methodName) {
        // Calls are searched in order, so a later call of the same name is ignored.
        for (Call call : this) {
            if (call.getName().equals(methodName)) {
                return call;
            }
        }
        return null;
    }

    /** A new chain holding the same calls; calls are immutable and shared. */
    public CallChain copy() {
        CallChain copy = new CallChain();
        copy.addAll(this);
        return copy;
    }

    @Override
    public String toString() {
        // Calls are joined with '.', e.g. find({}).limit(5); argument text comes from
        // Call.toString().
        return stream().map(Call::toString).collect(Collectors.joining("."));
    }
}

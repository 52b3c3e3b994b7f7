/*
 * Accumulates document and byte totals for one run, plus a message. The int counters are updated
 * without synchronization.
 */
package t3.utils.transfer.job;

public class TransferProgress {

    private String message = "";
    private int documentCount = 0;
    private int byteCount = 0;

    public int getDocumentCount() {
        return documentCount;
    }

    public void addDocuments(int docCount) {
        this.documentCount += docCount;
    }

    public int getByteCount() {
        return byteCount;
    }

    public void addBytes(int byteCount) {
        this.byteCount += byteCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

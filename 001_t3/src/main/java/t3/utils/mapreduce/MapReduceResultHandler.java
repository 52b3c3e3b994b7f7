package t3.utils.mapreduce;

import org.bson.Document;

/**
 * Receives the outcome of a map-reduce run, on the thread that ran it: the server's reply, which
 * holds the inline "results" or the name of the output collection under "result", or the error.
 */
public interface MapReduceResultHandler {

    void onSuccess(Document reply);

    /**
     * Also receives the reply of a command whose result was not ok.
     */
    void onError(Throwable error);
}

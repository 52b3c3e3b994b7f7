/*
 * Answers whether a database command's response document reports success by handing it on to
 * CommandResults.isOk.
 */
package t3.utils.result;

import org.bson.Document;

import t3.utils.command.CommandResults;

/**
 * Whether a database command succeeded.
 */
public final class ResultChecker {

    private ResultChecker() {
    }

    public static boolean isOk(Document response) {
        return CommandResults.isOk(response);
    }
}

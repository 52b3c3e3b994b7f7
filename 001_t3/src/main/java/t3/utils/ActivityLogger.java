package t3.utils;

/**
 * An action run when an activity ends, such as closing what a connection opened.
 */
@FunctionalInterface
public interface ActivityLogger {

    void run() throws Exception;
}

package t3.compare2;

/**
 * The side a server is chosen for in the comparison tab, with the words used for it in messages.
 */
enum ServerSide {
    SOURCE("the source"),
    TARGET("the target");

    /**
     * Includes the article, so messages insert it as it is.
     */
    final String description;

    ServerSide(String description) {
        this.description = description;
    }
}

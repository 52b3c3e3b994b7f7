/*
 * Checks the query editors' content-assist provider against one sampled users document in an
 * in-memory shop database. The provider is built once in start from a DatabaseCompletionSource and
 * a QueryAnalyzer, shared by all tests, and disposed in stop. complete lists the display strings
 * of the proposals for a text. apply inserts one chosen proposal into a JFace document and returns
 * the result.
 */
package t3.eldanex.mongodb.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.MongoConnection;
import t3.utils.mongo.schema.DatabaseCompletionSource;
import t3.utils.mongo.schema.QueryAnalyzer;
import testsupport.InMemoryMongo;

/**
 * Content assist of the query editors: field names sampled from the queried collection, shell
 * methods, filtered by camel-case match and ranked by match position.
 */
class CompletionProposalProviderTest {

    /**
     * The field is static, so one server and its data serve every test in the class.
     */
    @RegisterExtension
    static final InMemoryMongo mongo = new InMemoryMongo();
    private static CompletionProposalProvider provider;

    @BeforeAll
    static void start() throws Exception {
        MongoConnection conn = mongo.connect();
        // The top-level names are chosen for the matching tests: name, nickName, Number with a
        // capital N, and address with a nested city.
        conn.getDatabase("shop").getCollection("users").insertOne(new Document("name", "Ann")
                .append("nickName", "A").append("Number", 1).append("address", new Document("city", "X")));
        provider = new CompletionProposalProvider(new DatabaseCompletionSource(conn, "shop"), new QueryAnalyzer());
    }

    @AfterAll
    static void stop() {
        provider.dispose();
    }

    private static List<String> complete(String text) {
        ICompletionProposal[] proposals = provider.getCompletionProposals(text, 0, text.length(), false);
        return Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).collect(Collectors.toList());
    }

    private static String apply(String text, int index) {
        org.eclipse.jface.text.Document document = new org.eclipse.jface.text.Document(text);
        // Proposals are computed again and the one at index is applied, so the document then holds
        // the completed text.
        provider.getCompletionProposals(text, 0, text.length(), false)[index].apply(document);
        return document.get();
    }

    @Test
    void proposesSampledFieldNamesInsideQueryDocuments() {
        // Inside the nested address document, only its sampled field city is proposed.
        assertEquals(List.of("city"), complete("db.users.find({address: {c"));
        assertEquals("db.users.find({address: {city", apply("db.users.find({address: {c", 0));
        // A method prefix completes to the whole call with an empty query document.
        assertEquals("db.users.find({})", apply("db.users.fi", 0));
    }

    @Test
    void filtersByCamelCaseAndRanksEarlierMatchesFirst() {
        assertEquals(List.of("nickName"), complete("db.users.find({nN"));
        // "N" matches Number at 0 and nickName at 4; name does not start with upper-case N
        assertEquals(List.of("Number", "nickName"), complete("db.users.find({N"));
        // No field matches zz, so the list is empty rather than holding every field.
        assertEquals(List.of(), complete("db.users.find({zz"));
    }
}

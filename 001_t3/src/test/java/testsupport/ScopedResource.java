package testsupport;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A resource of the tests, ready once made. In a {@code @RegisterExtension} field it is closed after
 * each test, or after all tests of the class when the field is static.
 */
abstract class ScopedResource implements AutoCloseable, BeforeAllCallback, AfterEachCallback, AfterAllCallback {

    /**
     * Only extensions in static fields receive beforeAll, so this stays false for one in an
     * instance field.
     */
    private boolean perClass;

    @Override
    public void beforeAll(ExtensionContext context) {
        perClass = true;
    }

    @Override
    public void afterEach(ExtensionContext context) throws Exception {
        // A per-test resource closes here; a static one waits for afterAll.
        if (!perClass) {
            close();
        }
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        close();
    }
}

package t3.utils;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.security.ForbiddenClassException;

/** The types that the program's own files may hold when they are read back. */
class XStreamConfigTest {

    @Test
    void aTypeTheProgramDoesNotWriteIsRefused() {
        assertThrows(ForbiddenClassException.class, () -> XStreams.create().fromXML("<java.lang.ProcessBuilder/>"));
    }
}

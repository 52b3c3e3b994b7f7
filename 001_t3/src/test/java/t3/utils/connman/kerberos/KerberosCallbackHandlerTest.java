/*
 * Checks that KerberosCallbackHandler answers JAAS name and password callbacks from credentials
 * set through its static setters. The credentials are static, so a handler created after the
 * setters runs still sees them. After clearCredentials, a name callback is left with a null name.
 */
package t3.utils.connman.kerberos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.Test;

class KerberosCallbackHandlerTest {

    @Test
    void loginIsAnsweredWithTheConnectionCredentials() throws Exception {
        KerberosCallbackHandler.setUsername("alice@EXAMPLE.COM");
        KerberosCallbackHandler.setPassword("secret".toCharArray());
        NameCallback name = new NameCallback("user");
        PasswordCallback password = new PasswordCallback("password", false);

        // Both callbacks go in one array, and the handler fills each one according to its type.
        new KerberosCallbackHandler().handle(new Callback[] {name, password});

        assertEquals("alice@EXAMPLE.COM", name.getName());
        assertArrayEquals("secret".toCharArray(), password.getPassword());

        // Clearing also stops the static credentials from leaking into later tests that run in the
        // same JVM.
        KerberosCallbackHandler.clearCredentials();
        NameCallback after = new NameCallback("user");
        new KerberosCallbackHandler().handle(new Callback[] {after});
        assertNull(after.getName());
    }
}

/*
 * Turns a connection's authentication settings into one JavaScript auth statement for a mongo
 * shell, and turns an authentication error into a message for the user. Each builder passes the
 * user name, password and service name through JsEscaper before placing them in double-quoted
 * literals. The failure message is chosen from the authentication mode and from known phrases in
 * the error text.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.json.JsEscaper;

class AuthCommandBuilder {

    /**
     * SHA1 and SHA256 share the db.auth form, and any mode without its own case falls back to that
     * form too.
     */
    public static String buildAuthCommand(MongoConnectionInfo info) {
        return switch (info.getAuthenticationMode()) {
            case SHA1, SHA256 -> buildPasswordAuth(info);
            case LDAP -> buildLdapAuth(info);
            case KERBEROS -> buildKerberosAuth(info);
            case X509 -> buildX509Auth(info);
            default -> buildPasswordAuth(info);
        };
    }

    private static String buildPasswordAuth(MongoConnectionInfo info) {
        return String.format("db.auth(\"%s\", \"%s\");",
                JsEscaper.INSTANCE.escape(info.getUserName()),
                JsEscaper.INSTANCE.escape(info.getCredentials().revealString()));
    }

    private static String buildLdapAuth(MongoConnectionInfo info) {
        // LDAP uses the PLAIN mechanism against the $external database with digestPassword false,
        // so the shell sends the password as given.
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\", digestPassword: false});",
                JsEscaper.INSTANCE.escape(info.getUserName()),
                JsEscaper.INSTANCE.escape(info.getCredentials().revealString()));
    }

    private static String buildKerberosAuth(MongoConnectionInfo info) {
        // The options are added in this order: mechanism, user, optional pwd, then serviceName; a
        // capacity of 4 fits the largest case.
        List<String> elements = new ArrayList<>(4);
        elements.add("mechanism: \"GSSAPI\"");
        elements.add(String.format("user: \"%s\"", JsEscaper.INSTANCE.escape(info.getUserName())));
        // The password is read through consumeChars and added only when it has at least one char:
        // user "bob" with no password and service "svc" gives {mechanism: "GSSAPI", user: "bob",
        // serviceName: "svc"}.
        info.getCredentials().consumeChars((Consumer<char[]>) password -> {
            if (password != null && password.length > 0) {
                elements.add(String.format("pwd: \"%s\"", JsEscaper.INSTANCE.escape(new String(password))));
            }
        });
        elements.add(String.format("serviceName: \"%s\"", JsEscaper.INSTANCE.escape(info.getKerberosServiceName())));
        return String.format("db.getSiblingDB(\"$external\").auth({%s})", String.join(", ", elements));
    }

    private static String buildX509Auth(MongoConnectionInfo info) {
        // With an empty user name, the user field is left out of the X509 command.
        if (info.getUserName().isEmpty()) {
            return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
        }
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
                JsEscaper.INSTANCE.escape(info.getUserName()));
    }

    public static String buildFailureMessage(MongoConnectionInfo info, String errorMessage) {
        StringBuilder output = new StringBuilder("Authentication Failed.\n\n");
        boolean isEnterpriseFeature = false;
        boolean showAlternativeMessage = false;

        // Kerberos falls through to the LDAP case and sets both flags; LDAP sets only the
        // enterprise flag, and other modes set neither.
        switch (info.getAuthenticationMode()) {
            case KERBEROS:
                showAlternativeMessage = true;
                // falls through: Kerberos is an Enterprise feature as well
            case LDAP:
                isEnterpriseFeature = true;
                break;
            default:
                break;
        }

        // Only the first matching branch is used: the unsupported-mechanism text for LDAP or
        // Kerberos, then the missing-password note when no credentials are stored, then the
        // Kerberos user note, and otherwise the raw error.
        if (isEnterpriseFeature && (
                errorMessage.contains("Missing expected field \"mechanism\"")
                        || errorMessage.contains("Unsupported mechanism")
                        || errorMessage.contains("mechanism GSSAPI is not supported")
                        || errorMessage.contains("mechanism support not")
        )) {
            output.append("KERBEROS and LDAP authentication methods are not supported by the currently configured mongo shell.\n\n")
                    .append("Please configure DataDesk to use the Enterprise shell:\n\n")
                    .append("You can download it at:\nhttps://www.mongodb.com/download-center?jmp=nav#enterprise");
        } else if (!info.hasCredentials() && errorMessage.contains("Missing expected field \"pwd\"")) {
            output.append("Password is explicitly required for an IntelliShell connection with the given authentication method " +
                    " and configuration.");
        } else if (showAlternativeMessage) {
            // The note embeds the original error and compares the configured user with the account
            // in the user.name system property.
            output.append(String.format("%s%n%nYou are attempting to authenticate as '%s' but are logged in as '%s'.%n" +
                            "This mode is not supported in some configurations.%n%n" +
                            "You may need to explicitly obtain the Kerberos ticket for '%s'.%n" +
                            "Kerberos tickets can be obtained by using the 'kinit' or the 'klist' program from your shell or command line.",
                    errorMessage, info.getUserName(), System.getProperty("user.name"), info.getUserName()));
        } else {
            output.append(errorMessage);
        }

        return output.toString();
    }
}

/*
 * Converts connection nodes to and from XStream's hierarchical format, using short tag names for
 * child nodes and reading them back by name. marshal writes a VERSION node first, and unmarshal
 * depends on that. unmarshal reads the first child as the version, passes it to the abstract
 * createConnectionBuilder, and then sends every remaining child to unmarshalField by node name.
 * unmarshalField recognises more tags than marshal writes, so the encrypted CI8, CIsshPassword and
 * CIsshPrivateKeyPassword nodes are only ever read. Once all children are read, the builder's
 * complete hook runs and the TLS flag is derived from any stored secrets.
 */
package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.proxy.ListSetting;
import t3.utils.proxy.ObjectSetting;
import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.ssh.LocalizedEnum;
import t3.utils.ssh.SshSettings;

public abstract class AbstractConnectionConverter implements Converter {
    protected AbstractConnectionConverter() {
    }

    /**
     * Subclasses choose the builder from the unparsed version text of the first child node, e.g.
     * "30" for data written by marshal.
     */
    protected abstract ConnectionBuilder createConnectionBuilder(String str);

    /**
     * Applies one child node to the builder's connection and returns true when the tag is
     * recognised; returning false makes unmarshal log the node as ignored. The reader is already
     * positioned inside the node named by str. Subclasses can override this to handle more tags
     * and fall back to this implementation.
     */
    protected boolean unmarshalField(String str, HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext, ConnectionBuilder connectionBuilder) {
        ConnectionNode connection = connectionBuilder.getConnection();
        switch (str) {
            case "CIsshPort":
                try {
                    connection.setSshPort(Integer.parseInt(hierarchicalStreamReader.getValue()));
                    return true;
                } catch (NumberFormatException e) {
                    connection.setSshPort(22);
                    return true;
                }
            case "sshTunnel":
                // Assigns the converted SSH settings object to advancedSettings; CIsshPassword and
                // CIsshPrivateKeyPassword write into whatever object this field holds at the
                // moment they are read.
                connection.advancedSettings = (SshSettings) unmarshallingContext.convertAnother(connection, SshSettings.class);
                return true;
            case "CI7":
                connection.setUri(hierarchicalStreamReader.getValue());
                return true;
            case "CI2":
                connection.setName(hierarchicalStreamReader.getValue());
                return true;
            case "CIsshAddress":
                connection.setSshHost(hierarchicalStreamReader.getValue());
                return true;
            case "CIserverAddresses":
                // Read as a raw List; marshal writes an ArrayList copy of getServers() under this
                // tag.
                connection.setServers((List) unmarshallingContext.convertAnother(connection, List.class));
                return true;
            case "CI1":
                connection.setId((UUID) unmarshallingContext.convertAnother(connection, UUID.class));
                return true;
            case "CIuseSSH":
                connection.setSshEnabled((Boolean) unmarshallingContext.convertAnother(connection, Boolean.class));
                return true;
            case "CIsshUserName":
                connection.setSshUser(hierarchicalStreamReader.getValue());
                return true;
            case "CIPGrp":
                connection.setParentId((UUID) unmarshallingContext.convertAnother(connection, UUID.class));
                return true;
            case "CIproxyProtocol":
                connection.setProxyType(ObjectSetting.fromString(hierarchicalStreamReader.getValue()));
                return true;
            case "CIcolorID":
                connection.setColorStoreId((UUID) unmarshallingContext.convertAnother(connection, UUID.class));
                return true;
            case "CI8":
                // Credentials stored as bytes are decrypted through the SslSettingsChange
                // singleton before being wrapped. marshal writes only CI8_v2, so this case is
                // reached only for input that contains the CI8 tag.
                connection.credentials = new SecretChars(SslSettingsChange.getInstance().decrypt((byte[]) unmarshallingContext.convertAnother(connection, byte[].class)));
                return true;
            case "CIuseSshPrivateKeyPassword":
                connection.setSshPassphraseRequired((Boolean) unmarshallingContext.convertAnother(connection, Boolean.class));
                return true;
            case "CIproxyHost":
                connection.setProxyHost(hierarchicalStreamReader.getValue());
                return true;
            case "CIsshAuthMode":
                connection.setSshAuthType(LocalizedEnum.fromString(hierarchicalStreamReader.getValue()));
                return true;
            case "CIsshPassword":
                // Decrypts into the current advancedSettings object, which must already be
                // non-null at this point.
                connection.advancedSettings.setPassword(SslSettingsChange.getInstance().decrypt((byte[]) unmarshallingContext.convertAnother(connection, byte[].class)));
                return true;
            case "CIIsGroup":
                connection.setGroup((Boolean) unmarshallingContext.convertAnother(connection, Boolean.class));
                return true;
            case "CIsshPrivateKeyPath":
                connection.setSshPrivateKey(hierarchicalStreamReader.getValue());
                return true;
            case "CIproxyPort":
                // Text that TextUtils.isNullOrEmpty accepts gives port 0; any other text is parsed
                // as an int.
                connection.setProxyPort(TextUtils.isNullOrEmpty(hierarchicalStreamReader.getValue()) ? 0 : Integer.parseInt(hierarchicalStreamReader.getValue()));
                return true;
            case "CI8_v2":
                // Converted directly as SecretChars, without the decrypt step that CI8 uses.
                connection.credentials = (SecretChars) unmarshallingContext.convertAnother(connection, SecretChars.class);
                return true;
            case "CIproxyType":
                // CIproxyType fills the server type and CIproxyProtocol fills the proxy type;
                // marshal uses the same pairing, so a round trip keeps both values.
                connection.setServerType(ListSetting.fromString(hierarchicalStreamReader.getValue()));
                return true;
            case "CIsshPrivateKeyPassword":
                connection.advancedSettings.setPrivateKeyPassword(SslSettingsChange.getInstance().decrypt((byte[]) unmarshallingContext.convertAnother(connection, byte[].class)));
                return true;
            case "CIlastAccessed":
                // Instant.parse expects ISO-8601 text, which is what marshal produces through
                // Instant.toString; any other text throws DateTimeParseException.
                connection.setLastConnected(Instant.parse(hierarchicalStreamReader.getValue()));
                return true;
            default:
                return false;
        }
    }

    @Override // com.thoughtworks.xstream.converters.Converter
    public void marshal(Object obj, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        // Child nodes are written in a fixed order. VERSION must stay first because unmarshal
        // takes the first child as the version without checking its name.
        ConnectionNode connection = (ConnectionNode) obj;
        hierarchicalStreamWriter.startNode("VERSION");
        // The version is stored as the text "30", which ConnectionBuilder parses to the int 30.
        hierarchicalStreamWriter.setValue(Integer.toString(30));
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CI1");
        marshallingContext.convertAnother(connection.getId());
        hierarchicalStreamWriter.endNode();
        // CIPGrp and CIlastAccessed are left out when their value is null, so reading the data
        // back leaves those properties untouched.
        if (connection.getParentId() != null) {
            hierarchicalStreamWriter.startNode("CIPGrp");
            marshallingContext.convertAnother(connection.getParentId());
            hierarchicalStreamWriter.endNode();
        }
        hierarchicalStreamWriter.startNode("CIIsGroup");
        marshallingContext.convertAnother(connection.isGroup());
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CI2");
        hierarchicalStreamWriter.setValue(connection.getName());
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CI7");
        hierarchicalStreamWriter.setValue(connection.getUri());
        hierarchicalStreamWriter.endNode();
        // Credentials are written only when TLS is on. Otherwise an empty SecretChars goes under
        // the same tag, so a reader still finds CI8_v2.
        if (connection.isUseTls()) {
            hierarchicalStreamWriter.startNode("CI8_v2");
            marshallingContext.convertAnother(connection.credentials);
            hierarchicalStreamWriter.endNode();
        } else {
            hierarchicalStreamWriter.startNode("CI8_v2");
            marshallingContext.convertAnother(new SecretChars());
            hierarchicalStreamWriter.endNode();
        }
        hierarchicalStreamWriter.startNode("sshTunnel");
        marshallingContext.convertAnother(connection.advancedSettings);
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CIcolorID");
        marshallingContext.convertAnother(connection.getColorStoreId());
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CIserverAddresses");
        // Copied into an ArrayList so the list is written as that concrete type, whatever
        // collection getServers returns.
        marshallingContext.convertAnother(new ArrayList(connection.getServers()));
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CIproxyType");
        // Both settings are written through toString and read back through fromString in
        // unmarshalField.
        marshallingContext.convertAnother(connection.getServerType().toString());
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CIproxyProtocol");
        marshallingContext.convertAnother(connection.getProxyType().toString());
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CIproxyHost");
        marshallingContext.convertAnother(connection.getProxyHost());
        hierarchicalStreamWriter.endNode();
        hierarchicalStreamWriter.startNode("CIproxyPort");
        marshallingContext.convertAnother(connection.getProxyPort());
        hierarchicalStreamWriter.endNode();
        if (connection.lastConnected != null) {
            hierarchicalStreamWriter.startNode("CIlastAccessed");
            marshallingContext.convertAnother(connection.getLastConnected().toString());
            hierarchicalStreamWriter.endNode();
        }
    }

    /**
     * Final, so subclasses change reading only through createConnectionBuilder and unmarshalField.
     */
    @Override // com.thoughtworks.xstream.converters.Converter
    public final Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        // The first child node holds the format version
        hierarchicalStreamReader.moveDown();
        // The first child is taken as the version whatever its name; moveUp returns to the parent,
        // so the loop below starts at the second child.
        String value = hierarchicalStreamReader.getValue();
        hierarchicalStreamReader.moveUp();
        ConnectionBuilder createConnectionBuilder = createConnectionBuilder(value);
        // Each remaining child is visited once. An unknown tag is logged with its text and skipped
        // rather than failing the load.
        while (hierarchicalStreamReader.hasMoreChildren()) {
            hierarchicalStreamReader.moveDown();
            if (!unmarshalField(hierarchicalStreamReader.getNodeName(), hierarchicalStreamReader, unmarshallingContext, createConnectionBuilder)) {
                Logger.warn("Ignored value: {0}:{1}", hierarchicalStreamReader.getNodeName(), hierarchicalStreamReader.getValue());
            }
            hierarchicalStreamReader.moveUp();
        }
        // complete() runs after every field has been applied and before the connection is read
        // back from the builder.
        createConnectionBuilder.complete();
        ConnectionNode connection = createConnectionBuilder.getConnection();
        // These two steps can switch TLS on but never off: it stays on if it was already set, and
        // it also turns on when there are credentials, a non-empty SSH password or a non-empty key
        // passphrase. For example, a node with an empty CI8_v2 but a non-empty CIsshPassword still
        // ends up with useTls set to true.
        connection.setUseTls(connection.isUseTls() || connection.hasCredentials());
        connection.setUseTls(connection.isUseTls() || connection.getSshPassword().isNotEmpty() || connection.getSshKeyPassphrase().isNotEmpty());
        return connection;
    }
}

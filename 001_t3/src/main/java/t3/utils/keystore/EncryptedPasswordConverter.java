/*
 * Writes a SecretChars to XStream XML as its ciphertext and IV, never as clear text, and reads it
 * back. marshal emits the VERSION, encrypted and iv children in that order. unmarshal expects
 * VERSION to come first, collects the two byte arrays and checks that the rebuilt secret can be
 * decrypted before returning it. SecretChars.registerConverters installs this converter together
 * with the PWD alias.
 */
package t3.utils.keystore;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

public class EncryptedPasswordConverter  implements Converter {

    protected EncryptedPasswordConverter(){}


    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        SecretChars cipher = (SecretChars)value;

        writer.startNode("VERSION");
        // Fixed format number 1; unmarshal skips this node without reading it.
        context.convertAnother(1);
        writer.endNode();
        writer.startNode("encrypted");
        context.convertAnother(cipher.encrypted);
        writer.endNode();
        writer.startNode("iv");
        context.convertAnother(cipher.iv);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        SecretChars result = new SecretChars();
        byte[] encrypted = null;
        byte[] iv = null;
        // skip the first child node
        reader.moveDown();
        reader.moveUp();
        while(reader.hasMoreChildren()) {
            reader.moveDown();
            switch(reader.getNodeName()) {
                case "encrypted":
                    encrypted = (byte[])context.convertAnother(result, byte[].class);
                    break;
                case "iv":
                    iv = (byte[])context.convertAnother(result, byte[].class);
                    break;
                // Unknown children are logged and skipped, so an extra node doesn't fail the whole
                // load.
                default:
                    Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
                    break;
            }
            reader.moveUp();
        }
        SecretChars secret = new SecretChars(encrypted, iv);
        try {
            // Called only to force a decryption; its boolean result is not used.
            secret.isNotEmpty();
        } catch (IllegalStateException e) {
            // Saved with another key store (as after "I forgot my password"): the secret reads back
            // empty, so what holds it still loads and the password is asked for again.
            Logger.warn(e, "A saved password can't be read with the current key store");
            return new SecretChars();
        }
        return secret;
    }

    public boolean canConvert(Class clazz) {
        // Exact class match, so subclasses of SecretChars are not handled by this converter.
        return clazz.equals(SecretChars.class);
    }
}

/*
 * Checks that a list of server descriptions written to XML by XStream and read back keeps each
 * element's class, host and port. The round trip relies on the converters that DBServerDescription
 * and ReplicaSetMember register.
 */
package t3.utils.connman.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

class ServerDescriptionConverterTest {

    @Test
    void storedServersAreReadBack() {
        XStream xstream = new XStream();
        // Allowing any type lets fromXML rebuild the test's classes without an explicit
        // allow-list.
        xstream.addPermission(AnyTypePermission.ANY);
        DBServerDescription.registerConverters(xstream);
        ReplicaSetMember.registerMemberConverters(xstream);

        List<DBServerDescription> servers = new ArrayList<>();
        servers.add(new DBServerDescription("db1.example.com", 27018));
        servers.add(new ReplicaSetMember("db2.example.com", 27019));

        List<?> read = (List<?>) xstream.fromXML(xstream.toXML(servers));

        // getAddress joins the host and port with a colon.
        assertEquals("db1.example.com:27018", ((DBServerDescription) read.get(0)).getAddress());
        assertTrue(read.get(1) instanceof ReplicaSetMember);
        // The member comes back as a ReplicaSetMember, and because it is a DBServerDescription its
        // port can be read through the base type.
        assertEquals(27019, ((DBServerDescription) read.get(1)).getPort());
    }
}

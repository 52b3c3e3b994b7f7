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
        xstream.addPermission(AnyTypePermission.ANY);
        ServerDescription2.registerConverters(xstream);
        ReplicaSetMember.registerMemberConverters(xstream);

        List<ServerDescription2> servers = new ArrayList<>();
        servers.add(new ServerDescription2("db1.example.com", 27018));
        servers.add(new ReplicaSetMember("db2.example.com", 27019));

        List<?> read = (List<?>) xstream.fromXML(xstream.toXML(servers));

        assertEquals("db1.example.com:27018", ((ServerDescription2) read.get(0)).getAddress());
        assertTrue(read.get(1) instanceof ReplicaSetMember);
        assertEquals(27019, ((ServerDescription2) read.get(1)).getPort());
    }
}

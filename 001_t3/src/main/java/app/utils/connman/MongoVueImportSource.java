/*
 * Imports connections saved by MongoVue. On Windows it looks for connections.xml under per-user
 * folders, parses the XML with XStream into MConnection records, and each record can convert
 * itself into a MongoConnectionInfo. The walk over candidate paths, the file reading and the
 * first-match rule come from AbstractImportSource; this class supplies the paths and the parser.
 * The aliases must be registered on the XStream instance before parsing, which parseConnections
 * does itself. One shared instance is reached through getInstance.
 */
package app.utils.connman;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

import org.pmw.tinylog.Logger;

import t3.utils.ConnectionConvertible;
import t3.utils.Platform;
import t3.utils.Serialization;
import t3.utils.ssh.LocalizedEnum;

public class MongoVueImportSource extends AbstractImportSource {

  /**
   * Eager singleton; the private constructor stops other code from creating more instances.
   */
  private static MongoVueImportSource instance = new MongoVueImportSource();

  /**
   * One connection element; each public field is filled from the XML attribute of the same name
   * and holds that value as a string.
   */
  private static class MConnection implements Serializable, ConnectionConvertible {
    @XStreamAsAttribute public String          Name             = "";
    @XStreamAsAttribute public String          Server           = "";
    @XStreamAsAttribute public String          Port             = "";
    @XStreamAsAttribute public String          Username         = "";
    @XStreamAsAttribute public String          Password         = "";
    @XStreamAsAttribute public String          DBType           = "";
    @XStreamAsAttribute public String          IsPooled         = "";
    @XStreamAsAttribute public String          MoReadPreference = "";
    @XStreamAsAttribute public String          SshUseTunnel     = "";
    @XStreamAsAttribute public String          SshHost          = "";
    @XStreamAsAttribute public String          SshUsername      = "";
    @XStreamAsAttribute public String          SshPass          = "";
    @XStreamAsAttribute public String          SshPort          = "";
    @XStreamAsAttribute public String          SshSecurity      = "";
    @XStreamAsAttribute public String          SshKeyFile       = "";

    public MongoConnectionInfo toConnectionInfo() {
      MongoConnectionInfo retval = MongoConnectionInfo.createDefault();

      retval.setName(Name);
      // When the server and port add exactly one server, the connection is made standalone with
      // that server. Otherwise the default connection type is kept.
      retval.addServer(Server, Port);
      if(retval.getServers().size() == 1) {
        retval.setConnectionType(ConnectionType.STANDALONE);
        retval.setStandaloneServer(retval.getServers().get(0));
      }
      retval.setUserName(Username);
      retval.setPassword(Password.toCharArray(), true);
      // A non-empty user name switches authentication to SHA1. With no user name the default mode
      // stays.
      if(! Username.isEmpty()) {
        retval.setAuthenticationMode(AuthMethod.SHA1);
      }
      retval.setReplicaSetReadPreference(ReadPreferenceMode.fromString(MoReadPreference));
      // parseBoolean returns true only for "true" in any letter case, so an empty or any other
      // value leaves the tunnel off.
      retval.setSshEnabled(Boolean.parseBoolean(SshUseTunnel));
      retval.setSshHost(SshHost);
      retval.setSshPort(SshPort);
      retval.setSshUser(SshUsername);
      retval.setSshPassword(SshPass.toCharArray(), true);
      // A key file path selects private-key SSH authentication. Without one, password
      // authentication is chosen.
      if(! SshKeyFile.isEmpty()) {
        retval.setSshAuthType(LocalizedEnum.PRIVATE_KEY);
        retval.setSshPrivateKey(SshKeyFile);
      }
      else {
        retval.setSshAuthType(LocalizedEnum.PASSWORD);
      }

      return retval;
    }

    @Override
    public String toString() {

      // Lists every field in declaration order and ends with a newline, so printed records appear
      // one per line.
      return Arrays.asList(Name, Server, Port, Username, Password, DBType, IsPooled, MoReadPreference,
                           SshUseTunnel, SshHost, SshUsername, SshPass, SshPort, SshSecurity, SshKeyFile) +
      "\n";
    }
  }

  /**
   * XML root. registerAliases marks connections as an implicit collection, so MConnection elements
   * sit directly under the root and are gathered into this list.
   */
  private static class ArrayOfMConnection {
    @Getter public List<MConnection> connections = new ArrayList<>();
  }

  @Override
  public List parseConnections(String contents) throws ConnectionImportException {
    // the file holds passwords, so only its size is logged
    Logger.debug("Parsing " + contents.length() + " characters of MongoVue connections");
    try {
      XStream xs = Serialization.createXStream();
      registerAliases(xs);
      // The cast throws ClassCastException when the root element maps to another class, and that
      // case is reported below as an import error just like bad XML.
      return ((ArrayOfMConnection) xs.fromXML(contents)).connections;
    }
    catch(XStreamException | ClassCastException e) {
      throw new ConnectionImportException(e);
    }
    catch(Throwable t) {
      Logger.error(t);
      throw new ConnectionImportException(t, "Unexpected exception");
    }

  }

  /**
   * These aliases must be registered on the XStream instance that parseConnections reads with. Otherwise the element names will not map to these classes.
   */
  public static void registerAliases(XStream xs) {
    xs.alias("ArrayOfMConnection", ArrayOfMConnection.class);
    xs.addImplicitCollection(ArrayOfMConnection.class, "connections");
    xs.alias("MConnection", MConnection.class);
  }

  @Override
  public String getSourceName() {
    return "MongoVue";
  }

  /**
   * Builds MongoVUE/connections.xml under APPDATA, LOCALAPPDATA and TEMP in that order, skipping
   * variables that are unset or empty. The order matters because the first file that yields
   * connections is the one used. Other platforms get an empty list, so no file is read.
   */
  @SuppressWarnings("unchecked")
  protected List configFilePaths() {

    if(Platform.isWindows()) {
      return Arrays
                   .asList(System.getenv("APPDATA"), System.getenv("LOCALAPPDATA"), System.getenv("TEMP"))
                   .stream()
                   .filter(s -> (s != null && ! s.isEmpty()))
                   .map(s -> Paths.get(s, "MongoVUE", "connections.xml"))
                   .collect(Collectors.toList());
    }
    else {
      return Collections.emptyList();
    }
  }

  public static MongoVueImportSource getInstance() {
    return instance;
  }

  private MongoVueImportSource() {}

  /**
   * Runs a lookup of real files first, then parses an embedded sample with five connection
   * elements and prints each parsed record.
   */
  public static void main(String[] args) {

    String data = "<?xml version=\"1.0\"?>\n" + "<ArrayOfMConnection xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                  + "  <MConnection Name=\"localhost\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                  + "  <MConnection Name=\"172.19.4.82\" Server=\"172.19.4.82\" Port=\"27017\" Username=\"testuser\" Password=\"t\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"true\" SshHost=\"sshostaddres\" SshUsername=\"usernamessh\" SshPass=\"m\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"X:\\AnalysisController.java\" />\n"
                  + "  <MConnection Name=\"dbhost.example\" Server=\"dbhost.example\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                  + "  <MConnection Name=\"rsT1\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"PrimaryPreferred\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                  + "  <MConnection Name=\"rsss\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                  + "</ArrayOfMConnection>% ";

    getInstance().getConnections();

    try {
      List<MongoConnectionInfo> connections = getInstance().parseConnections(data);
      System.out.println("Expecting 5 connections:\n");
      connections.forEach(System.out::println);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Supplies the Windows config paths to the base class search.
   */
  @Override
  protected Iterable candidatePaths() {
    return configFilePaths();
  }
}

/*
 * Extends a server description with a MemberStatus that each instance creates for itself. The
 * status takes part in equality, in the text shown, and in ordering, where primaries come before
 * the other members.
 */
package t3.utils.connman.model;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

/** For Replica Sets */
@SuppressWarnings({"serial", "rawtypes"})
public class ReplicaSetMember extends DBServerDescription {

  /** Status of this replica set member */
  private final MemberStatus state;

  public ReplicaSetMember(String host, int port) {
    super(host, port);
    state = new MemberStatus(this);
  }

  // The argument goes to the parsing constructor, so it may include a port, as in db1:27018.
  public ReplicaSetMember(String host) {
    super(host);
    state = new MemberStatus(this);
  }

  public ReplicaSetMember(DBServerDescription s) {
    super(s.getHost(), s.getPort());
    state = new MemberStatus(this);
  }

  public ReplicaSetMember(ServerAddress address) {
    super(address);
    state = new MemberStatus(this);
  }

  /** Returns the status of this replica set member */
  public MemberStatus getState() {
    return state;
  }

  @Override
  public boolean equals(Object o) {
    // Two members are equal only when host and port match and their statuses match in message,
    // detail and primary flag.
    if (!super.equals(o)) return false;
    if (this == o) return true;
    if (!(o instanceof ReplicaSetMember)) return false;
    ReplicaSetMember srv = (ReplicaSetMember) o;
    return getState().equals(srv.getState());
  }

  @Override
  public String toString() {
    String str = getState().toString().trim();
    return super.toString() + (str.isEmpty() ? "" : " - " + str);
  }

  @Override
  public int compareTo(Object o) {
    if (!(o instanceof ReplicaSetMember)) return super.compareTo(o);
    ReplicaSetMember srv = (ReplicaSetMember) o;
    // A primary always comes before a non-primary, whatever the addresses: a primary at db2:27017
    // sorts before a secondary at db1:27017. Members with the same role fall back to host and port
    // order.
    if (getState().isPrimary() == srv.getState().isPrimary()) return super.compareTo(srv);
    return getState().isPrimary() ? -1 : 1;
  }

  public static void registerMemberConverters(XStream xstream) {
    xstream.registerConverter(new ReplicaSetMemberConverter());
    // Call this after, or together with, the DBServerDescription registration so member elements
    // have their own alias.
    xstream.alias("replicaSetMemberDescription", ReplicaSetMember.class);
  }
}

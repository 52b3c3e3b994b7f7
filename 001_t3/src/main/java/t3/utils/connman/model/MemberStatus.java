/*
 * Holds the display status of one replica set member: a message, a detail, an optional error and a
 * primary flag, plus a reference back to the member it belongs to.
 */
package t3.utils.connman.model;

import java.util.Objects;

/** Status information of a replica set member, shown in the GUI. */
public class MemberStatus {

  public String message;
  public String detail;
  public Throwable error;
  public boolean primary;
  final ReplicaSetMember owner;

  public MemberStatus(ReplicaSetMember server) {
    this.owner = server;
    message = "";
    detail = "";
    primary = false;
  }

  public boolean isPrimary() {
    return primary;
  }

  public boolean isSecondary() {
    return !primary;
  }

  /**
   * Equality uses only the message, the detail and the primary flag; the error and the owner play
   * no part.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MemberStatus)) return false;
    MemberStatus state = (MemberStatus) obj;
    return Objects.equals(this.message, state.message)
        && Objects.equals(this.detail, state.detail)
        && (this.primary == state.primary);
  }

  @Override
  public String toString() {
    return message;
  }
}

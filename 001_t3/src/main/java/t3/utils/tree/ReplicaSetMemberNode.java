/*
 * Wraps one replica set member under a ReplicaSetNode. Its connection, colours and status text
 * come from the parent group's connection and the member's state, and nodes sort by the member's
 * own ordering.
 */
package t3.utils.tree;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.ExceptionFormatter;
import t3.utils.connman.model.MemberStatus;
import t3.utils.connman.model.ReplicaSetMember;

public class ReplicaSetMemberNode extends SourceItem implements Comparable {
	
	ReplicaSetNode parentGroup;
	ReplicaSetMember member;
	
	public ReplicaSetMemberNode(ReplicaSetMember member, ReplicaSetNode parent) {
		this.member = member;
		this.parentGroup = parent;
	}

	public boolean isPrimary() {
		return getMember().getState().isPrimary();
	}

	@Override
	public MongoConnection getConnection() {
		return parentGroup.getConnection();
	}

	public ReplicaSetNode getParentGroup() {
		return parentGroup;
	}

	@Override
	public String getName() {
		return member.toString();
	}

	public ReplicaSetMember getMember() {
		return member;
	}

	public MongoConnectionInfo getTaskPool() {
		return getConnection().getConnectionInfo();
	}

	@Override
	public Color getColor() {
		// The colour key joins host and port with no separator, so host "db1" and port 27017 give
		// "db127017" under the replica set colour group.
		return getConnection().getDeploymentInfo().getColor(ReplicaSetNode.REPLICA_SET_COLOR_KEY, member.getHost() + member.getPort());
	}
	
	@Override
	public void setColor(Color color) {
		getConnection().getDeploymentInfo().setColor(color, ReplicaSetNode.REPLICA_SET_COLOR_KEY, member.getHost() + member.getPort());
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public void loadChildren(Consumer results, boolean forceRefresh) {
		
		MemberStatus state = getMember().getState();
		// Puts the status message and the formatted error on two lines; trim drops the leading or
		// trailing line break when one side is blank.
		String msg = String.format("%s\n%s", state.message, ExceptionFormatter.format(state.error)).trim();
		results.accept(msg);
	}

	@Override
	public int compareTo(Object obj) {
		// Objects that are not member nodes compare as equal, returning 0.
		if(!(obj instanceof ReplicaSetMemberNode))
		{
			return 0;
		}
		
		return member.compareTo(((ReplicaSetMemberNode)obj).getMember());
	}

	@Override
	public SourceItem getParentNode() {
		return getParentGroup();
	}
	
	
	
}

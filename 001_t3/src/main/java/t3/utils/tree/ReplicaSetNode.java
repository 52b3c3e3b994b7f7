/*
 * Groups the members of a replica set under a ConnectionNode and keeps one ReplicaSetMemberNode
 * per member. On refresh the nodes are matched against the connection's current member list.
 * Colours for the group and its members are stored under REPLICA_SET_COLOR_KEY in the connection's
 * deployment info.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.MongoConnection;
import t3.utils.connman.model.ReplicaSetMember;

public class ReplicaSetNode extends SourceItem {
	public static final String REPLICA_SET_COLOR_KEY = "$'replica set colors";
	
	private ConnectionNode server;
	/**
	 * Stays null until refreshMembers first runs; loadChildren uses that null to decide whether to
	 * fetch.
	 */
	private List members = null;
	
	public ReplicaSetNode(ConnectionNode server){
		this.server = server;
	}

	/**
	 * Updates the node list in place: nodes whose member has left are removed, members not yet
	 * wrapped get new nodes, and nodes for members still present are kept as the same objects.
	 * Membership is tested with contains, so it depends on ReplicaSetMember equality. The list is
	 * then sorted through the member nodes' compareTo.
	 */
	public List refreshMembers(){
		List newMemberList = this.getConnection().getReplicaSetMembers();

		if(this.members == null)
		{
			members = new ArrayList();
		}
		
		members.removeIf(n -> !newMemberList.contains(((ReplicaSetMemberNode)n).getMember()));

		List currentMembers = (List) members.stream().map(n -> ((ReplicaSetMemberNode)n).getMember()).collect(Collectors.toList());
		
		newMemberList.stream()
			.filter(m -> !currentMembers.contains(m))
			.forEach(n -> members.add(new ReplicaSetMemberNode((ReplicaSetMember)n, this)));
		
		Collections.sort(members);
		
		return members;
	}

	@Override
	public SourceItem getParentNode() {
		return server;
	}

	@Override
	public MongoConnection getConnection() {
		return server.getConnection();
	}

	@Override
	public String getName() {
		return "Replica Set Members";
	}

	@Override
	public Color getColor() {
		return getConnection().getDeploymentInfo().getColor(REPLICA_SET_COLOR_KEY);
	}
	
	@Override
	public void setColor(Color color) {
		getConnection().getDeploymentInfo().setColor(color, REPLICA_SET_COLOR_KEY);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public void loadChildren(Consumer results, boolean forceRefresh) {
		// Members are fetched only when the list has never been built; otherwise the existing
		// count is reported, for example "3 replica set members".
		if(members == null)
			refreshMembers();

		results.accept(members.size() + " replica set members");
	}

}

/*
 * Wraps a map and returns it typed as collection references mapped to collection nodes.
 */
package t3.eldanex.reschema;

import java.util.Map;

import t3.eldanex.reschema.model.CollectionNode;

class MapHolder{
	
	private final Map map;
	
	public MapHolder(Map map){
		this.map = map;
	}
	
	public Map<CollectionRef, CollectionNode> getMap(){
		return map;
	}
}

/*
 * Describes a MongoDB view and builds the create command for it; instances sort by name.
 */
package app.utils.connman;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

public class ViewDefinition implements Comparable {
	public String name;
	public String viewOn;
	public List pipeline;
	public Map options;

	public ViewDefinition(){
		name 	    = "";
		viewOn 		= null;
		pipeline 	= null;
		options 	= new HashMap();
	}

	public int compareByName(ViewDefinition o) {
		return name.compareTo(o.name);
	}

	@Deprecated
	public DBObject toDBObject(){
		DBObject result = new BasicDBObject();
		result.put("create"   , name);
		result.put("viewOn"   , viewOn);
		result.put("pipeline" , pipeline);
		result.put("options"  , options);
		return result;
	}

	/**
	 * Unlike toDBObject, which nests options under an "options" field, this merges each option
	 * into the top level of the command. A same-named option there would replace create, viewOn or
	 * pipeline.
	 */
	public Document toDocument(){
		Document result = new Document()
				.append("create"   , name)
				.append("viewOn"   , viewOn)
				.append("pipeline" , pipeline)
			;
		result.putAll(options);
		return result;
	}

	@Override
	public int compareTo(Object o){
		return compareByName((ViewDefinition) o);
	}
}

/*
 * Holds the four settings of a MongoDB $lookup aggregation stage and turns them into its document.
 */
package t3.eldanex.merge.wizard;

import com.mongodb.BasicDBObject;

public class LookupSpec
{
	private String localField;
	private String fromCollection;
	private String foreignField;
	private String asField;
	
	public LookupSpec()
	{
	}
	
	public LookupSpec(String fromCollection)
	{
		this.fromCollection = fromCollection;
	}
	
	public String getLocalField()
	{
		return localField;
	}
	
	public void setLocalField(String localField)
	{
		this.localField = localField;
	}
	
	public String getFromCollection()
	{
		return fromCollection;
	}
	
	public void setFromCollection(String fromCollection)
	{
		this.fromCollection = fromCollection;
	}
	
	public String getForeignField()
	{
		return this.foreignField;
	}
	
	public void setForeignField(String foreignField)
	{
		this.foreignField = foreignField;
	}
	
	public String getAsField()
	{
		return asField;
	}
	
	public void setAsField(String asField)
	{
		this.asField = asField;
	}
	
	public BasicDBObject toDbObject()
	{
		// Keys are added in the order localField, from, foreignField, as, and a field never set
		// goes in with a null value. The returned document is the stage body only and is not
		// wrapped under a $lookup key.
		BasicDBObject lookupValue = new BasicDBObject();
		lookupValue.append("localField", this.localField);
		lookupValue.append("from", this.fromCollection);
		lookupValue.append("foreignField", this.foreignField);
		lookupValue.append("as", this.asField);
		return lookupValue;
	}
}

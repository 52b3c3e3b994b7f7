package app.analysis.ui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * Query criteria encapsulation
 */
public class QueryCriteria {
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative value, so a default
	 * range excludes zero and negative numbers.
	 */
	private double minValue = Double.MIN_VALUE;
	private double maxValue = Double.MAX_VALUE;
	private Object checkValue;
	
	private QueryCriteria() {}

	/**
	 * Creates a range of values query criteria
	 * 
	 * @param min		Minimum value
	 * @param max		Maximum value
	 * @return			The range criteria
	 */
	public static QueryCriteria rangeOf(double min, double max) {
		QueryCriteria criteria = new QueryCriteria();
		criteria.minValue = min;
		criteria.maxValue = max;
		return criteria;
	}
	
	/**
	 * Creates a criteria representing an equality matching test
	 * 
	 * @param value		Expected value
	 * @return			The equality criteria
	 */
	public static QueryCriteria equalTo(Object value) {
		// serializing checks that the value can be encoded
		new Document("checkValue", value).toJson();
		QueryCriteria criteria = new QueryCriteria();
		criteria.checkValue = value;
		return criteria;
	}
	
	/**
	 * Converts the query criteria to a BSON document
	 * 
	 * @param field		Field name
	 * @return			The query document
	 */
	public Document toDocument(String field) {
		// An equality value takes priority; without one, the range becomes min <= value < max, for
		// example rangeOf(1, 5) gives {$and: [{f: {$gte: 1}}, {f: {$lt: 5}}]}.
		if (checkValue != null) {
			return new Document(field, checkValue);
		}
		
		List<Document> documents = new ArrayList<>();
		documents.add(new Document(field, new Document("$gte", minValue)));
		documents.add(new Document(field, new Document("$lt", maxValue)));
		return new Document("$and", documents);
	}
}

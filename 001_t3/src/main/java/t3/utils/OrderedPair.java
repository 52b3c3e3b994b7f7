package t3.utils;

/**
 * Helper class to store an ordered pair of values, ordered by the first value.
 *
 */
public class OrderedPair implements Comparable{

	public int first;
	public int second;

	public OrderedPair(int f, int s) {
		first = f;
		second = s;
	}
	
	public int compareByFirst(OrderedPair other){
		// Subtraction can overflow when the values are far apart, for example MAX_VALUE minus -1.
		return first - other.first;
	}

	@Override
	public int compareTo(Object other) {
		return compareByFirst((OrderedPair) other);
	}
}

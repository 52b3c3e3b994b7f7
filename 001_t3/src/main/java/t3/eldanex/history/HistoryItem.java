/*
 * Base type for one history entry, holding non-null text, an optional name and a timestamp, with
 * getType supplying the map key under which the text is written. Equality compares class, text and
 * name, treating a null name as empty. hashCode uses the text alone, which stays consistent
 * because equal items always share text. toMap writes the name, the text and the timestamp in
 * epoch milliseconds.
 */
package t3.eldanex.history;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class HistoryItem
{
	private String text;
	private Instant timestamp;
	protected String name;

	protected abstract String getType();

	public String getTimestampKey()
	{
		return "timestamp"; //$NON-NLS-1$
	}

	public String getNameKey()
	{
		return "name"; //$NON-NLS-1$
	}

	public HistoryItem(String item, Instant time)
	{
		init(item, time);
	}

	protected HistoryItem()
	{

	}

	private void init(String item, Instant time)
	{
		if (item == null)
			throw new IllegalArgumentException("AbstractHistoryItem text cannot be null!"); //$NON-NLS-1$
		text = item;
		setTimestamp(time);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String text)
	{
		name = text;
	}

	public void setTimestamp(Instant time)
	{
		timestamp = time;
	}

	public Instant getTimestamp()
	{
		return timestamp;
	}

	public boolean containsText(String searchStr)
	{
		if (searchStr == null)
			return false;
		// This is a case-sensitive substring match, and an empty search string matches every item.
		return text.contains(searchStr);
	}

	/**
	* Compares the stored text representations to determine if both entries are equal.
	*/
	public boolean hasSameText(HistoryItem other)
	{
		if (other == null)
			return false;
		if (this.text == null && other.text == null)
			return true;
		if (this.text == null)
			return false;
		return text.equals(other.text);
	}

	public  Map<String, Object> toMap()
	{
		Map<String, Object> map = new HashMap<>();
		map.put(getNameKey(), this.name);
		map.put(getType(), this.text);
		// toMap needs a timestamp to be set, because a null one makes this call throw a
		// NullPointerException.
		map.put(getTimestampKey(), this.getTimestamp()
				.toEpochMilli());
		return map;
	}

	@Override
	public String toString()
	{
		return text;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		HistoryItem that = (HistoryItem)o;
		return Objects.equals(text, that.text) && Objects
				.equals(Strings.nullToEmpty(name), Strings.nullToEmpty(that.name));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(text);
	}

}

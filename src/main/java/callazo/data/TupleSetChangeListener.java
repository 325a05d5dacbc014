/*
 * Callback handed an array of change entries, each with a change type and a tuple.
 */
package callazo.data;

public interface TupleSetChangeListener {
		
	public void dataChanged(final TupleSetChangeEntry[] entries);

}

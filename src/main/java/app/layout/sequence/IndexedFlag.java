package app.layout.sequence;

/**
 * Gives access to an index stored for an object.
 */
public interface IndexedFlag {

	/**
	 * Sets the index.
	 * @param numID the index.
	 */
	public void setIndex( final int numID );
	
	/**
	 * Gets the index.
	 * @return the index.
	 */
	public int getIndex();
	
	/**
	 * Checks if an index has been set.
	 * @return true if an index is available, false otherwise.
	 */
	public boolean isSet();
}

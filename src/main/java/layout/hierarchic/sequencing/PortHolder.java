package layout.hierarchic.sequencing;

/**
 * Interface for entities that carry port data.
 */
public interface PortHolder
{
	/** Constant identifying the source port. */
	public final static byte PORT_SOURCE = 0x01;

	/** Constant identifying the target port. */
	public final static byte PORT_TARGET = 0x02;

	/**
	 * Returns the port data associated with this entity.
	 */
	public Object getPortData();

	/**
	 * Sets the port data associated with this entity.
	 */
	public void setPortData(Object data);

	/**
	 * Returns the owner of this entity.
	 */
	public Object getOwner();

	/**
	 * Sets the flag of the given type for this entity.
	 * @see #PORT_SOURCE
	 * @see #PORT_TARGET
	 */
	public void setFlag(byte type, boolean b);

	/**
	 * Returns the flag of the given type for this entity.
	 * @see #PORT_SOURCE
	 * @see #PORT_TARGET
	 */
	public boolean getFlag(byte type);
}

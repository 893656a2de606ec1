package qualevio;

/**
 * An exception used by library operations in case they get cancelled.
**/
public class CancelledException extends RuntimeException
{
	public CancelledException(String message) { super(message); }
	public CancelledException() { this(""); }

	/*
	 * Checks the current interrupt status of the Thread associated
	 * with the current program flow. If the currently running thread
	 * has been interrupted, then a CancelledException is raised.
	 */

	public static void checkInterrupted()
	{ checkInterrupted(""); }

	/**
	 * The flag is cleared before throwing. A caller that catches this and must keep the interrupt
	 * has to set it again.
	 */
	public static void checkInterrupted(String message)
	{
		// resets the interrupted flag if set
		if(Thread.interrupted())
			throw new CancelledException(message);
	}

}

package graphml.io;

/**
 * An inter-edge entry: the path ids of the real end nodes of an edge that the hierarchy drew
 * between their representatives, and the id of that edge.
 */
public class TypedAttribute
{
	private String sourcePath;
	private String targetPath;
	/**
	 * Negative means none, and EdgeWriter then leaves out the representative key.
	 */
	private int representative;

	/**
	 * @param representative the id of the drawn edge, or a negative value for none
	 */
	public TypedAttribute(String sourcePath, String targetPath, int representative)
	{
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.representative = representative;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	public String getTargetPath()
	{
		return targetPath;
	}

	public int getRepresentative()
	{
		return representative;
	}
}

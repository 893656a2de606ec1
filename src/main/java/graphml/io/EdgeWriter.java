package graphml.io;

import java.io.IOException;

/**
 * Writes an inter-edge entry using the keys sourcePath, targetPath
 * and, if set, representative.
 */
public class EdgeWriter implements ItemWriter {
	private ElementMapping goto_;
	
	public EdgeWriter(ElementMapping hs) {
		this.goto_ = hs;
	}
	/**
	 * @param obj a {@link b} entry.
	 */
	public void write(Object obj, XmlWriter xmlWriter) throws IOException  {
		// Anything other than a TypedAttribute fails here with a ClassCastException.
		TypedAttribute a = (TypedAttribute)obj;
		// Both paths are written for every entry, in this order, before the optional
		// representative.
		xmlWriter.writeStringAttribute("sourcePath", a.getSourcePath());
		xmlWriter.writeStringAttribute("targetPath", a.getTargetPath());
		// A negative value means no representative, so the key is left out.
		if (a.getRepresentative() >= 0)
			xmlWriter.writeAttribute("representative", a.getRepresentative());
	}

}

package y.g.a;

import java.io.IOException;

/**
 * Writes an inter-edge entry using the keys sourcePath, targetPath
 * and, if set, representative.
 */
public class z implements p {
	private x goto_;
	
	public z(x hs) {
		this.goto_ = hs;
	}
	/**
	 * @param obj a {@link b} entry.
	 */
	public void a(Object obj, h xmlWriter) throws IOException  {
		b a = (b)obj;
		xmlWriter.if_("sourcePath", a.if_());
		xmlWriter.if_("targetPath", a.a());
		// A negative value means no representative, so the key is left out.
		if (a.do_() >= 0)
			xmlWriter.a("representative", a.do_());
	}

}

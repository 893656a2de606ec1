/*
 * Loads an SVG document with Batik into a graphics node and paints it stretched to the view's
 * current box, then paints labels and, when selected, handles. The URL constructor sizes the view
 * to the document; the copy constructor shares the parsed image with copies.
 */
package a.a.a;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.io.IOException;
import java.net.URL;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;

import graph.view.AbstractNodeView;

/**
 * Node realizer that paints an SVG image scaled into the node's bounds.
 */
public class b extends AbstractNodeView
{
	private GraphicsNode image;
	private Dimension2D imageSize;

	public b()
	{
		super();
	}

	/**
	 * Reads the image; the node takes the image's size.
	 */
	public b(URL url) throws IOException
	{
		super();
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		Document doc = factory.createDocument(url.toString());
		UserAgentAdapter agent = new UserAgentAdapter();
		BridgeContext ctx = new BridgeContext(agent, new DocumentLoader(agent));
		this.image = new GVTBuilder().build(ctx, doc);
		// The document size is kept so that painting can compute stretch factors; the view starts
		// at exactly this size, so the first paint uses a scale of 1.
		this.imageSize = ctx.getDocumentSize();
		setSize(imageSize.getWidth(), imageSize.getHeight());
	}

	public b(AbstractNodeView r)
	{
		super(r);
		// A source of any other view class has no image, so the copy paints only labels and
		// handles.
		if (r instanceof b) {
			this.image = ((b) r).image;
			this.imageSize = ((b) r).imageSize;
		}
	}

	public AbstractNodeView copyInto(AbstractNodeView r)
	{
		return new b(r);
	}

	protected void paintShape(Graphics2D g)
	{
		if (image != null && imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
			// The transform is restored afterwards so that the translate and scale do not carry
			// over into the label and handle painting that follows.
			AffineTransform saved = g.getTransform();
			g.translate(getX(), getY());
			g.scale(getWidth() / imageSize.getWidth(), getHeight() / imageSize.getHeight());
			image.paint(g);
			g.setTransform(saved);
		}
		paintLabels(g);
		if (isSelected()) {
			paintHandles(g);
		}
	}
}

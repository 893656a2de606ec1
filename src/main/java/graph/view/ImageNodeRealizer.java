/*
 * Draws a node as an image stretched over the node's bounds, followed by its labels and, when
 * selected, its handles. Setting a URL loads the image and resizes the node to it, and copies from
 * another image realizer share its URL and image.
 */
package graph.view;

import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Node realizer drawn as an image scaled to the node's bounds.
 */
public class ImageNodeRealizer extends AbstractNodeView {

    private URL imageURL;
    private Image image;

    public ImageNodeRealizer() {
        super();
    }

    public ImageNodeRealizer(AbstractNodeView r) {
        super(r);
        // A copy of any other realizer keeps a null URL and image, so only its labels and handles
        // are drawn.
        if (r instanceof ImageNodeRealizer) {
            ImageNodeRealizer ir = (ImageNodeRealizer) r;
            imageURL = ir.imageURL;
            image = ir.image;
        }
    }

    public AbstractNodeView copyInto(AbstractNodeView r) {
        return new ImageNodeRealizer(r);
    }

    public URL getImageURL() {
        return imageURL;
    }

    /** Loads the image; the node takes the image's size. */
    public void setImageURL(URL url) {
        imageURL = url;
        image = url == null ? null : new ImageIcon(url).getImage();
        // Image.getWidth returns -1 while the width is unknown, so the node keeps its size in that
        // case.
        if (image != null && image.getWidth(null) > 0) {
            setSize(image.getWidth(null), image.getHeight(null));
        }
    }

    public Image getImage() {
        return image;
    }

    protected void paintShape(Graphics2D g) {
        if (image != null) {
            g.drawImage(image, (int) getX(), (int) getY(), (int) getWidth(), (int) getHeight(), null);
        }
        paintLabels(g);
        if (isSelected()) {
            paintHandles(g);
        }
    }
}

package y.g.a;

import java.awt.Font;
import java.io.IOException;

import graph.view.AbstractLabel;
import graphml.io.ItemWriter;
import graphml.io.XmlWriter;

/**
 * Writes what node and edge labels have in common: the text, the font, the colours that are set
 * and, for a hidden label, its visibility.
 */
public class af implements ItemWriter {

  public void write(Object obj, XmlWriter xmlWriter) throws IOException {
    AbstractLabel label = (AbstractLabel) obj;
    xmlWriter.writeStringAttribute("text", label.getText());
    xmlWriter.writeAttribute("fontSize", label.getFontSize());
    xmlWriter.writeStringAttribute("fontStyle", fontStyle(label.getFontStyle()));
    xmlWriter.writeStringAttribute("fontName", label.getFontName());
    // Colours that are not set are not written.
    if (label.getTextColor() != null) {
      xmlWriter.writeStringAttribute("color", y.g.f.a(label.getTextColor()));
    }
    if (label.getBackgroundColor() != null) {
      xmlWriter.writeStringAttribute("fill", y.g.f.a(label.getBackgroundColor()));
    }
    if (label.getLineColor() != null) {
      xmlWriter.writeStringAttribute("outline", y.g.f.a(label.getLineColor()));
    }
    // Visibility is written only when false.
    if (!label.isVisible()) {
      xmlWriter.writeAttribute("visible", false);
    }
  }

  /**
   * The name written for a font style: plain, bold, italic or bolditalic.
   */
  public static String fontStyle(int style) {
    // Anything but an exact match of these styles, including PLAIN, gives plain.
    switch (style) {
      case Font.BOLD:
        return "bold";
      case Font.ITALIC:
        return "italic";
      case Font.BOLD | Font.ITALIC:
        return "bolditalic";
      default:
        return "plain";
    }
  }

  /**
   * The font style that a name written by fontStyle stands for.
   */
  public static int parseFontStyle(String name) {
    // Inverse of fontStyle: "bolditalic" starts with bold and ends with italic, giving BOLD |
    // ITALIC. Unknown names give PLAIN; a null name throws NullPointerException.
    int style = Font.PLAIN;
    if (name.startsWith("bold")) {
      style |= Font.BOLD;
    }
    if (name.endsWith("italic")) {
      style |= Font.ITALIC;
    }
    return style;
  }
}

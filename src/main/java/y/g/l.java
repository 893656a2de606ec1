package y.g;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import graph.view.Graph2D;
import graph.view.Graph2DView;

/**
 * Writes the picture of the graph's current view as a grid of tiles, each an image file of the
 * wrapped image handler named after the file with the row and column added, and optionally an
 * HTML page that shows the tiles put together.
 */
public class l extends e {
  private e handler;
  private int columns = 2;
  private int rows = 2;
  private boolean html;

  public l(e handler) {
    this.handler = handler;
  }

  public void do_(int columns) {
    this.columns = columns;
  }

  public void if__5(int rows) {
    this.rows = rows;
  }

  public void new_(boolean html) {
    this.html = html;
  }

  /**
   * The tile files are named like the file, with _row_column before its extension.
   */
  public void a(Graph2D graph, String fileName) throws IOException {
    // The current view must be a Graph2DView; otherwise the cast throws.
    Graph2DView view = (Graph2DView) graph.getCurrentView();
    int width = view.getWidth();
    int height = view.getHeight();
    double x = view.toWorldX(0);
    double y = view.toWorldY(0);
    double zoom = view.getZoom();
    // Rounded up so the tiles cover the view: width 1001 in 2 columns gives tiles 501 and 500
    // wide.
    int tileWidth = (width + columns - 1) / columns;
    int tileHeight = (height + rows - 1) / rows;
    PrintWriter page = html ? new PrintWriter(new FileWriter(baseName(fileName) + ".html")) : null;
    if (page != null) {
      page.println("<html><body><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    }
    try {
      for (int r = 0; r < rows; r++) {
        if (page != null) {
          page.println("<tr>");
        }
        for (int c = 0; c < columns; c++) {
          String tile = tileName(fileName, r, c);
          // Tile offsets are pixels, divided by the zoom to get world units.
          view.setViewPoint(x + c * tileWidth / zoom, y + r * tileHeight / zoom);
          // The last row and column take only what remains.
          view.setSize(Math.min(tileWidth, width - c * tileWidth), Math.min(tileHeight, height - r * tileHeight));
          // The wrapped handler writes the view as it is now set: one tile.
          handler.a(graph, tile);
          if (page != null) {
            page.println("<td><img src=\"" + new File(tile).getName() + "\"></td>");
          }
        }
        if (page != null) {
          page.println("</tr>");
        }
      }
    } finally {
      // The view's point and size are restored even when a tile fails.
      view.setViewPoint(x, y);
      view.setSize(width, height);
      if (page != null) {
        page.println("</table></body></html>");
        page.close();
      }
    }
  }

  private static String baseName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    // Only a dot after the last separator starts an extension: with / as separator, "out/a.b/img"
    // has none.
    return dot > fileName.lastIndexOf(File.separatorChar) ? fileName.substring(0, dot) : fileName;
  }

  static String tileName(String fileName, int row, int column) {
    // "map.png" at row 1, column 0 gives "map_1_0.png"; a name without extension gets the suffix
    // at its end.
    return baseName(fileName) + "_" + row + "_" + column + fileName.substring(baseName(fileName).length());
  }

  /**
   * Not tiled: write and read go straight to the wrapped handler.
   */
  public void write(Graph2D graph, OutputStream out) throws IOException {
    handler.write(graph, out);
  }

  public void read(Graph2D graph, InputStream in) throws IOException {
    handler.read(graph, in);
  }
}

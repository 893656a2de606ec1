package app.path;

/**
 * used to provide additional box information.
 */
public class LabelInfo extends NodeBox implements Boundable {

  /** 
   * x coordinate of anchor point of the labelinfo box.
   */
  public final double x;

  /** 
   * y coordinate of anchor point of the labelinfo box.
   */
  public final double y;

  /** 
   * cached Point2 information here
   */
  private Point2 cachedPoint;

  /** 
   * Default constructor.
   */
  public LabelInfo() {
    super(0,0);
    this.x = 0;
    this.y = 0;
  }
  
  /**
   * Creates a new LabelInfo instance from the
   * given parameters.
   */
  public LabelInfo(Point2 point, NodeBox b) {
    // The given point is kept as the cache, so getPoint returns that same instance.
    super(b.width,b.height);
    this.x = point.xCoord;
    this.y = point.yCoord;
    cachedPoint = point;
  }
  
  /**
   * Creates a new LabelInfo instance 
   * where location and size information 
   * is given explicitly.
   */
  public LabelInfo(double x, double y, double width, double height) {
    super(width,height);
    this.x = x;
    this.y = y;
  }

  /**
   * Retrieves the x coordinate of the anchor point
   * of this LabelInfo.
   */
  public final double getX() {
    return x;
  }

  /**
   * Retrieves the y coordinate of the anchor point
   * of this LabelInfo.
   */
  public final double getY() {
    return y;
  }

  /**
   * Retrieves a Point2 object describing the 
   * anchor point of this LabelInfo.
   */
  public final Point2 getPoint() {
    // Built lazily; x and y are final, so the cached point never needs refreshing for them.
    if ( cachedPoint == null ) {
      cachedPoint = new Point2(x,y);
    }
    return cachedPoint;
  }

  /**
   * Implements the {@link app.path.Boundable} interface.
   * 
   * @return this.
   */
  public LabelInfo getBounds() { return this; }
  
  /**
   * Implements the {@link app.path.Boundable} interface.
   */
  public boolean contains(double x, double y) {
    // Half-open: the left and top edges belong to the box, the right and bottom do not. With x 0
    // and width 10, 0 is inside and 10 is outside.
    return (x >= this.x) && ((x - this.x) < this.width)  &&
           (y >= this.y) && ((y - this.y) < this.height);
  }
  
  /**
   * Implements the {@link app.path.Boundable} interface.
   */
  public boolean containsPoint(Point2 point) {
    return contains(point.xCoord,point.yCoord);
  }
  
  /**
   * Checks whether the two boxes overlap.
   */
  public static boolean intersects(LabelInfo box1, LabelInfo box2) {
    // Strict comparisons, so boxes that only share an edge do not overlap, e.g. x 0 width 10
    // against x 10.
    return
      box1.x+box1.width > box2.x &&
      box1.y+box1.height > box2.y &&
      box1.x < box2.x+box2.width &&
      box1.y < box2.y+box2.height;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[");
    buffer.append(x);
    buffer.append(',');
    buffer.append(y);
    buffer.append(',');
    buffer.append(width);
    buffer.append(',');
    buffer.append(height);
    buffer.append(']');
    return buffer.toString();
  }

  /**
   * Overwritten for proper implementation of equals/hashCode.
   */
  public int hashCode() {
    long temp = (Double.doubleToLongBits(x) >> 1) ^ Double.doubleToLongBits(y);
    // Mixes the NodeBox hash with the bits of x and y.
    return (super.hashCode() << 1) ^ ((int)(temp  ^ (temp >> 32)));
  }
  
  /**
   * overwritten for proper implementation of equals/hashCode.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    else {
      if (!(obj instanceof LabelInfo)) {
        return false;
      } else {
        LabelInfo otherBox = (LabelInfo) obj;
        // Anchor and size are compared exactly as doubles.
        return
            otherBox.x==x && otherBox.y==y &&
            otherBox.width == width && otherBox.height == height;
      }
    }
  }
  
  /**
   * overwritten to provide a natural ordering
   * that is compatible with equals.
   */
  public int compareTo(Object obj) {
    // Orders by x, then y, then falls back to NodeBox.compareTo; a non-LabelInfo argument throws
    // ClassCastException.
    LabelInfo b = (LabelInfo)obj;
    if ( this.x < b.x ) {
      return -1;
    } else if ( this.x > b.x ) {
      return 1;
    } 
    if ( this.y < b.y ) {
      return -1;
    } else if ( this.y > b.y ) {
      return 1;
    }
    return super.compareTo(obj);
  }
}

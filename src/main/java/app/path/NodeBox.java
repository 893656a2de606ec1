package app.path;

/** Represents a node size
 *
 */
public class NodeBox implements Comparable{
   public final double width, height;

   public NodeBox( double width, double height ){
      this.width = width;
      this.height = height;
   }

   public final double getWidth() { return width; }
   public final double getHeight() { return height; }

   /**
    * Two NodeBoxes are equal iff their width and height property is equal
    */
   public boolean equals( Object object ){
      if ( this == object ){
          return true;
      }
      if( ! (object instanceof NodeBox ))
      return false;

      NodeBox box = (NodeBox) object;
      return box.width == width && box.height == height;
   }

   /**
    * @return hash dependent on the width and height value
    * 	of this box respectively
    */
   public int hashCode(){
	   // Combines both doubles so that boxes equal under equals also get equal hashes.
	   long bits = Double.doubleToLongBits( width ) << 1 ^ Double.doubleToLongBits( height );
	   return (int) (bits ^ (bits >> 32));
   }

   public String toString(){
      return new String("W: " + width + " H: " + height);
   }

   /**
    * Orders NodeBoxes by their width and then by their height.
    *
    * @return 0 if this NodeBox equals specified NodeBox,
    * 	       -1 if this NodeBox is smaller than the specified one,
    *          1 if it is bigger
 	*/
   /*
	* Comparable requirements
	* 1. sgn(x.compareTo(y)) == -sgn(y.compareTo(x))
	* 2. (x.compareTo(y)>0 && y.compareTo(z)>0 ) -> x.compareTo(z)>0
	* 3. x.compareTo(y)==0 -> sgn(x.compareTo(z))==sgn(y.compareTo(z))
	*/
   public int compareTo( Object o ){
   	  NodeBox box = (NodeBox) o;
   	  // Equal width and height gives 0, matching equals; after that, width decides and then
   	  // height.
   	  if( equals( box ) ) return 0;

   	  if( box.width > width) return -1;
   	  if( box.width < width) return 1;

   	  if( box.height > height) return -1;
   	  if( box.height < height) return 1;
	  return 0;
   }
}

/*
 * Replaces BitSet's search, count and range methods with plain per-bit loops over size(), the
 * number of bits currently allocated.
 */
package app.layout;

import java.util.BitSet;

class ExtendedBitSet extends BitSet{
	
	private static boolean verbose = false;
    
	
	public ExtendedBitSet(){
		super();
	}
	
	public ExtendedBitSet(int nbits){
		super(nbits);
	}
	
	public int nextSetBit(int startIndex){
        int size = size();
        for(int i = startIndex; i < size; i++){
            if(get(i)){
                return i;
			}
        }
        // Returns -1 when no bit from startIndex onward is set, and also when startIndex is at or
        // beyond size().
        return -1;
    }
	
	public int cardinality(){
		int count = 0;
		int size = size();
		for(int i=0;i<size;i++){
			if(get(i))count++;
		}
		return count;
	}
	public void clear(int fromBit, int toBit){
		for(int i=fromBit;i<toBit;i++)clear(i);
	}
	public void set(int fromBit, int toBit){
		for(int i=fromBit;i<toBit;i++)set(i);
	}

}

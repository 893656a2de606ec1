/*
 * An option item whose value is a java.awt.Color: it fixes the item's class type to Color, accepts
 * only Color or null values, and carries four boolean flags that the caller sets.
 */
package ui.option;

import java.awt.Color;

public class ColorItem extends ObjectOptionItem {

    private boolean flag1;

    private boolean flag2;

    private boolean flag3;

    private boolean flag4;

    public ColorItem(String name, Color color) {
        // Defaults: the first three flags false, the fourth true.
        this(name, color, false, false, false, true);
    }

    public ColorItem(String name, Color color, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4) {
        super(name, color);
        // Looks up the Color class once, stores it in the static colorClass, and reuses it for
        // later items.
        setClassType(colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass );
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
    }
    
    public String getTypeName() {
    	return "Color";
    }
    
    public void setValue(Object value) {
    	// A null value passes; any non-Color value throws before the superclass stores anything.
    	if ((value instanceof Color) || (null == value)) {
    		super.setValue(value);
    	} else {
    		throw new IllegalArgumentException("arguement type mismatch");
    	}
    }
    
    public boolean getFlag1() {
		return flag1;
	}

	public boolean getFlag2() {
		return flag2;
	}

	public boolean getFlag3() {
		return flag3;
	}

	public boolean getFlag4() {
		return flag4;
	}

	static Class colorClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an unchecked error, so callers need no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

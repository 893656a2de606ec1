package ui.option;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model of recently used colors, at most maxSize entries long. position counts the
 * entries, so it is the 1-based position of the last color inserted.
 */
class ColorPalette extends DefaultComboBoxModel implements ColorModel
{
    private int maxSize,  // max size of this palette
            position;  // next position to insert color

    /**
    * Creates a new ColorPalette with specified size.
    */
    public ColorPalette(int size)
    {
        maxSize = size;
    }
    /**
    * Creates a new ColorPalette with the specified size 
    * and fills the palette with the colors in the specified
    * collection. Any number of colors can be specified, but 
    * only the (size) will be used.
    */
    public ColorPalette(int size, Collection colors)
    {
        this(size);
        Iterator it  = colors.iterator();
        while(it.hasNext())
            addColor((Color) it.next());
    }
    /**
    * Increases position counter and inserts the specified color 
    * in this palette.
    *
    * @return the position at which the specified color was inserted
    */
    public int addColor(Color color)
    {
        int index = getIndexOf(color);
        // A color already present is removed and counted out, so inserting it again moves it to
        // the end without growing the list. For example, A,B,C plus B gives A,C,B.
        if(index >= 0)
        {
            /* decrease position and restore size if this color 
            * already exist in the menu 
            */
            removeElement(color);
            position--;
        }
        position++;
        // When full, the oldest entry at index 0 is dropped. For example, with maxSize 3, A,B,C
        // plus D gives B,C,D and returns 3.
        if(position == maxSize+1)
        {
            removeElementAt(0);
            position--;
        }
        if(position >= getSize())
            addElement(color);
        else
            setColorAt(position, color);
        return position;
    }
    public Color getSelectedColor()
    {
        return (Color)getSelectedItem();
    }
    /**
    * Selects the specified color.
    */
    public void selectColor(Color newColor)
    {
        setSelectedItem(newColor);
    }
    /**
    * Sets the specified color at the specified position.
    */
    public void setColorAt(int pos, Color color)
    {
        removeElementAt(pos);
        insertElementAt(color, pos);
    }
    public Color getColorAt(int pos)
    {
        return (Color)getElementAt(pos);
    }
    /**
    * Returns the maximum size of this palette.
    */
    public int getColumnCount()
    {
        return maxSize;
    }
    /**
    * Sets the new maximum size of this palette.
    */
    public void setMaxSize(int newMaxSize)
    {
        maxSize = newMaxSize;
    }
}

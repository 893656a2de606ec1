package y.io;

import java.awt.Color;

/**
 * Reads the colours of the graph file formats, written as #RRGGBB or, with an alpha value,
 * #RRGGBBAA.
 */
public class GraphColors
{
	/**
	 * Returns null for a value that is no such colour.
	 */
	public static Color parseColor(String value)
	{
		if (value == null || !value.startsWith("#") || (value.length() != 7 && value.length() != 9))
		{
			return null;
		}
		try
		{
			int rgb = Integer.parseInt(value.substring(1, 7), 16);
			// Six digits mean full opacity: #FF8000 gives red 255, green 128, blue 0 and alpha
			// 255.
			int alpha = value.length() == 9 ? Integer.parseInt(value.substring(7), 16) : 255;
			return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, alpha);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}

package graphml.io;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles one scope of the parsed file and its attributes. Child handlers are registered by scope
 * name; a nested scope with a registered name goes to that child, which is reset at its start and
 * reports back through onChildEnd at its end. Scopes with other names are skipped with all they
 * hold. Attribute values are kept as text.
 */
public class ElementHandler implements Parser.Handler
{
	protected Map attributes = new HashMap();
	private Map children = new HashMap();
	private ElementHandler current;
	/**
	 * The depth of scopes being skipped. Attributes met while it is above zero are dropped.
	 */
	private int skipped;

	public void addChild(String name, ElementHandler child)
	{
		children.put(name, child);
	}

	/**
	 * Called when the scope of this handler begins; forgets the attributes read before.
	 */
	public void reset()
	{
		attributes = new HashMap();
		current = null;
		skipped = 0;
	}

	/**
	 * Called when a child's scope has ended, after the child's onEnd.
	 */
	public void onChildEnd(ElementHandler child)
	{
	}

	/**
	 * Called when the scope of this handler ends.
	 */
	public void onEnd()
	{
	}

	public Object getResult()
	{
		return null;
	}

	public void setAttribute(String key, String value)
	{
		// A later value for the same key replaces the earlier one.
		attributes.put(key, value);
	}

	/**
	 * Returns the value of key, or the empty string where it is missing.
	 */
	public String getString(String key)
	{
		Object value = attributes.get(key);
		return value == null ? "" : value.toString();
	}

	public double getDouble(String key)
	{
		// A missing key gives 0. A key that is present but not numeric throws
		// NumberFormatException.
		return attributes.containsKey(key) ? Double.parseDouble(getString(key)) : 0;
	}

	public int getInt(String key)
	{
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue)
	{
		// The value is parsed as a double and then truncated, so "2.9" gives 2 and "-2.9" gives
		// -2.
		return attributes.containsKey(key) ? (int) getDouble(key) : defaultValue;
	}

	/**
	 * True for the values 1 and true.
	 */
	public boolean getBoolean(String key)
	{
		String value = getString(key);
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	private boolean isOpen()
	{
		// True while this handler is inside a nested scope that it has not yet closed.
		return current != null || skipped > 0;
	}

	public void beginScope(String name)
	{
		// While a child is active, every event goes to it, so the child handles its own nesting
		// and skipping.
		if (current != null)
		{
			current.beginScope(name);
		}
		else if (skipped > 0 || !children.containsKey(name))
		{
			// An unregistered name, or any scope inside a skipped one, only raises the depth.
			// Nothing inside it is read.
			skipped++;
		}
		else
		{
			current = (ElementHandler) children.get(name);
			// Child handlers are reused, so the reset must run before the child's first attribute.
			// Otherwise values from an earlier scope of the same name would remain.
			current.reset();
		}
	}

	public void endScope(String name)
	{
		// The end belongs to the child while the child is still inside a scope of its own.
		// Otherwise it closes the child.
		if (current != null && current.isOpen())
		{
			current.endScope(name);
		}
		else if (current != null)
		{
			ElementHandler child = current;
			// current is cleared before the callbacks run, so this handler is already back at its
			// own level.
			current = null;
			child.onEnd();
			onChildEnd(child);
		}
		else if (skipped > 0)
		{
			// With no child and no skipped scope, an unmatched end is ignored.
			skipped--;
		}
	}

	public void writeStringAttribute(String name, String value)
	{
		if (current != null)
		{
			current.writeStringAttribute(name, value);
		}
		else if (skipped == 0)
		{
			setAttribute(name, value);
		}
	}

	public void writeNumberAttribute(String name, Number value)
	{
		// Numbers are stored as their text, so Integer 3 becomes "3" and Double 3.0 becomes "3.0".
		writeStringAttribute(name, value.toString());
	}
}

package org.weldavex.client;

/**
 * Class Evidence is a class to hold any information as an evidence.
 */
public class Evidence extends AttrValue
{
    public Evidence()
    {
	super();
	// Starts as an empty string rather than null.
	value = ( String ) ( "" );
    }
    public Evidence( String v )
    {
	setValue( v );
    }
    public Evidence( String v[] )
    {
	setValues( v );
    }
    public Evidence( Evidence e )
    {
	// Copies the value field directly, not through setValue.
	value = ( String ) e.value;
    }
}

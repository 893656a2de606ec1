/*
 * Wraps one JAXP parser plus a few DOM helpers; initDOM must run first, because it builds the
 * document builder that newDocument and every loadXML overload use. Saving goes through the
 * saveXMLSub overloads. These turn output streams into writers in the configured encoding, then
 * either serialize an element with the DOM Load and Save serializer or write a string as is. The
 * remaining helpers walk or extend an element's direct children. The encoding field is shared by
 * parsing, by the stream-to-writer conversion and by the serializer's declared output encoding.
 */
package org.weldavex.client;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMOpsR
{
	private DocumentBuilderFactory	documentBuilderFactory;
	/**
	 * Both builder fields stay null until initDOM succeeds, and newDocument and loadXML
	 * dereference documentBuilder without a check.
	 */
	private DocumentBuilder			documentBuilder;
	/**
	 * Used as the decoding hint in loadXML(InputStream, String), as the charset of the
	 * OutputStreamWriter on stream saves, and as the serializer's output encoding.
	 */
	private String					encoding = "UTF-8";
	private String 					javaEncoding = "UTF8";
	private int						lastPrintable = Integer.MAX_VALUE;
	private boolean					indent = true;

	public String getEncoding()
	{
		return encoding;
	}
	public void setEncoding( final String encoding )
	{
		this.encoding = encoding;
	}
	public String getJavaEncoding()
	{
		return javaEncoding;
	}
	public void setJavaEncoding( final String javaEncoding )
	{
		this.javaEncoding = javaEncoding;
	}
	public int getLastPrintable()
	{
		return lastPrintable;
	}
	public void setLastPrintable( final int lastPrintable )
	{
		this.lastPrintable = lastPrintable;
	}
	public boolean getIndent()
	{
		return indent;
	}
	public void setIndent( final boolean indent )
	{
		this.indent = indent;
	}
	/**
	 * Returns false instead of throwing when any step fails, which can leave the factory set but
	 * the builder unset, so callers should check the result before parsing.
	 */
	public boolean initDOM() {
		try {
			// The current factory property is captured so it can be put back once the factory has
			// been created with the implementation named on the next line.
			final String defaultValue = System.getProperty( "javax.xml.parsers.DocumentBuilderFactory" );
			System.setProperty( "javax.xml.parsers.DocumentBuilderFactory", "org.apache.crimson.jaxp.DocumentBuilderFactoryImpl" );
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// External general entities, external parameter entities and external DTD loading are
			// switched off; disableFeature lets initDOM go on with parsers that do not know a
			// feature.
			disableFeature( documentBuilderFactory, "http://xml.org/sax/features/external-general-entities" );
			disableFeature( documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities" );
			disableFeature( documentBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd" );
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Any entity that still needs resolving gets an empty input, so nothing is read from
			// its system or public id.
			documentBuilder.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity( final String publicId, final String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			});
			if ( defaultValue != null ) {
				System.setProperty( "javax.xml.parsers.DocumentBuilderFactory", defaultValue );
			}
			return true;
		} catch ( final Exception e ) {
			return false;
		}
	}
	/**
	 * Swallows exceptions and also AbstractMethodError, which a factory class built against an
	 * older JAXP without setFeature throws, so the caller continues either way.
	 */
	private static void disableFeature( final DocumentBuilderFactory factory, final String name ) {
		try {
			factory.setFeature( name, false );
		} catch ( final Exception e ) {
		} catch ( final AbstractMethodError e ) {
		}
	}
	public Document newDocument() {
		return documentBuilder.newDocument();
	}
	public Document loadXML( final String systemId ) throws IOException, SAXException {
		return loadXML( null, systemId );
	}
	public Document loadXML( final InputStream in, final String systemId ) throws IOException, SAXException {
		// With no stream, the system id is the location the parser opens; in both cases it is also
		// set as the base for resolving relative references.
		final InputSource inputSource = in == null ? new InputSource( systemId ) : new InputSource( in );
		inputSource.setSystemId( systemId );
		// The configured encoding is passed as the hint for decoding the bytes.
		inputSource.setEncoding( encoding );
		return documentBuilder.parse( inputSource );
	}
	/**
	 * Parsed exactly as given; the encoding field is not applied here.
	 */
	public Document loadXML( final InputSource inputSource ) throws IOException, SAXException {
		return documentBuilder.parse( inputSource );
	}
	/**
	 * The file is created or truncated before saving and closed even if serialization throws; the
	 * boolean result comes from saveXMLSub.
	 */
	public boolean saveXML( final Document doc, final String filename ) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		final FileOutputStream fos = new FileOutputStream( filename );
		try {
			return saveXML( doc, fos );
		} finally {
			fos.close();
		}
	}
	public boolean saveXML( final Document doc, final OutputStream os ) throws UnsupportedEncodingException, IOException {
		// Only the root element is handed to the serializer, so nodes outside it, such as
		// top-level comments, are not written.
		return saveXMLSub( doc.getDocumentElement(), os, false );
	}
	public boolean saveXML( final Element e, final OutputStream os ) throws UnsupportedEncodingException, IOException {
		return saveXMLSub( e, os, true );
	}
	public boolean saveXML( final String s, final OutputStream os ) throws UnsupportedEncodingException, IOException {
		return saveXMLSub( s, os );
	}
	public boolean saveXML( final Document doc, final Writer writer ) throws UnsupportedEncodingException, IOException {
		return saveXMLSub( doc.getDocumentElement(), writer, false );
	}
	public boolean saveXML( final Element e, final Writer writer ) throws UnsupportedEncodingException, IOException {
		return saveXMLSub( e, writer, true );
	}
	public boolean saveXML( final String s, final Writer writer ) throws UnsupportedEncodingException, IOException {
		return saveXMLSub( s, writer );
	}
	protected boolean saveXMLSub( final Element e, final OutputStream os, final boolean fragment ) throws UnsupportedEncodingException, IOException {
		// The writer is buffered and encodes with the configured encoding; it is not closed here,
		// which leaves the caller's stream open.
		return saveXMLSub( e, new BufferedWriter( new OutputStreamWriter( os, encoding ) ), fragment );
	}
	protected boolean saveXMLSub(final Element e, final Writer writer, final boolean fragment) throws IOException {
		// An element without an owner document is not serialized and yields false.
		if ( e.getOwnerDocument() != null )
		{
		
			DOMImplementationLS impl;
			try {
				// Looks up a DOM implementation that supports the Load and Save feature; a lookup
				// failure is reported as false, not thrown.
				impl = (DOMImplementationLS)DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
			} catch (Exception x) {
				return false;
			}
			if ( impl != null ) {
				LSSerializer serializer = impl.createLSSerializer();
				if ( serializer != null ) {
					DOMConfiguration config = serializer.getDomConfig();
					if ( config != null ) {
						// Pretty printing adds line breaks and indentation to the output.
						config.setParameter("format-pretty-print", Boolean.TRUE);
						LSOutput output = impl.createLSOutput();
						if ( output != null ) {
							output.setEncoding(encoding);
							// With a character stream as the target, the writer does the byte
							// conversion, and the encoding set just above only goes into the XML
							// declaration.
							output.setCharacterStream(writer);
							serializer.write(e, output);
							return true;
						}
					}
				}
			}
		}
		// Reached when any of the Load and Save objects is unavailable.
		return false;
	}
	protected boolean saveXMLSub( final String s, final OutputStream os ) throws UnsupportedEncodingException, IOException {
		return saveXMLSub( s, new BufferedWriter( new OutputStreamWriter( os, encoding ) ) );
	}
	protected boolean saveXMLSub( final String s, final Writer writer ) throws IOException {
		// The string is written verbatim, with no escaping or declaration, and flushed so buffered
		// text reaches the underlying stream.
		writer.write( s );
		writer.flush();
		return true;
	}
	
	public Collection getChildElements( final Element elem ) {
		return getChildElements( elem, null );
	}
	/**
	 * Returns only direct children of element type, in document order. A null childName matches
	 * every tag; otherwise the tag name must match exactly. With no matches the result is an empty
	 * list.
	 */
	public Collection getChildElements( final Element elem, final String childName ) {
		final Collection coll = new ArrayList();
		for ( Node child = elem.getFirstChild(); child != null; child = child.getNextSibling() ) {
			if ( child.getNodeType() == Node.ELEMENT_NODE ) {
				final Element e = (Element)child;
				if ( childName != null ) {
					if ( e.getTagName().equals( childName ) ) {
						coll.add( e );
					} 
				} else {
					coll.add( e );
				}
			}
		}
		return coll;
	}
	/**
	 * Concatenates only the element's direct text children; text inside nested elements and CDATA
	 * sections is skipped, so <a>x<b>y</b>z</a> gives xz.
	 */
	public String getElementText( final Element e ) {
		final StringBuffer sb = new StringBuffer( 128 );
		for ( Node firstChild = e.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling() ) {
			if ( firstChild.getNodeType() == Node.TEXT_NODE ) {
				sb.append( ((Text)firstChild).getNodeValue() );
			}
		}
		return sb.toString();
	}
	public Element appendChildElement( final Element eParent, final String tagname ) {
		return appendChildElement( eParent, tagname, null );
	}
	/**
	 * The new element is created by the parent's owner document and appended last. A null or empty
	 * value adds no text node, so the element stays empty.
	 */
	public Element appendChildElement( final Element eParent, final String tagname, final String value ) {
		final Document doc = eParent.getOwnerDocument();
		final Element e = doc.createElement( tagname );
		if ( value != null && value.length() > 0 ) {
			e.appendChild( doc.createTextNode( value ) );
		}
		eParent.appendChild( e );
		return e;
	}
}

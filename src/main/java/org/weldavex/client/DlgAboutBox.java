/*
 * Builds a modal, fixed-size about dialog. The left side shows a logo above a wrapped plain-text
 * description, the right side shows an HTML pane built from the static strings, and an OK button
 * sits below. Activated links in the HTML pane open through BrowserLauncher, with local paths
 * first turned into file URLs. The constructor builds the components and then packs the window, so
 * the preferred sizes set here decide its size.
 */
package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DlgAboutBox extends BaseDialog implements ActionListener
{
	public static final String product = "INOH client";

	public static final String version = "Version 3.5.3 (2011/02/17)";

	private static final String copyright = "Copyright (c) 2004-2010";
	private static final String organization = "Sample Bioinformatics Laboratory";
	private static final String labUrl = "http://lab.example/";
	private static final String description = "This software is produced by INOH project";
	private static final String moreInfoText = "For more information, please visit";
	private static final String projectUrl = "http://project.example/";
	
	private static final String jideName = "JIDE Software Inc.";
	private static final String jideUrl = "http://www.jidesoft.com";
	private static final String yworksName = "yWorks GmbH.";
	private static final String yworksUrl = "http://www.yworks.de/";

	private static final String apacheName = "The Apache Software Foundation.";
	private static final String apacheUrl = "http://www.apache.org";

	/**
	 * Must stay declared before aboutText, because static fields are initialized in textual order
	 * and aboutText reads licenseText; moved below, it would be embedded as the text null.
	 */
	private static final String licenseText =
			"Portions of this software are licensed from" + 
					"<br>" + jideName + " (" + hyperlink( jideUrl ) + ")" + 
					"<br>" + yworksName + " (" + hyperlink( yworksUrl ) + ")" + 
					"<br>" + apacheName + " (" + hyperlink( apacheUrl ) + ")";

	/**
	 * Centered HTML with one line break tag per line; the URLs become anchors through hyperlink,
	 * and the listener below reacts to those anchors.
	 */
	private static final String aboutText =
		"<center>" +
		product + "<br>" +
		version + "<br>" +
		"<br>" +
		copyright + "<br>" +
		organization + "<br>" +
		DlgAboutBox.hyperlink( DlgAboutBox.labUrl ) + "<br>" +
		description + "<br>" +
		moreInfoText + "<br>" +
		DlgAboutBox.hyperlink( DlgAboutBox.projectUrl ) + "<br>" + "<br>" + DlgAboutBox.licenseText + "<br>" +
		"</center>";
	
	static final String InohInfoText =
		"INOH (Integrating Network Objects with Hierarchies) is a pathway database of model organisms including human, mouse, rat and others.\n" +
		"In INOH, the term pathway refers to higher order functional knowledge such as relationships among multiple bio-molecules that constitute signal transduction pathways or biological events in general.";
	
    public DlgAboutBox( final Frame frame )
    {
        super( frame );
        buildUi( frame );
        pack();
    }
    private void buildUi( final Frame frame )
    {
        setTitle( "About INOH client" );
		setModal( true );
		setResizable( false );
		
		// Resolved relative to this class's package, so the image must sit in an images folder
		// beside the class.
		final String imagePath = "images/INOH_logo_small.gif";
		URL url = getClass().getResource( imagePath );
		if ( url == null )
			System.err.println( "Failed to load " + imagePath + "." );
		final ImageIcon icon = new ImageIcon( url );
		if ( icon == null )
			System.err.println( "Failed to load " + imagePath + "." );
		JLabel logoLabel = new JLabel();
		logoLabel.setIcon( icon );
		final JPanel logoPanel = new JPanel();
		logoPanel.setBackground( Color.WHITE );
		logoPanel.add( logoLabel, null );
		final JTextArea textArea = new JTextArea();
		textArea.setBorder( BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder( EtchedBorder.RAISED ), 
			BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );
		textArea.setEditable( false );
		textArea.setFont( new Font( "SansSerif", Font.PLAIN, 15 ) );
		// A fixed preferred size keeps the text from stretching the window; line and word wrapping
		// fit it into 240 pixels of width.
		textArea.setPreferredSize( new Dimension( 240, 220 ) );
		textArea.setLineWrap( true );
		textArea.setWrapStyleWord( true );
		textArea.setText( DlgAboutBox.InohInfoText );
		final JPanel leftPanel = new JPanel();
		leftPanel.setLayout( new BorderLayout() );
		leftPanel.add( logoPanel, BorderLayout.NORTH );
		leftPanel.add( textArea, BorderLayout.CENTER );
		final JEditorPane editorPane = new JEditorPane();
		editorPane.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED ) );
		editorPane.setFont( new Font( "SansSerif", Font.PLAIN, 8 ) );
		// The content type must be set before the text, so the string is rendered as HTML rather
		// than shown as source.
		editorPane.setContentType( "text/html" );
		editorPane.setText( DlgAboutBox.aboutText );
		editorPane.setEditable( false );
		editorPane.addHyperlinkListener( new HyperlinkListener() {
			public void hyperlinkUpdate( final HyperlinkEvent e ) {
				// Only clicks are handled; hover enter and exit events are ignored.
				if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
					openUrl( e.getURL().toString() );
				}
			}
		});
		editorPane.setPreferredSize( new Dimension( 200, 420 ) );
		final JPanel rightPanel = new JPanel();
		rightPanel.add( editorPane, null );
		// Buttons
        JButton okButton = new JButton();
		okButton.setText( "OK" );
		okButton.addActionListener( this );
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add( okButton, null );

		final JPanel mainPanel = new JPanel();
		mainPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10) );
		mainPanel.setLayout( new BorderLayout() );
		mainPanel.add( leftPanel, BorderLayout.WEST );
		mainPanel.add( rightPanel, BorderLayout.EAST );
		
		final Container cp = getContentPane();
		cp.setLayout( new BorderLayout() );
		cp.add( mainPanel, BorderLayout.CENTER );
		cp.add( buttonPanel, BorderLayout.SOUTH );

		// Positioning and escape-key handling come from the base dialog and are applied after the
		// content is assembled.
		centerOver( (Window) frame );
		bindEscapeKey( okButton, true );
    }
    private void openUrl( String url ) {
		try {
			// Any target not starting with http: or file: is treated as a local path and converted
			// to an absolute file URL.
			if ( !url.startsWith( "http:" ) && !url.startsWith( "file:" ) )
				url = new File( url ).toURI().toURL().toString();
			BrowserLauncher.openURL( url );
		} catch ( final IOException e ) {
			InohUtil.warningMessage( e.toString() );
		}
    }
    /**
     * Uses the URL as both the target and the visible text; for example, abc becomes an anchor
     * with href abc and label abc.
     */
    private static String hyperlink( final String url )  {
    	return new StringBuffer().append( "<a href=\"" ).append( url ).append( "\">" ).append( url ).append( "</a>" ).toString();
    }
}

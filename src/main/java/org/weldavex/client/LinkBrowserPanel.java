/*
 * Shows, in a dockable panel, the external-link attributes of the nodes and edges selected in a
 * graph view, one table row per attribute value, and opens web pages for the rows the user picks.
 * Whenever the edit state changes, refreshTable rebuilds the rows through collectRows and
 * addRowsForObject, using the link definitions that ExtLinkConfig holds for the panel's linkType.
 * Double-clicking or pressing Browse sends the chosen rows through collectLinks, which pulls an id
 * out of each value with a configured pattern, and then through addUrl, which fills that id into a
 * URL template before BrowserLauncher opens it. Subclasses supply the title and icon and call
 * initPanel with their link type before the panel is used.
 */
package org.weldavex.client;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.JideScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public abstract class LinkBrowserPanel extends ActivatableDockableFrame implements graph.view.EditStateListener
{
	/**
	 * Holds the data for one displayed row. The same instance is stored in all four cells of its
	 * table row, and the model picks the field to show for each column.
	 */
	public static class LinkRow
	{
		public String type;
		public String displayName;
		public String attrType;
		public String attrValue;
		
		public LinkRow(String type, String displayName, String attrType, String attrValue)
		{
			this.type = type;
			this.displayName = displayName;
			this.attrType = attrType;
			this.attrValue = attrValue;
		}
	}
	
	public class LinkTableModel extends DefaultTableModel
	{
		private final String[] columnNames = {
				"Type",
				"DisplayName",
				"AttrType",
				"AttrValue"
		};

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public Class getColumnClass(int columnIndex) 
		{
			switch (columnIndex) {
			case typeColumn:
			case displayNameColumn:
			case attrTypeColumn:
			case attrValueColumn:
				return String.class;
			default:
				return Object.class;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;	// 編集(書き換え)を許可しない
		}
		
		/**
		 * Every cell holds its row's LinkRow, so this method returns the field that belongs to the
		 * requested column. Cells holding any other value pass through unchanged.
		 */
		public Object getValueAt(int row, int column)
		{
			Object value = super.getValueAt(row, column);
			if (value == null) {
				return value;
			}
			
			if (value instanceof LinkRow) {
				LinkRow linkRow = (LinkRow)value;
				switch (column) {
				case typeColumn:
					return linkRow.type;			
				case displayNameColumn:
					return linkRow.displayName;			
				case attrTypeColumn:
					return linkRow.attrType;			
				case attrValueColumn:
					return linkRow.attrValue;			
				}
			}
			return value;
		}

		public void clearRows()
		{
			// Rows are dropped from the backing vector directly, so the full-table change event
			// that follows is what makes the view redraw.
			Vector rows = getDataVector();
			
			if (rows != null) {
				rows.clear();
			}
			
			fireTableChanged(new TableModelEvent(this));
		}
		
	}
	
	/**
	 * These column indices are used both by the model's switches and by the width setup, so they
	 * must match the order of columnNames.
	 */
	protected final int typeColumn = 0;
	protected final int displayNameColumn = 1;
	protected final int attrTypeColumn = 2;
	protected final int attrValueColumn = 3;
	
	protected Configurator configurator;	// The configurator
	protected ExtLinkConfig linkConfig;
	protected String linkType;
	
	protected SortableTable table;
	
	protected LinkTableModel tableModel;
	
	protected LinkBrowserPanel(String title, Icon icon)
	{
		super(title, icon);
		
	}

	protected void initPanel(String linkType)
	{
		this.linkType = linkType;
		
		this.configurator = InohApp.getApp().getConfigurator();
		this.linkConfig = InohApp.getApp().getConfigExtLink();
		
		getContext().setInitMode(4);
		getContext().setInitSide(2);
		getContext().setInitIndex(0);
		
		// Layout and initialization
		JButton browseButton = new JButton("Browse");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				onBrowseClicked(e);
			}
		} );		 
		browseButton.setMnemonic(KeyEvent.VK_B);
		
		JButton  refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				onRefreshClicked(e);
			}
		} );		 
		refreshButton.setMnemonic(KeyEvent.VK_R);

		browseButton.setBounds(new Rectangle(5, 5, 100, 17));
		refreshButton.setBounds(new Rectangle(110, 5, 100, 17));
		
		this.tableModel = new LinkTableModel();
		table = new SortableTable(this.tableModel);

	    // The value column gets a preferred width of 200 and each of the other three gets 80.
	    for (int i = 0; i < this.tableModel.getColumnCount(); i++) {
	    	TableColumn column = table.getColumnModel().getColumn(i);
	    	if (i == attrValueColumn) {
	    		column.setPreferredWidth(200);
	    	} else {
	    		column.setPreferredWidth(80);
	    	}
	    }
	    
	    table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me)
			{
				onMouseClicked(me);
			}
		});

	    JPanel topPanel = new JPanel();
	    // With a null layout, the two buttons keep the absolute bounds set above and sit side by
	    // side at x 5 and x 110.
	    topPanel.setLayout(null);

	    topPanel.add(browseButton, null);
	    topPanel.add(refreshButton, null);

	    JideScrollPane tableScrollPane = new JideScrollPane(table);
	    
	    int topHeight = 22 + 5;
		int topWidth = 320;
		topPanel.setPreferredSize(new Dimension(topWidth, topHeight));
		tableScrollPane.setPreferredSize(new Dimension(topWidth, 100 + 1));
	    
	    Container container = getContentPane();
	    container.add(topPanel, BorderLayout.NORTH);
	    container.add(tableScrollPane, BorderLayout.CENTER);

	    // The panel's size is the button strip (27 high) plus the table area (101 high), which
	    // gives 320 by 128.
	    Dimension size = new Dimension(topWidth, topHeight + 100 + 1);
		
	    setSize(size);
	    setPreferredSize(size);
	}

	public void stateChanged(graph.view.HitEvent event)
	{
		refreshTable(event.getView());
	}

	protected void refreshTable(graph.view.Graph2D g)
	{
		// When there is no view, the current rows stay in place instead of being cleared.
		if (g == null) {
			return;
		}
		
		tableModel.clearRows();
		
	    ArrayList linkInfo = collectRows(g);
		
	    if (linkInfo.size() > 0) {
		    Iterator it = linkInfo.iterator();
		    
		    while (it.hasNext()) {
		    	LinkRow row = (LinkRow)it.next();
		    	// The same LinkRow goes into every column; getValueAt then picks the field for
		    	// each one.
		    	tableModel.addRow(new Object[]{row, row, row, row});
		    }
	    }
	}
	
	protected ArrayList collectRows(graph.view.Graph2D g)
	{
    	ArrayList linkInfo = new ArrayList();

		// Selected nodes are listed before selected edges. When nothing is selected, the rows
		// describe the graph as a whole through GraphVisitor.
		if (GraphUtil.isNodeSelected(g)) {
			for (y.slotmap.NodeCursor nc = g.selectedNodes(); nc.ok(); nc.next()) {
				addRowsForObject(g, nc.node(), linkInfo);
			}
		}
		
		if (GraphUtil.isEdgeSelected(g)) {
			for (y.slotmap.EdgeCursor ec = g.selectedEdges(); ec.ok(); ec.next()) {
				addRowsForObject(g, ec.edge(), linkInfo);
			}
	    }
		
		if (! (GraphUtil.isNodeSelected(g) || GraphUtil.isEdgeSelected(g))) {
			addRowsForObject(g, GraphVisitor.getInstance(), linkInfo);
		}
		
		return linkInfo;		
	}

	/**
	 * Adds rows for each configured link attribute that the object's type actually has. It returns
	 * false when the object has no type or when no definition applies.
	 */
	protected boolean addRowsForObject(graph.view.Graph2D g, Object obj, ArrayList linkInfo)
	{
		// Node or Edge のtype値を取得
		String typeValue = GraphUtil.getType(g, obj);
		if (InohUtil.isEmpty(typeValue)) {
			return false;
		}
		
		String displayName = GraphUtil.getDisplayName(g, obj);
		
		// type値に合致する definition を取得
		LinkedHashMap defs = findLinkDefinition(linkType, typeValue, false);
		if (defs == null) {
			return false;
		}
		
		Iterator defIt = defs.values().iterator();
		
		while (defIt.hasNext()) {
			ExtLinkConfig.NamedAttribute def = (ExtLinkConfig.NamedAttribute)defIt.next();
			// コンフィグデータと合致するか or not
			String fullAttrName = def.name;
			
			// Definitions that apply to all types may name attributes that this type lacks, and
			// those attributes are skipped.
			if (configurator.isAttr(typeValue, fullAttrName) == false) {
				continue;
			}
			
			String attrValue = GraphUtil.getAttrValue(g, obj, def.name);
			// splitEscapedMultiValue splits the value on ';' and each part becomes its own row.
			// When the split yields nothing, a single row with an empty value still lists the
			// attribute.
			String[] outs = InohUtil.splitEscapedMultiValue(attrValue, ';');
				
			if (outs == null || outs.length == 0) {
				outs = new String[1];
				outs[0] = "";
			}
			
			for (int i = 0; i < outs.length; i++) {
				linkInfo.add(new LinkRow(typeValue, displayName, def.name, outs[i]));
			}
		}
		
		return true;
	}
	
	protected LinkedHashMap findLinkDefinition(String linkType, String typeNameForDef, boolean doStopOnError)
	{
		// The lookup uses the panel's own linkType. When no definition exists for the given type,
		// the "_all_" entry is tried before giving up.
		LinkedHashMap defs = linkConfig.getAttributeSpecs(this.linkType, typeNameForDef);
		
		if (defs == null) {
			defs = linkConfig.getAttributeSpecs(this.linkType, "_all_");
			
			if (defs == null) {
				// Errors are shown only on request, so a refresh quietly skips types with no
				// definition, while opening a link reports them.
				if (doStopOnError) {
					InohUtil.errorMessage("Can't get link definition for '" + typeNameForDef + "'.");
				}
				return null;
			}
		}
		
		return defs;
	}	
	
	public void onMouseClicked(MouseEvent me)
	{
		if (me.getClickCount() >= 2) {
			openSelectedLinks();
		}
	}

	protected void onBrowseClicked(ActionEvent e)
	{
		openSelectedLinks();
	}
	
	protected void onRefreshClicked(ActionEvent e)
	{
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		
		refreshTable(mainFrame.getGraph2D());
	}
	
	protected void openSelectedLinks()
	{
		int[] selectedRows = table.getSelectedRows();
		
		Vector dataVector = tableModel.getDataVector();
		if (dataVector == null) {
			return;
		}
		
		ArrayList urls = new ArrayList();
		
		for (int i = 0; i < selectedRows.length; i++) {
			// In a sorted table, the selected indices are view positions, so each one is mapped to
			// its model position before the data vector is read.
			int row = table.getActualRowAt(selectedRows[i]);

			Vector rowVal = (Vector)dataVector.elementAt(row);
			// Any column would give the same LinkRow; the first column is used.
			LinkRow linkRow = (LinkRow)rowVal.elementAt(typeColumn);

			collectLinks(linkRow, urls);
		}
			
		Iterator it = urls.iterator();
		while (it.hasNext()) {
			try {
				BrowserLauncher.openURL((String)it.next());
			} catch (IOException e1) {
				InohUtil.warningMessage(e1.toString());
				// The first failure to open a browser stops the remaining URLs from being opened.
				break;
			}
		}
	}
	
    /**
     * Produces at most one URL for each row. The attribute value, with any sub-attribute value
     * extracted, is tried against each URL type's id pattern in the map's iteration order, and the
     * first pattern that yields a non-empty id wins.
     */
    protected void collectLinks(LinkRow linkRow, ArrayList urls)
    {

		LinkedHashMap defs = findLinkDefinition(linkType, linkRow.type, true);
		if (defs == null) {
			return;
		}
		
		ExtLinkConfig.NamedAttribute def = (ExtLinkConfig.NamedAttribute)defs.get(linkRow.attrType);
		if (def == null) {
			InohUtil.errorMessage("Can't get link definition for attribute type'" + linkRow.attrType + "'.");
			return;
		}
		
		String attrValue = InohUtil.getAttrValue(def.name, linkRow.attrValue, ! InohUtil.isEmpty(def.subAttrName),
				def.subAttrValuePos, def.subAttrName, InohApp.getApp().getConfigurator(), true);
		
		if (InohUtil.isEmpty(attrValue)) {
			InohUtil.errorMessage("Attribute value of sub-attribute '" + def.subAttrName + "' of attribute '" + def.name + "' is empty.");
			return;			
		}

		attrValue = InohUtil.unescapeMultiValue(attrValue);

		Iterator urlTypeIt = def.idPatterns.entrySet().iterator();	// URL type - LinkPattern map 
		
		// Use the first URL type whose pattern yields an id
		while (urlTypeIt.hasNext()) {
			Map.Entry entry = (Map.Entry)urlTypeIt.next();
			String urlType = (String)entry.getKey();
			
			ExtLinkConfig.IdPattern linkPattern = (ExtLinkConfig.IdPattern)entry.getValue();
			
			String id = extractIdFromMatch(linkPattern.pattern, attrValue);
			
			if (InohUtil.isEmpty(id) == false) {
				addUrl(urlType, id, urls);
				break;
			}
		}
    }

	/**
	 * The pattern must match the whole value, and its first capture group is taken as the id. For
	 * example, the pattern ID:(\d+) applied to "ID:42" gives "42", but applied to "xID:42" it
	 * gives null.
	 */
	protected String extractIdFromMatch(Pattern pattern, String attrValue)
	{
		Matcher pat = pattern.matcher(attrValue);
		
		if (! pat.matches()) {
			return null;
		}
		
		return pat.group(1);
	}
	
	protected void addUrl(String urlType, String id, ArrayList urls)
	{
		String urlTemplate = linkConfig.getLinkUrl(linkType, urlType);
		
		if (InohUtil.isEmpty(urlTemplate)) {
			InohUtil.errorMessage("Can't get URL template for URL type '" + urlType + "' of link type '" + linkType + "'.");
			return;
		}
		
		String url = null;
		
		try {
			// Ids that already start with "http:" are used as they are. Other ids are URL-encoded
			// as UTF-8, so "a b" becomes "a+b", before every "{id}" in the template is replaced.
			if (id.startsWith("http:") == false) {
				id = URLEncoder.encode(id, "UTF-8");
			}
			url =  urlTemplate.replaceAll("\\{id\\}", id);
		} catch (PatternSyntaxException e) {
			InohUtil.errorMessage("Can't replace template for URL type '" + urlType + "' of link type '" + linkType + "'.");
			return;
		} catch (UnsupportedEncodingException e) {
			// Do nothing. UTF-8 always supported.
		}
		
		if (InohUtil.isEmpty(url)) {
			InohUtil.errorMessage("Result of filling template is empty for URL type '" + urlType + "' of link type '" + linkType + "'.");
			return;
		}
		
		urls.add(url);
	}
}

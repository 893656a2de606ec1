/*
 * Shows a result list as a dialog whose contents depend on resultType: 3 lists diagrams, 4 events,
 * 5 materials, and any other value edges. Rows are built from the lists and lookup maps held by
 * ResultDialogBase, one absolutely positioned panel per ID. They go in a Direct match tab and,
 * except for types 5 and 6, a Participant match tab. Detail buttons and checkboxes hand each row's
 * IDs to base-class handlers, and pasting loads a graph from the chosen roots.
 */
package org.weldavex.client;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ResultDialog extends ResultDialogBase {
    /**
     * Set by the caller and fixed for the dialog's life; it picks the title, the tabs, the row
     * layout and how relations are registered.
     */
    private int resultType;
    public static final int FLAG_PRIMARY = 1;
    public static final int FLAG_SECONDARY = 2;

    public ResultDialog(Frame frame, HashMap diagFilter, HashMap eventFilter, HashMap materialFilter, HashMap edgeFilter, int resultType, ResultHandler handler)
    {
        super(frame,  diagFilter,  eventFilter,  materialFilter,  edgeFilter);
        this.resultType = resultType;
        parentView = handler;
        buildDialog(frame, true);
        pack();
    }

    public ResultDialog(Dialog dialog, HashMap diagFilter, HashMap eventFilter, HashMap materialFilter, HashMap edgeFilter, int resultType, ResultHandler handler)
    {
        super(dialog,  diagFilter,  eventFilter,  materialFilter,  edgeFilter);
        this.resultType = resultType;
        parentView = handler;
        buildDialog(dialog, true);
        pack();
    }

    protected String createTitle()
    {
        // For example, 4 gives "Result list of Event"; any value other than 3, 4 or 5 gives Edge.
        String title = (
        	resultType != 3 ?
	            resultType != 4 ?
	                resultType != 5 ? "Edge" : "Material":
	                "Event": 
	                "Diagram" 
                );
        return (new StringBuffer()).append("Result list of ").append(title).toString();
    }

    protected void addTabs(JTabbedPane tabbedpane)
    {
        JPanel jpanel = new JPanel();
        JPanel jpanel1 = new JPanel();
        addRows(jpanel, jpanel1);
        JScrollPane jscrollpane = new JScrollPane();
        JScrollPane jscrollpane1 = new JScrollPane();
        jscrollpane.setViewportView(jpanel);
        jscrollpane1.setViewportView(jpanel1);
        tabbedpane.addTab("Direct match", jscrollpane);

        // Materials and edges have no participant list, so they get only the Direct match tab.
        if (resultType != 5 && resultType != 6)
        {
	        tabbedpane.addTab("Participant match", jscrollpane1);
	        
	        String directKey = resultType != 3 ? "event" : "diagram";
	        // When the direct list is empty, the Participant match tab (index 1) is selected
	        // instead. nodeInfo must map the key to a list, or this cast and size call fail.
	        int index = ((ArrayList)nodeInfo.get(directKey)).size() <= 0 ? 1 : 0;
	        tabbedpane.setSelectedIndex(index);
        }
    }

    private void addRows(JPanel directPanel, JPanel partiPanel)
    {
        // Uses the same mapping as the title, in lower case: 3 diagram, 4 event, 5 material,
        // otherwise edge. The participant key is partiDiagram for 3 and partiEvent otherwise.
        String directKey = resultType != 3 ? 
        		resultType != 4 ? 
        		resultType != 5 ? "edge" : "material":
                "event":
                "diagram";
        String partiKey = resultType != 3 ? "partiEvent" : "partiDiagram";

        addItemRows(directKey, (ArrayList)nodeInfo.get(directKey), directPanel);
        
        if (resultType != 5 && resultType != 6)
    	    addItemRows(partiKey, (ArrayList)nodeInfo.get(partiKey), partiPanel);
    }

    private void addItemRows(String key, ArrayList values, JPanel jpanel)
    {
        // With a null layout, each row panel must be given explicit bounds, and the outer panel's
        // preferred size is what lets the scroll pane scroll.
        jpanel.setLayout(null);
        for(int i = 0; i < values.size(); i++)
        {
            String oid = (String)values.get(i);
            // Names for the item, its partner and its edge all come from edgeInfo. Partner and
            // edge IDs come from sourceIndex and targetIndex, keyed by the item ID.
            String name = (String)edgeInfo.get(oid);
            String partnerId = (String)sourceIndex.get(oid);
            String partnerName = (String)edgeInfo.get(partnerId);
            String edgeId = (String)targetIndex.get(oid);
            String edgeName = (String)edgeInfo.get(edgeId);

            // Diagrams register no relation. Edges register partner and edge ID only when an edge
            // ID exists. Every other type registers partner and item ID.
            if (resultType != 3)
            {
                if (resultType == 6)
                {
	                if (!InohUtil.isEmpty(edgeId))
	                    registerRelation(key, partnerId, edgeId);
                }
                else
                    registerRelation(key, partnerId, oid);
            }

            JPanel jTempPanel = new JPanel();
            populateRow(jTempPanel, oid, partnerId, edgeId, name, partnerName, 
            	edgeName);
            jpanel.add(jTempPanel, null);
            // populateRow has already set the row's size, which is read here. For example, rows 48
            // high put row 2 at y 96 and grow the panel's preferred height to 144.
            Dimension dimension = jTempPanel.getSize();
            jTempPanel.setBounds(10, i * dimension.height, dimension.width, dimension.height);
            jpanel.setPreferredSize(new Dimension(dimension.width, dimension.height * (i + 1)));
        }

    }

	private void populateRow(JPanel panel, String oid, String partnerId,
	    String edgeId, String name, String partnerName, String edgeName) {
	    JLabel label;
	    JLabel label1;
	    JCheckBox label2;
	    JCheckBox label3;
	    
	    panel.setBorder(BorderFactory.createEtchedBorder(1));
	    
	    // Only types 4 and 6 relabel the first line. Type 3 never shows it, so Material is the
	    // label for type 5 and any other remaining type.
	    String itemName = "Material:";
	    if (resultType == 4)
	        itemName = "Event:";
	    else if (resultType == 6)
	    	itemName = "Edge:";
	    
	    label = new JLabel(itemName);
	    JTextField jTempTextField1 = new JTextField(name);
	    jTempTextField1.setEditable(true);
	    jTempTextField1.setCaretPosition(0);
	    jTempTextField1.setToolTipText(name);
	    label1 = new JLabel("Diagram:");
	    // For diagrams, the single visible line shows the item's own name, and its Detail button
	    // and checkbox act on the item ID. For other types, they act on the partner.
	    JTextField jTempTextField2 = new JTextField(resultType != 3 ? partnerName : name);
	    jTempTextField2.setEditable(true);
	    jTempTextField2.setCaretPosition(0);
	    jTempTextField2.setToolTipText(partnerName);
	    JButton jTempButton1 = new JButton("Detail");
	    JButton jTempButton2 = new JButton("Detail");
	    jTempButton1.setActionCommand(oid);
	    jTempButton2.setActionCommand(resultType != 3 ? partnerId : oid );
	    
	    jTempButton1.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent iactionevent) {
	            // The first Detail button passes true only for edge results.
	            onDetailsAction(iactionevent, resultType == 6);
	        }
	    });
	    jTempButton2.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent iactionevent) {
	            onDetailsAction(iactionevent, false);
	        }
	    });
	    label2 = new JCheckBox();
	    label3 = new JCheckBox();
	    label2.setActionCommand(oid);
	    label3.setActionCommand(resultType != 3 ?  partnerId : oid);
	    label2.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent iactionevent) {
	            // The first checkbox updates selectedNodes and commandCheckBoxes, and the second
	            // updates selectedObjects and mappedCheckBoxes. Only the second is registered
	            // under the item ID.
	            updateSelection(iactionevent, selectedNodes, commandCheckBoxes);
	        }
	    });
	    label3.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent iactionevent) {
	            updateSelection(iactionevent, selectedObjects, mappedCheckBoxes);
	        }
	    });
	    registerCheckBox(label3, oid);
	    label.setBounds(new Rectangle(10, 5, 60, 17));
	    jTempTextField1.setBounds(new Rectangle(72, 5, 435, 17));
	    jTempButton1.setBounds(new Rectangle(509, 5, 78, 17));
	    label2.setBounds(new Rectangle(589, 5, 30, 17));
	    boolean flag = false;
	    // With flag false, the second line sits at y 24 under the first, or at y 5 as the only
	    // line for diagrams. The panel height set below follows as 48 or 24.
	    int i = resultType != 3 ? flag ? 43 : 24 : 5;
	    label1.setBounds(new Rectangle(10, i, 60, 17));
	    jTempTextField2.setBounds(new Rectangle(72, i, 435, 17));
	    jTempButton2.setBounds(new Rectangle(509, i, 78, 17));
	    label3.setBounds(new Rectangle(589, i, 30, 17));
	    panel.setLayout(null);
	    if(resultType != 3)
	    {
	        panel.add(label, null);
	        panel.add(jTempTextField1, null);
	        panel.add(jTempButton1, null);
	        
	        // Edge rows have no first checkbox.
	        if (resultType != 6)
		        panel.add(label2, null);
	    }
	    panel.add(label1, null);
	    panel.add(jTempTextField2, null);
	    panel.add(jTempButton2, null);
	    panel.add(label3, null);
	    i = resultType != 3 ? flag ? 72 : 48 : 24;
	    panel.setSize(new Dimension(640, i));
	}

	@Override
	protected void performPaste(HintGraphLoader ghintGraphLoader, int depth,
			LinkedHashSet searchRootIds, boolean edgeSearch,
			LinkedHashSet searchRootEdgeIds) {
	    // Only depth, the root IDs, the edge flag and the edge root IDs are passed; the four other
	    // parameters are null.
	    ghintGraphLoader.loadAndBuild(depth, searchRootIds, null, null, null, null, edgeSearch, searchRootEdgeIds);		
	}
}

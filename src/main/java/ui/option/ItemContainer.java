package ui.option;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

    /**
     * A section contains a list of option items. The items are organized in
     * a GUI component returned from the createComponent method. This section
     * optionally has a title.
     */
    public class ItemContainer extends Vector implements BindableEditor
    {
        /**
         * Hint key used for storing the context of a section that is used
         * by the localizer.
         */
        public static final String CONTEXT_KEY = "OptionSection.context";

        /**
         * The LONG_DESCRIPTION_KEY is the key to obtain a long description for
         * a section header. The description may contain HTML markup.
         */
        public static final String LONG_DESCRIPTION_KEY = "OptionSection.longDescription";

        /**
         * Property key of the name of the option handler the section belongs to.
         */
        public static final String NAME_KEY = "OptionSection.name";

        String title;
        private final ObservableModel properties;
        public ItemContainer(String title)
        {
            this.title = title;
            properties = new ObservableModel(this);
        }
        public Object getProperty(String key)
        {
            return properties.getProperty(key);
        }
        public void removeProperty(String key)
        {
            properties.removeProperty(key);
        }
        public void setProperty(String key, Object value)
        {
            properties.setProperty(key, value);
        }
        /**
         * Returns the title associated with this section.
         */
        public String getTitle()
        {
            return title;
        }

        /**
         * Creates a component with this sections options arranged for 
         * user interaction. The component will not use localization.
         *
         * @param editorFlags is not used
         */
        public JComponent createComponent(int editorFlags)
        {
            return createComponent(editorFlags, null, null);
        }

        /**
         * Creates a component with this sections options arranged for 
         * user interaction. If localizer is non-null, the labels, tool tips
         * and help actions are looked up through it, using containerId as 
         * key prefix.
         *
         * @param editorFlags is not used
         */
        public JComponent createComponent(int editorFlags, Localizer localizer, String containerId)
        {
            // The context prefixes localizer keys. For example, containerId "dlg" and title "View"
            // give "dlg.View". With only an id the context is "dlg", and with neither it is null.
            String context = (getTitle() != null) && (getTitle().length() > 0)? getTitle() : null;
            if((containerId != null) && (containerId.length() > 0))
            {
                if(context != null)
                    context = containerId + "." + context;
                else
                    context = containerId;
            }

            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
            panel.setLayout(new GridBagLayout());
            GridBagConstraints labelCnst = new GridBagConstraints();
            GridBagConstraints editorCnst = new GridBagConstraints();
            GridBagConstraints fullSpanCnst = new GridBagConstraints();

            // The label column does not stretch (weightx 0), while the editor column takes all
            // extra width.
            labelCnst.gridy = 0 ;
            labelCnst.anchor = GridBagConstraints.NORTHWEST;
            labelCnst.fill = GridBagConstraints.BOTH;
            labelCnst.gridwidth = 1 ;
            labelCnst.gridheight = 1 ;
            labelCnst.weightx = 0;
            labelCnst.weighty = 0;
            labelCnst.gridx = 0 ;
            labelCnst.insets = new Insets(1, 6, 4, 4);

            editorCnst.gridy = 0 ;
            editorCnst.anchor = GridBagConstraints.NORTHWEST;
            editorCnst.fill = GridBagConstraints.HORIZONTAL;
            editorCnst.gridwidth = 1 ;
            editorCnst.gridheight = 1 ;
            editorCnst.weightx = 1;
            editorCnst.weighty = 0;
            editorCnst.gridx = 1 ;
            editorCnst.insets = new Insets(1, 3, 4, 6);

            fullSpanCnst.anchor = GridBagConstraints.NORTHWEST;
            fullSpanCnst.fill = GridBagConstraints.BOTH;
            fullSpanCnst.gridwidth = 2;
            fullSpanCnst.gridheight = 1 ;
            fullSpanCnst.weightx = 1;
            fullSpanCnst.weighty = 0;
            fullSpanCnst.gridx = 0;
            fullSpanCnst.gridy = 0;
            fullSpanCnst.insets = new Insets(1, 6, 4, 6);

            // The three constraints advance their gridy together, one grid row per item.
            for(int i=0; i < size(); i += 1)
            {
                // get the next item
                AbstractOptionItem aItem = getItem(i);
                // A comment item gets a large vertical weight and fills in both directions. The
                // settings are reset after its row, so only that row stretches.
                if((aItem instanceof CommentItem))
                {
                    fullSpanCnst.weighty = 10.0F;
                    editorCnst.fill = GridBagConstraints.BOTH;
                    fullSpanCnst.fill = GridBagConstraints.BOTH;
                    editorCnst.weighty = 10.0F;
                }
                // determine potential tooltip
                String tooltip = aItem.getTipText();
                if((tooltip == null) && (localizer != null))
                {
                    final String labelKey = aItem.getLabel();
                    // A localized result that still ends in TOOLTIP counts as having no
                    // translation.
                    tooltip = localizer.localize(context + "." + labelKey + ".TOOLTIP");
                    if((tooltip != null) && tooltip.endsWith("TOOLTIP"))
                        tooltip = null;
                }

                // A popup listener is created for every item but attached only when a help action
                // is found.
                HelpPopupListener popupListener = new HelpPopupListener();
                JComponent component;
                if(aItem.isVisible())
                {
                    // we create a label for this item and a component for 
                    // editing the option value of this item
                    Action helpAction = null;
                    String labelText = aItem.getLabel();
                    if(localizer != null)
                    {
                        if((getTitle() != null) && (getTitle().length() > 0))
                            labelText = localizer.localize(containerId + "." + getTitle() + "." + labelText);
                        else
                            labelText = localizer.localize(containerId + "." + labelText);
                        helpAction = localizer.createHelpAction(context + "." + aItem.getLabel() + ".ONLINE_HELP.URL");
                    }
                    JLabel label = new JLabel(labelText, SwingConstants.LEFT);
                    label.setVerticalAlignment(SwingConstants.TOP);
                    label.setText(labelText);
                    panel.add(label, labelCnst);
                    if(helpAction != null)
                    {
                        label.addMouseListener(popupListener);
                        label.putClientProperty("HELP_ACTION_KEY", helpAction);
                    }
                    component = aItem.createComponentFor(localizer, context);
                    panel.add(component, editorCnst);
                    label.setLabelFor(component);
                    if((tooltip != null) && (tooltip.trim().length() > 0))
                        label.setToolTipText(tooltip);
                }
                else
                {
                    component = aItem.createComponentFor(localizer, context);
                    panel.add(component, fullSpanCnst);
                }
                if((tooltip != null) && (tooltip.trim().length() > 0) && (component.getToolTipText() == null))
                    component.setToolTipText(tooltip);
                // increase row counters
                labelCnst.gridy++;
                editorCnst.gridy++;
                fullSpanCnst.gridy++;
                if((aItem instanceof CommentItem))
                {
                    fullSpanCnst.weighty = 0.0f;
                    editorCnst.weighty = 0.0f;
                    editorCnst.fill = GridBagConstraints.HORIZONTAL;
                    fullSpanCnst.fill = GridBagConstraints.HORIZONTAL;
                }
            }

            // add filler at end of table
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.gridwidth = 2;
            constraints.gridheight = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridx = 0;
            constraints.gridy = labelCnst.gridy;
            final JPanel filler = new JPanel();
            filler.setMinimumSize(new Dimension(0, 0));
            panel.add(filler, constraints);
            return panel;
        }

        /**
         * Returns the number of items in this section.
         */
        public int getItemCount()
        {
            return size();
        }

        /**
         * Returns the one of the items in this section.
         */
        public AbstractOptionItem getItem(int index)
        {
            return (AbstractOptionItem)elementAt(index);
        }

        /**
        * Adds a property change listener for all properties of 
        * this section.
        */
        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            properties.addPropertyChangeListener(listener);
        }
        /**
        * Removes a property change listener.
        */
        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            properties.removePropertyChangeListener(listener);
        }
        /**
        * Adds a property change listener for the named property 
        * of this section.
        */
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
        {
            properties.addPropertyChangeListener(propertyName, listener);
        }
        /**
        * Removes a property change listener for the named 
        * property.
        */
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
        {
            properties.removePropertyChangeListener(propertyName, listener);
        }

        /**
         * Shows a one-entry popup for the label's HELP_ACTION_KEY action. Every mouse event checks
         * isPopupTrigger because platforms raise the trigger on press or on release.
         */
        private static final class HelpPopupListener implements MouseListener, ActionListener
        {
            private JPopupMenu popupMenu;
            private Action action;
            private Object source;
            private String helpKey;

            private JMenuItem menuItem = new JMenuItem();
            public HelpPopupListener()
            {
                menuItem.addActionListener(this);
                popupMenu = new JPopupMenu();
                popupMenu.add(menuItem);
            }
            @Override
            public void mouseClicked(MouseEvent ev)
            {
                if(ev.isPopupTrigger())
                    showPopup(ev);
            }
            @Override
            public void mouseEntered(MouseEvent ev)
            {
                if(ev.isPopupTrigger())
                    showPopup(ev);
            }
            @Override
            public void mouseExited(MouseEvent ev)
            {
                if(ev.isPopupTrigger())
                    showPopup(ev);
            }
            @Override
            public void mousePressed(MouseEvent ev)
            {
                if(ev.isPopupTrigger())
                    showPopup(ev);
            }
            @Override
            public void mouseReleased(MouseEvent ev)
            {
                if(ev.isPopupTrigger())
                    showPopup(ev);
            }
            public void showPopup(MouseEvent ev)
            {
                source = ev.getSource();
                action = (Action)((JComponent)ev.getComponent()).getClientProperty("HELP_ACTION_KEY");
                menuItem.setText((String)action.getValue(Action.NAME));
                popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
            }
            public void actionPerformed(ActionEvent ev)
            {
                // Re-fires the action with the label as source and the action's own command
                // string.
                action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, 
                        (String)action.getValue(Action.ACTION_COMMAND_KEY)));
            }

        } // class HelpPopupListener
    } // class ItemContainer

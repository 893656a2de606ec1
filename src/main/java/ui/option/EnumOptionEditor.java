package ui.option;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

/**
 * Option editor for enum items that uses a combo box.
 */
class EnumOptionEditor extends AbstractOption implements ItemArrayHolder {

	/**
	 * Property name Strings for events fired by this editor.
	 */
	public static final String ENUM_PROPERTY = "enum";
	public static final String RENDERER_PROPERTY = "renderer";
	
	/**
	 * The predefined values to be displayed in the combo box.
	 */
	private ObjectArrayList items;
	
	/**
	 * The selected value's index.
	 */
	private int selectedIndex;
	
	/**
	 * The combo box used to edit this value.
	 */
	private JComboBox comboBox;
	
	/** 
	 * The listener for selection changes. 
	 */
	private SelectionListener selectionListener;
	
	/**
	 * Flag to indicate that the editor's value returned by {@link #getValue()}
	 * is out of sync with the value displayed in the {@link #comboBox}, i.e.
	 * it is <em>undefined</em>.
	 * @see #setUpdating(boolean)
	 * @see #isUpdating()
	 */
	private boolean updating;
	
	/**
	 * Constructor for EnumOptionEditor.
	 * @param item the item that we edit
	 * @param loc the localizer passed to the default cell renderer
	 */
	public EnumOptionEditor(AbstractOptionItem item, Localizer loc) {
		// Items come from the item itself when it holds an array; otherwise the editor starts with
		// no choices.
		super(item);
		if (item instanceof ItemArrayHolder) { 
			initialize(item, loc, ((ItemArrayHolder) item).getItems());
		} else {
			initialize(item, loc, null);
		}
	}

	/**
	 * Constructor for EnumOptionEditor.
	 * @param item the item that we edit
	 * @param loc the localizer passed to the default cell renderer
	 * @param values the set of permissible values
	 */
	public EnumOptionEditor(AbstractOptionItem item, Localizer loc, Object[] values) {
		super(item);
		initialize(item, loc, values);
	}
	
	private void initialize(AbstractOptionItem item, Localizer loc, Object[] values) {
		// selectedIndex -1 means no selection; getValue then returns whatever ObjectArrayList
		// gives for -1.
		items = new ObjectArrayList(values);
		selectedIndex = -1;
		DualCellRenderer dualRenderer = new DualCellRenderer();
		comboBox = values != null ? new JComboBox(values) : new JComboBox();
		comboBox.setRenderer(dualRenderer);
		Object r = item.getAttribute(ArrayOptionItem.RENDERER_KEY);
		if (r instanceof ListCellRenderer) {
			dualRenderer.setListRenderer((ListCellRenderer) r);
		} else {
			dualRenderer.setListRenderer(new CellValueRenderer(item, loc));
		}
		// Each binding registers itself on the item and is reached only through the item's
		// listener list. It holds this editor weakly, so the editor can still be collected.
		new ValuesBinding(this);
		new RendererBinding(this);
		new ItemListenerBinding(this); 
		selectionListener = new SelectionListener();
		
		// The flag is reset so that setUpdating fires for an undefined item.
		updating = false;
		setUpdating(item.isUndefined());
		setEnabled(item.isEnabled());

		// The selection listener is attached only after the initial value is set, so that setup
		// does not run back through setValue.
		if (!isUpdating()) {
			setValue(item.getValue());	
		}
		comboBox.addItemListener(selectionListener);
		Object itemListener = item.getAttribute(ArrayOptionItem.ITEM_LISTENER_KEY);
		if (itemListener instanceof ItemListener) {
			comboBox.addItemListener((ItemListener) itemListener);
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#getValue()
	 */
	public Object getValue() {
		return items.getItemAt(selectedIndex);
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#setValue(java.lang.Object)
	 */
	public void setValue(final Object newValue) {
		// If the value is unchanged, only the undefined state is resolved below.
		final Object oldValue = getValue();
		if (OptionValues.differs(oldValue, newValue)) {
			try {
				fireVetoableChange(AbstractOption.VALUE_PROPERTY, oldValue, newValue);
			} catch (PropertyVetoException e) {
				// A veto re-selects the current index so the combo box stops showing the rejected
				// choice.
				selectIndex(selectedIndex);
				return;
			}			
			final int newIndex = items.indexOf(newValue);
			// A value outside the item list is not selected; the editor becomes undefined, and no
			// value change fires.
			if (newIndex < 0) {
				setUpdating(true);
				return;
			}
			setUpdating(false);
			selectIndex(newIndex);
			fireValueChanged(oldValue, newValue);
		} 
		// This handles setting the same value again while undefined. Example: the value is null,
		// the editor is undefined, and null is in the list; the editor is re-selected without
		// firing a change.
		if (isUpdating()) {
			int newIndex = items.indexOf(newValue);
			if (newIndex > -1) {
				setUpdating(false);
				selectIndex(newIndex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.ItemArrayHolder#getItems()
	 */
	public Object[] getItems() {
		return items.getItems();
	}

	/**
	 * Sets the items displayed in the combo box.
	 */
	public void setItems(final Object[] newItems) {
		// The current value is read before the swap so it can be restored against the new list.
		final Object currentValue = getValue();
		final Object[] oldItems = items.getItems();

		if (OptionValues.differs(oldItems, newItems)) {
			items.setItems(newItems);
			selectionListener.setActive(false);
			comboBox.removeAllItems();
			if (newItems != null) {
				for (int i = 0; i < newItems.length; i++) {
					comboBox.addItem(newItems[i]);
				}
			}
			comboBox.setSelectedItem(null);
			selectionListener.setActive(true);
			firePropertyChange(ENUM_PROPERTY, oldItems, newItems);
			
			// With auto-commit, the new list and value are pushed into the item only if they
			// differ, so an item-originated change does not loop back.
			if (isAutoCommit() && this.item instanceof ArrayOptionItem) {
				if (OptionValues.differs(newItems, ((ItemArrayHolder) this.item).getItems())) {
					((ArrayOptionItem) this.item).setItemsAndValue(newItems, currentValue);
				}
			}
			
			// The previous value stays selected only if the new list still contains it; otherwise
			// the editor becomes undefined.
			final int newIndex = items.indexOf(currentValue);
			if (newIndex < 0) {
				setUpdating(true);
			} else {
				setUpdating(false);
				selectIndex(newIndex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#isEnabled()
	 */
	public boolean isEnabled() {
		return comboBox.isEnabled();
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		boolean oldEnabled = comboBox.isEnabled();
		if (oldEnabled != enabled) {
			comboBox.setEnabled(enabled);
			fireEnabledChanged(oldEnabled, enabled);
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#isUpdating()
	 */
	public boolean isUpdating() {
		return updating;
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#setUpdating(boolean)
	 */
	public void setUpdating(boolean newState) {
		if (updating != newState) {
			boolean oldState = updating;
			updating = newState;
			// The selection listener is muted while the selection is cleared, so the cleared
			// selection does not reach setValue.
			selectionListener.setActive(false);
			if (updating) {
				comboBox.setSelectedItem(null);
			}
			selectionListener.setActive(true);
			fireUpdatingChanged(oldState, newState);
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.AbstractOption#getComponent()
	 */
	public JComponent getComponent() {
		return comboBox;
	}

	/**
	 * Returns the ListCellRenderer for this combo box.
	 * @return the list cell renderer
	 * @see #setRenderer(ListCellRenderer)
	 */
	public ListCellRenderer getRenderer() {
		return comboBox.getRenderer();
	}

	/**
	 * Sets the <code>ListCellRenderer</code> for this combo box.
	 * @param newRenderer the <code>ListCellRenderer</code> to use
	 * @see #getRenderer()
	 * @see javax.swing.JComboBox#setRenderer(javax.swing.ListCellRenderer)
	 */
	public void setRenderer(ListCellRenderer newRenderer) {
		ListCellRenderer oldRenderer = getRenderer();
		if (OptionValues.differs(oldRenderer, newRenderer)) {
			comboBox.setRenderer(newRenderer);
			firePropertyChange(RENDERER_PROPERTY, oldRenderer, newRenderer);
		}
	}

	/** 
	 * Writes the presently {@link #setItems(Object[]) set} items, the value,
	 * the undefined state and the enabled state of this editor to the backing
	 * {@link ArrayOptionItem} if its items differ from this editor's items.
	 * Otherwise {@link AbstractOption#refresh()} in base class is invoked.
	 * @see #validate()
	 */
	public void refresh() {
		if (this.item instanceof ArrayOptionItem) {
			// When the lists differ, the items, value, undefined state and enabled state are
			// written together. Only otherwise does the base refresh run.
			if (OptionValues.differs(getItems(), ((ItemArrayHolder) this.item).getItems())) {
				((ArrayOptionItem) this.item).setItemsAndValue(getItems(), getValue());
				this.item.setUndefined(isUpdating());
				this.item.setEnabled(isEnabled());
			} else {
				super.refresh();
			}
		} else {
			super.refresh();
		}
	}

	/**
	 * Adopts the items of the backing option item if they differ from
	 * this editor's items, then delegates to the base class.
	 * @see #refresh()
	 */
	public void validate() {
		if (this.item instanceof ItemArrayHolder) {
			final Object[] oldItems = ((ItemArrayHolder) item).getItems();
			final Object[] newItems = getItems();
			if (OptionValues.differs(newItems, oldItems)) {
				// The item's list is adopted first so that super.validate can find the item's
				// value in it.
				setItems(oldItems);
			}
		}
		super.validate();
	}

	/**
	 * Adopts the default items of the backing {@link ArrayOptionItem} if they
	 * differ from this editor's items, then delegates to the base class.
	 */
	public void reset() {
		if (this.item instanceof ArrayOptionItem) {
			// The default list is restored before super.reset, so the default value can be
			// selected from it.
			final Object[] oldItems = ((ArrayOptionItem) this.item).getDefaultItems();
			final Object[] newItems = getItems();
			if (OptionValues.differs(newItems, oldItems)) {
				setItems(oldItems);
			}
		}
		super.reset();
	}

	/**
	 * Sets the selected index of the value displayed in the combo box.
	 */
	private void selectIndex(int newIndex) {
		this.selectedIndex = newIndex;
		// The JComboBox rejects indexes below -1 or past the last item.
		comboBox.setSelectedIndex(newIndex);
	}

	/**
	 * Base class for listener implementations that will apply specific changes to
	 * a target EnumOptionEditor that is only weakly referenced.
	 */
	private abstract static class WeakPropertyBinding implements PropertyChangeListener {

		/** The name of the option whose changes we are interested in. */
		private final String propertyName;

		/** A weak reference to the EnumOptionEditor that we listen to. */
		private final WeakReference reference;

		/**
		 * Constructor for this instance.
		 * @param optionName the name of the option whose changes we are interested in
		 * @param target the EnumOptionEditor to which we listen for changes
		 */
		WeakPropertyBinding(final String optionName, final EnumOptionEditor target) {
			super();
			propertyName = optionName;
			reference = new WeakReference(target);
			target.item.addPropertyChangeListener(optionName, this);
		}

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(final PropertyChangeEvent e) {
			// Once the editor has been collected, the binding removes itself from the event source
			// at the next event.
			final EnumOptionEditor target = (EnumOptionEditor) reference.get();
			if (target == null) {
				final Object source = e.getSource();
				if (source instanceof BindableEditor) {
					((BindableEditor) source).removePropertyChangeListener(propertyName, this);
				}
			} else {
				handleChange(target, e);
			}
		}

		/**
		 * Callback to apply the changes specified by the given property change event to the
		 * given target EnumOptionEditor.
		 * @param target the EnumOptionEditor to change
		 * @param e the PropertyChangeEvent to handle
		 */
		abstract void handleChange(final EnumOptionEditor target, final PropertyChangeEvent e);
	}

	/**
	 * One of the weak bindings, changes to the options array will
	 * result in changes to this editor's known set of array values.	 
	 */
	private static final class ValuesBinding extends WeakPropertyBinding {

		/**
		 * Constructor, delegates to the mother class to attach the binding
		 * to <code>editor</code>.
		 */
		public ValuesBinding(final EnumOptionEditor editor) {
			super(ArrayOptionItem.ITEMS_PROPERTY, editor);
		}

		/* (non-Javadoc)
		 * @see ui.option.EnumOptionEditor.WeakPropertyBinding#handleChange(
		 * ui.option.EnumOptionEditor, java.beans.PropertyChangeEvent)
		 */
		void handleChange(final EnumOptionEditor target, final PropertyChangeEvent e) {
			// The item's value is read before the list swap, because setItems may mark the editor
			// undefined.
			if (target.isAutoAdopt()) {
				final Object value = target.getItem().getValue();
				target.setItems((Object[]) e.getNewValue());	
				target.setValue(value);
			}
		}
	}

	/**
	 * One of the weak bindings, changes to the options combobox renderer will
	 * result in changes to this editor's known ListCellRenderer if it is of type dualrenderer.	 
	 */
	private static final class RendererBinding extends WeakPropertyBinding {

		/**
		 * Constructor, delegates to the mother class to attach the binding
		 * to <code>editor</code>.
		 */
		public RendererBinding(final EnumOptionEditor editor) {
			super(ArrayOptionItem.RENDERER_KEY, editor);
		} 
		
		/* (non-Javadoc)
		 * @see ui.option.EnumOptionEditor.WeakPropertyBinding#handleChange(
		 * ui.option.EnumOptionEditor, java.beans.PropertyChangeEvent)
		 */
		void handleChange(final EnumOptionEditor target, final PropertyChangeEvent e) {
			if (target.isAutoAdopt()) {		
				// This assumes the renderer is still the DualCellRenderer set in initialize. A
				// renderer replaced through setRenderer breaks the cast.
				DualCellRenderer dualRenderer = (DualCellRenderer) target.getRenderer();
				Object r = e.getNewValue();
				if (r instanceof ListCellRenderer) {
					dualRenderer.setListRenderer((ListCellRenderer) r);
				}
			}
		}
	}

	/**
	 * One of the weak bindings, changes to the itemListener  will
	 * result in changes to this editor's known ItemListener if it is of type ItemListener.	 
	 */
	private static final class ItemListenerBinding extends WeakPropertyBinding {

		/**
		 * Constructor, delegates to the mother class to attach the binding
		 * to <code>editor</code>.
		 */
		public ItemListenerBinding(final EnumOptionEditor editor) {
			super(ArrayOptionItem.ITEM_LISTENER_KEY, editor);
		} 
		
		/* (non-Javadoc)
		 * @see ui.option.EnumOptionEditor.WeakPropertyBinding#handleChange(
		 * ui.option.EnumOptionEditor, java.beans.PropertyChangeEvent)
		 */
		void handleChange(final EnumOptionEditor target, final PropertyChangeEvent e) {
			if (target.isAutoAdopt()) {		
				// The old listener is removed first, so swapping does not leave both listeners
				// attached.
				final Object oldListener = e.getOldValue();
				if (oldListener instanceof ItemListener) {
					target.comboBox.removeItemListener((ItemListener) oldListener);
				}
				ItemListener itemListener = (ItemListener) e.getNewValue();
				if (itemListener != null) {
					target.comboBox.addItemListener(itemListener);
				}
			}
		}
	}

	/** 
	 * ItemListener registered at the combo box used to edit this option. 
	 */
	private final class SelectionListener implements ItemListener {
	
		/** Whether or not we react to events. */
		private boolean enabled;
		
		/** 
		 * Constructor for this listener. 
		 */
		public SelectionListener() {
			super();
			enabled = true;
		}
		
		/** Whether or not this listener will react to events. */
		public boolean isActive() {
			return enabled;
		}
		
		/** Sets the enabled state of this listener. */
		public void setActive(boolean isEnabled) {
			enabled = isEnabled;
		}
		
		/* (non-Javadoc)
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED events count; the DESELECTED event of the same change is ignored.
			if (enabled && ItemEvent.SELECTED == e.getStateChange()) {
				setUpdating(false);
				setValue(comboBox.getSelectedItem());
			}	
		}	
		
	}

}

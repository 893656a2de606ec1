/*
 * A dockable panel that shows the configurator's toggle buttons as a grid of 32-pixel squares,
 * placed by hand inside a scroll pane. initToolButtons must run once, from a subclass constructor,
 * before any resize, getToolButtons or clearSelection call, because it fills toolButtons. The
 * panel listens to its own resize events, so each resize works out how many buttons fit in a row,
 * places them again and resizes the inner panel. buttonSet is used only for membership tests.
 */
package org.weldavex.client;

import com.jidesoft.swing.JideScrollPane;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
* ツールバーコンポーネント
*/
public abstract class AbstractToolButtonPanel extends ActivatableDockableFrame implements ComponentListener {
	/**
	 * Side in pixels of every square button, which is also the column width and the row height of
	 * the grid.
	 */
	private final int buttonSize = 32;
	private ArrayList toolButtons;//Configurator#createToolButtonsが生成する
	/**
	 * Maps each button to itself, so it works as a set for containsButton.
	 */
	private HashMap buttonSet;
	private JPanel buttonPanel;

	protected AbstractToolButtonPanel(String title, Icon anIcon) {
		super(title, anIcon);
		buttonSet = new HashMap();
		buttonPanel = new JPanel();
	}

	/**
	 * The flags choose the init index: grouping with binding gives 3, grouping alone gives 1, and
	 * no grouping gives 2 whatever the binding flag is.
	 */
	protected void initToolButtons(boolean useHierarGroup, boolean useHierarBind) {
		getContext().setInitMode(4);
		getContext().setInitSide(8);
		int index;
		if(useHierarGroup)
			index = useHierarBind ? 3 : 1;
		else
			index = 2;
		getContext().setInitIndex(index);
		//to recalculate buttonsArea
		addComponentListener(this);
		JideScrollPane scroll = new JideScrollPane(buttonPanel);
		getContentPane().add(scroll);
		//to manually arrange buttons
		buttonPanel.setLayout(null);

		JToggleButton anButton;
		toolButtons = InohApp.getApp().getConfigurator().createToolButtons(useHierarGroup, useHierarBind);
		int bsize = toolButtons.size();
		for(int ii = 0; ii < bsize; ii++) {
			anButton = (JToggleButton)toolButtons.get(ii);
			buttonPanel.add(anButton);
			buttonSet.put(anButton, anButton);
		}
		// Starting size 196x96 gives 196/32 = 6 buttons per row, so 8 buttons take two rows.
		Dimension minimum = new Dimension(196, 96);
		setSize(minimum);
		setPreferredSize(minimum);
		//ボタン配置
		int xcount = minimum.width/buttonSize;	//一列のボタン個数
		if(xcount == 0) //窓の幅が狭すぎるとき
			xcount = 1;
		layoutButtons(toolButtons, xcount);
	}

	public void componentResized(ComponentEvent e) {
		//ボタン配置
		int xcount = getSize().width/buttonSize;	//一列のボタン個数
		// Forcing at least one column stops componentResized from dividing by zero when it
		// computes ysize below.
		if(xcount == 0) //窓の幅が狭すぎるとき
			xcount = 1;
		layoutButtons(toolButtons, xcount);

		int xsize = xcount * buttonSize;
		// Rows are the button count divided by the columns, plus one. For example, 10 buttons in 6
		// columns give (1+1)*32 = 64 pixels, and the width is 6*32 = 192. Setting the preferred
		// size lets the scroll pane scroll when the grid is larger than the frame.
		int ysize = ((toolButtons.size()/xcount) + 1) * buttonSize;
		Dimension buttons = new Dimension(xsize, ysize);
		buttonPanel.setSize(buttons);
		buttonPanel.setPreferredSize(buttons);
	}

	/**
	 * Fills rows left to right; when xi reaches xcount it goes back to 0 and yi moves down one
	 * row. With xcount 3, index 3 goes to (0, 32) and index 5 goes to (64, 32).
	 */
	private void layoutButtons(ArrayList buttons, int xcount) {
		int bsize = buttons.size();
		int xi = 0, xp = 0;
		int yi = 0, yp = 0;
		for(int ii = 0; ii < bsize; ii++,xi++) {
			if(xi == xcount) {
				xi = 0;
				yi++;
			}
			xp = xi * buttonSize;
			yp = yi * buttonSize;
			((JToggleButton)buttons.get(ii)).setBounds(xp, yp, buttonSize, buttonSize);
		}
	}

	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}

	public ArrayList getToolButtons() {
		return this.toolButtons;
	}

	public boolean containsButton(JToggleButton aButton) {
		return (buttonSet.get(aButton) != null);
	}

	public void clearSelection() {
		JToggleButton anButton;
		int bsize = toolButtons.size();
		for(int ii = 0; ii < bsize; ii++) {
			anButton = (JToggleButton)toolButtons.get(ii);
			anButton.setSelected(false);
		}
	}
}

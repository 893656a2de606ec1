/*
 * A modal search dialog that collects a keyword or ID together with matching options, using an
 * editable combo whose drop-down shows an MRU history. The options live in four fields:
 * searchById, matchMethod, ignoreCase and andSearch. The radio handlers write these fields, and
 * refreshState copies them back onto the radios. refreshState also enables the match, case and
 * and/or options only in keyword mode, and enables Search only when the edited text is non-blank.
 * Opening the popup records the typed text in the history and rebuilds the list; closing it copies
 * the editor text into the selection. Search sets result to SEARCH_RESULT, records the keyword and
 * closes, after which callers read getKeyword and the option getters.
 */
package org.weldavex.client;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class KeywordSearchDialog extends BaseDialog implements PopupMenuListener  {
	private JComboBox keywordCombo;
	/**
	 * Whether Search is enabled is decided from this editor's text, which reflects typing as it
	 * happens, rather than from the combo's selected item.
	 */
	private SearchEditor keywordEditor;

	/**
	 * The match method code is 0 for exact, 1 for contains, 2 for starts with and 3 for ends with;
	 * refreshState shows any other value as contains. These fields start at Java defaults and are
	 * applied on every show, so they, not the initial radio selections, decide what is displayed.
	 * For example, matchMethod 0 shows Exact.
	 */
	private int matchMethod;
	private boolean ignoreCase;
	private boolean andSearch;
	private boolean searchById;

	private JRadioButton keywordRadio;
	private JRadioButton idRadio;
	private JRadioButton containsRadio;
	private JRadioButton exactRadio;
	private JRadioButton startsWithRadio;
	private JRadioButton endsWithRadio;
	private JRadioButton ignoreCaseYesRadio;
	private JRadioButton ignoreCaseNoRadio;
	private JRadioButton andRadio;
	private JRadioButton orRadio;

	private JButton searchButton;
	private JButton cancelButton;

	/**
	 * Created lazily by recordKeyword or updateKeywordList if it is still null. setHistory can
	 * install a list owned by the caller, which is then modified in place.
	 */
	private MruList history;

	/**
	 * The result value set by onSearch; the caller compares against it to tell a search from a
	 * cancel.
	 */
	public static final int SEARCH_RESULT = 1;

	public KeywordSearchDialog(Frame owner) {
		super(owner);
		initComponents(owner);
		pack();
	}

	private void initComponents(Frame owner) {
		setTitle("Keyword/ID search");
		setModal(true);

		JLabel keywordLabel = new JLabel("Keyword/ID: ");
		keywordCombo = new JComboBox();
		keywordEditor = new SearchEditor();
		keywordCombo.setEditor(keywordEditor);
		keywordCombo.setEditable(true);
		keywordCombo.setMaximumRowCount(10);

		keywordLabel.setDisplayedMnemonic(KeyEvent.VK_K);
		keywordLabel.setLabelFor(keywordCombo);
		// The Search button's enabled state is recomputed on every key release, because nothing
		// else reacts to typing in the editor.
		keywordEditor.addEditorKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				searchButton.setEnabled(!InohUtil.isEmpty(keywordEditor.getEditorText().trim()));
			}
		});

		// to retrieve changes of edited item of the combo box
		keywordCombo.addPopupMenuListener(this);


		JLabel subjectLabel = new JLabel("Attribute: ");
		keywordRadio = new JRadioButton("Keyword");
		idRadio = new JRadioButton("ID");
		keywordRadio.setMnemonic(KeyEvent.VK_W);
		keywordRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onKeywordSelected(e);
			}
		});
		idRadio.setMnemonic(KeyEvent.VK_I);
		idRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onIdSelected(e);
			}
		});


		JLabel matchLabel = new JLabel("Match method: ");
		containsRadio = new JRadioButton("Contains");
		exactRadio = new JRadioButton("Exact");
		startsWithRadio = new JRadioButton("Starts with");
		endsWithRadio = new JRadioButton("Ends with");
		containsRadio.setMnemonic(KeyEvent.VK_C);
		containsRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onContainsSelected(e);
			}
		});
		exactRadio.setMnemonic(KeyEvent.VK_E);
		exactRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onExactSelected(e);
			}
		});
		startsWithRadio.setMnemonic(KeyEvent.VK_T);
		startsWithRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onStartsWithSelected(e);
			}
		});
		endsWithRadio.setMnemonic(KeyEvent.VK_D);
		endsWithRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEndsWithSelected(e);
			}
		});


		JLabel ignoreCaseLabel = new JLabel("Ignore case: ");
		ignoreCaseYesRadio = new JRadioButton("Yes");
		ignoreCaseNoRadio = new JRadioButton("No");
		ignoreCaseYesRadio.setMnemonic(KeyEvent.VK_Y);
		ignoreCaseYesRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onIgnoreCaseYes(e);
			}
		});
		ignoreCaseNoRadio.setMnemonic(KeyEvent.VK_N);
		ignoreCaseNoRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onIgnoreCaseNo(e);
			}
		});

		JLabel andOrLabel = new JLabel("And/Or search: ");
		andRadio = new JRadioButton("And");
		orRadio = new JRadioButton("Or");
		andRadio.setMnemonic(KeyEvent.VK_A);
		andRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAndSelected(e);
			}
		});
		orRadio.setMnemonic(KeyEvent.VK_O);
		orRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOrSelected(e);
			}
		});

		ButtonGroup subjectGroup = new ButtonGroup();
		subjectGroup.add(keywordRadio);
		subjectGroup.add(idRadio);
		keywordRadio.setSelected(true);

		ButtonGroup matchGroup = new ButtonGroup();
		matchGroup.add(exactRadio);
		matchGroup.add(containsRadio);
		matchGroup.add(startsWithRadio);
		matchGroup.add(endsWithRadio);
		containsRadio.setSelected(true);

		ButtonGroup ignoreCaseGroup = new ButtonGroup();
		ignoreCaseGroup.add(ignoreCaseYesRadio);
		ignoreCaseGroup.add(ignoreCaseNoRadio);
		ignoreCaseYesRadio.setSelected(true);

		ButtonGroup inofGroup = new ButtonGroup();
		inofGroup.add(andRadio);
		inofGroup.add(orRadio);
		orRadio.setSelected(true);

		searchButton = new JButton("Search");
		searchButton.setMnemonic(KeyEvent.VK_S);
		cancelButton = new JButton("Cancel");
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSearch(e);
			}
		});
		// Cancel and the Escape key are handled through BaseDialog's listener and bindEscapeKey.
		cancelButton.addActionListener(this);
		bindEscapeKey(keywordCombo, true);
		getRootPane().setDefaultButton(searchButton);

		// keyword
		keywordLabel.setBounds(new Rectangle(10, 10, 90, 20));
		keywordCombo.setBounds(new Rectangle(105, 10, 360, 22));

		// attribute
		subjectLabel.setBounds(new Rectangle(10, 35, 60, 20));
		keywordRadio.setBounds(new Rectangle(105, 35, 70, 20));
		idRadio.setBounds(new Rectangle(180, 35, 50, 20));

		// match method
		matchLabel.setBounds(new Rectangle(10, 60, 90, 20));
		exactRadio.setBounds(new Rectangle(105, 60, 70, 20));
		containsRadio.setBounds(new Rectangle(180, 60, 90, 20));
		startsWithRadio.setBounds(new Rectangle(275, 60, 100, 20));
		endsWithRadio.setBounds(new Rectangle(380, 60, 100, 20));

		// ignore case
		ignoreCaseLabel.setBounds(new Rectangle(10, 85, 90, 20));
		ignoreCaseYesRadio.setBounds(new Rectangle(105, 85, 60, 20));
		ignoreCaseNoRadio.setBounds(new Rectangle(170, 85, 60, 20));

		// And/Or
		andOrLabel.setBounds(new Rectangle(10, 110, 90, 20));
		andRadio.setBounds(new Rectangle(105, 110, 60, 20));
		orRadio.setBounds(new Rectangle(170, 110, 60, 20));

		// buttons
		searchButton.setBounds(new Rectangle(130, 135, 90, 20));
		cancelButton.setBounds(new Rectangle(225, 135, 90, 20));


		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(null);
		centerPanel.add(keywordLabel, null);
		centerPanel.add(keywordCombo, null);
		centerPanel.add(subjectLabel, null);
		centerPanel.add(keywordRadio, null);
		centerPanel.add(idRadio, null);
		centerPanel.add(matchLabel, null);
		centerPanel.add(containsRadio, null);
		centerPanel.add(exactRadio, null);
		centerPanel.add(startsWithRadio, null);
		centerPanel.add(endsWithRadio, null);
		centerPanel.add(ignoreCaseLabel, null);
		centerPanel.add(ignoreCaseYesRadio, null);
		centerPanel.add(ignoreCaseNoRadio, null);
		centerPanel.add(andOrLabel, null);
		centerPanel.add(andRadio, null);
		centerPanel.add(orRadio, null);
		centerPanel.add(searchButton, null);
		centerPanel.add(cancelButton, null);
		centerPanel.setPreferredSize(new Dimension(480, 160));

		getContentPane().add(centerPanel);
		setSize(new Dimension(480, 160));

		centerOver(owner);
	}

	/**
	 * Leaving keyword mode disables the option radios but keeps their selections, so in ID mode
	 * the getters still return the stored values.
	 */
	private void refreshState() {
		boolean keywordMode = !searchById;

		keywordRadio.setSelected(!searchById);
		idRadio.setSelected(searchById);

		// 0: exact, 1: contains, 2: starts with, 3: ends with
		switch (matchMethod) {
		case 0:
			exactRadio.setSelected(true);
			break;
		case 2:
			startsWithRadio.setSelected(true);
			break;
		case 3:
			endsWithRadio.setSelected(true);
			break;
		default:
			containsRadio.setSelected(true);
			break;
		}

		ignoreCaseYesRadio.setSelected(ignoreCase);
		ignoreCaseNoRadio.setSelected(!ignoreCase);

		andRadio.setSelected(andSearch);
		orRadio.setSelected(!andSearch);

		containsRadio.setEnabled(keywordMode);
		exactRadio.setEnabled(keywordMode);
		startsWithRadio.setEnabled(keywordMode);
		endsWithRadio.setEnabled(keywordMode);
		ignoreCaseYesRadio.setEnabled(keywordMode);
		ignoreCaseNoRadio.setEnabled(keywordMode);
		andRadio.setEnabled(keywordMode);
		orRadio.setEnabled(keywordMode);

		searchButton.setEnabled(!InohUtil.isEmpty(keywordEditor.getEditorText().trim()));
	}

	/**
	 * Runs refreshState on hide as well as on show, before delegating to the superclass.
	 */
	public void setVisible(boolean b) {
		refreshState();
		super.setVisible(b);
	}

	/**
	 * Returns the combo's selected item trimmed, or null if nothing is selected; the items are
	 * assumed to be Strings.
	 */
	public String getKeyword() {
		String keyword = (String)keywordCombo.getSelectedItem();
		if (keyword != null)
			keyword = keyword.trim();
		return keyword;
	}

	/**
	 * A null keyword is ignored. Otherwise the keyword becomes the selection, and refreshState
	 * updates the Search button from the editor text.
	 */
	public void setKeyword(String keyword) {
		if (keyword == null)
			return;
		keywordCombo.setSelectedItem(keyword);
		refreshState();
	}

	/**
	 * Adds the current trimmed keyword to the history unless it is empty or null.
	 */
	private void recordKeyword() {
		if (history == null)
			history = new MruList();

		String keyword = getKeyword();
		if (!InohUtil.isEmpty(keyword))
			history.addRecent(keyword);
	}

	public MruList getHistory() {
		return history;
	}

	public void setHistory(MruList hh) {
		history = hh;
	}

	/**
	 * Replaces the combo model with a snapshot of the history. Doing so can reset the editor text,
	 * which is why the popup handler saves and restores it.
	 */
	public void updateKeywordList() {
		if (history == null)
			history = new MruList();

		keywordCombo.setModel(new DefaultComboBoxModel(new Vector(history)));
	}

	/**
	 * After the item is set in the editor, its text is fully selected, so further typing replaces
	 * it.
	 */
	public void selectKeyword(String keyword) {
		if (keyword == null)
			return;
		keywordCombo.setSelectedItem(keyword);

		ComboBoxEditor editor = keywordCombo.getEditor();
		if (editor != null) {
			editor.setItem(keyword);
			editor.selectAll();
		}
	}

	public boolean isSearchById() {
		return searchById;
	}

	public void setSearchById(boolean b) {
		searchById = b;
		refreshState();
	}

	public int getMatchMethod() {
		return matchMethod;
	}

	public void setMatchMethod(int method) {
		matchMethod = method;
		refreshState();
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean b) {
		ignoreCase = b;
		refreshState();
	}

	public boolean isAndSearch() {
		return andSearch;
	}

	public void setAndSearch(boolean b) {
		andSearch = b;
		refreshState();
	}

	/**
	 * The order matters. The text is read first because rebuilding the model can wipe the editor,
	 * and it is recorded before the rebuild so the word just typed appears in the list.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// to record changes before updating the history list
		String keywd = keywordEditor.getEditorText();
		recordKeyword();
		// to retain the edited word
		updateKeywordList();
		keywordEditor.setEditorText(keywd);
	}
	/**
	 * By this point the editor holds either the picked entry or the typed text. It is made the
	 * selection, and the Search button is updated to match.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// to set the newly selected item to the editor
		selectKeyword(keywordEditor.getEditorText());
		searchButton.setEnabled(!InohUtil.isEmpty(keywordEditor.getEditorText().trim()));
	}
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * The keyword is recorded before closing, so the history includes it even if the popup was
	 * never opened.
	 */
	private void onSearch(ActionEvent e) {
		result = SEARCH_RESULT;
		recordKeyword();
		closeDialog();
	}

	/**
	 * The keyword and ID handlers call refreshState because switching mode changes which options
	 * are enabled.
	 */
	private void onKeywordSelected(ActionEvent e) {
		searchById = false;
		refreshState();
	}

	private void onIdSelected(ActionEvent e) {
		searchById = true;
		refreshState();
	}

	/**
	 * The option handlers only set their field; the ButtonGroup already shows the new choice.
	 */
	private void onContainsSelected(ActionEvent e) {
		matchMethod = 1;
	}

	private void onExactSelected(ActionEvent e) {
		matchMethod = 0;
	}

	private void onStartsWithSelected(ActionEvent e) {
		matchMethod = 2;
	}

	private void onEndsWithSelected(ActionEvent e) {
		matchMethod = 3;
	}

	private void onIgnoreCaseYes(ActionEvent e) {
		ignoreCase = true;
	}

	private void onIgnoreCaseNo(ActionEvent e) {
		ignoreCase = false;
	}

	private void onAndSelected(ActionEvent e) {
		andSearch = true;
	}

	private void onOrSelected(ActionEvent e) {
		andSearch = false;
	}
}

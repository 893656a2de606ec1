/*
 * Searches the main frame's graph for a keyword and lists the hits in a table whose check column
 * selects them in the graph. Search options live in boolean fields that mirror check boxes. Each
 * toggle handler and setter writes its field and calls syncControls, which copies all of them back
 * into the boxes. Search commits property editing, records the keyword in the history, stores the
 * settings, clears the table, runs a KeywordSearcher through GraphUtil.traverse and adds one row
 * per hit, selecting hits at once when select-all is on. Ticking a row later reaches tableChanged,
 * which selects or deselects that element through ObjectSelector. Closing by button or Escape also
 * stores the settings.
 */
package org.weldavex.client;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.weldavex.client.graph.KeywordSearcher;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * <p>
 * Description: 検索条件指定＆検索実行用画面
 * </p>
 */
public class FindDialog extends BaseDialog implements TableModelListener,
		PopupMenuListener {

	// テーブルの列定義
	private final int COLUMN_SELECT = 0;
	/**
	 * These indexes must match the order of the row arrays built in onSearchClicked, which
	 * getColumnClass, getValueAt and tableChanged all rely on.
	 */
	private final int COLUMN_TYPE = 1;
	private final int COLUMN_NAME = 2;

	// コントロール部品
	private JComboBox searchCombo;
	private SearchEditor searchEditor;
	private JButton searchButton;
	private JButton closeButton;
	private JCheckBox ignoreCaseBox; // 大文字・小文字区別なし
	private JCheckBox selectAllBox; // 検索後に全選択
	private JCheckBox regexBox; // 正規表現を使う
	private JCheckBox nameBox; // 名前
	private JCheckBox typeBox; // タイプ
	private JCheckBox idBox; // ID
	private JCheckBox commentBox; // コメント
	private JCheckBox bioBox; // 生物的
	private JCheckBox zoomBox; // 選択要素をズーム

	// 各状態値
	private boolean ignoreCase = true;
	/**
	 * The fields, not the check boxes, hold the search state. Defaults: ignore case, all five
	 * attributes and zoom on; select-all and regex off.
	 */
	private boolean selectAll = false;
	private boolean regex = false;
	private boolean name = true;
	private boolean type = true;
	private boolean id = true;
	private boolean comment = true;
	private boolean bio = true;
	private boolean zoom = true;

	// 検索結果表示用テーブル部品
	private JTable resultTable;
	private ResultTableModel resultModel;

	// 検索結果選択用インスタンス
	private ObjectSelector searchRunner = new ObjectSelector();

	// 検索キーワード履歴
	private MruList history;

	//-------------------------------------------------------------------------

	// 表示モード
	public static final int MODE_SEARCH = 1; // 検索実行モード
	/**
	 * Stored in the inherited result field by onSearchClicked and onCloseClicked, so callers can
	 * tell how the dialog was left.
	 */
	public static final int MODE_CLOSE = 2; // 画面クローズモード

	//-------------------------------------------------------------------------

	public FindDialog(Frame parent) {
		super(parent);

		// 画面下地作成
		initLayout(parent);
		pack();
	}

	// 画面構築
	private void initLayout(Frame parent) {
		setTitle("Find local");

		// キーワード領域の構築
		JLabel keywordLabel = new JLabel("Keyword: ");
		searchCombo = new JComboBox();
		searchEditor = new SearchEditor();
		searchCombo.setEditor(searchEditor);
		searchCombo.setEditable(true);
		searchCombo.setMaximumRowCount(10);
		keywordLabel.setDisplayedMnemonic(KeyEvent.VK_K);
		keywordLabel.setLabelFor(searchCombo);
		// Typing changes the editor text but not the selected item. The editor's own text is
		// therefore checked on each key release to enable Search only while it is non-empty.
		searchEditor.addEditorKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				searchButton.setEnabled(!InohUtil.isEmpty(searchEditor.getEditorText()));
			}
		});
		// The dialog refreshes the history list each time the drop-down opens.
		searchCombo.addPopupMenuListener(this);

		// オプション領域の構築
		JLabel optionLabel = new JLabel("Options: ");

		JLabel findForLabel = new JLabel("Find for: ");

		ignoreCaseBox = new JCheckBox("Ignore case");
		selectAllBox = new JCheckBox("Select all after search");
		regexBox = new JCheckBox("Use regular expression");

		nameBox = new JCheckBox("Name");
		typeBox = new JCheckBox("Type");
		idBox = new JCheckBox("ID");
		commentBox = new JCheckBox("Comment");
		bioBox = new JCheckBox("Biological");

		searchButton = new JButton("Search");
		closeButton = new JButton("Close");
		zoomBox = new JCheckBox("Zoom selected");

		ignoreCaseBox.setMnemonic(KeyEvent.VK_I);
		selectAllBox.setMnemonic(KeyEvent.VK_A);
		regexBox.setMnemonic(KeyEvent.VK_R);
		nameBox.setMnemonic(KeyEvent.VK_N);
		typeBox.setMnemonic(KeyEvent.VK_T);
		idBox.setMnemonic(KeyEvent.VK_D);
		commentBox.setMnemonic(KeyEvent.VK_O);
		bioBox.setMnemonic(KeyEvent.VK_B);
		searchButton.setMnemonic(KeyEvent.VK_S);
		closeButton.setMnemonic(KeyEvent.VK_C);
		zoomBox.setMnemonic(KeyEvent.VK_Z);

		searchButton.setEnabled(!InohUtil.isEmpty(searchEditor.getEditorText()));

		// イベント登録処理をまとめて実行
		ignoreCaseBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onIgnoreCaseToggled(e);
			}
		});
		selectAllBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectAllToggled(e);
			}
		});
		regexBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRegexToggled(e);
			}
		});

		nameBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNameToggled(e);
			}
		});
		typeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onTypeToggled(e);
			}
		});
		idBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onIdToggled(e);
			}
		});
		commentBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCommentToggled(e);
			}
		});
		bioBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBioToggled(e);
			}
		});

		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSearchClicked(e);
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCloseClicked(e);
			}
		});

		zoomBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onZoomToggled(e);
			}
		});

		// 検索結果出力用テーブルの作成
		resultModel = new ResultTableModel();
		// The dialog listens to its own model, so ticking a row's Select box arrives in
		// tableChanged.
		resultModel.addTableModelListener(this);
		resultTable = new JTable(resultModel);
		// With sorting on, view rows may differ from model rows. tableChanged uses the model
		// indexes carried by the event.
		resultTable.setAutoCreateRowSorter(true);

		// コラム幅を調整
		for (int i = 0; i < resultModel.getColumnCount(); i++) {
			TableColumn col = resultTable.getColumnModel().getColumn(i);
			// The Select column is fixed at 48 px and Type is 100 px preferred, 200 px at most.
			// The name column takes the remaining width.
			if (i == COLUMN_SELECT) {
				int width = 48;
				col.setMaxWidth(width);
				col.setMinWidth(width);
			} else if (i == COLUMN_TYPE) {
				col.setPreferredWidth(100);
				col.setMaxWidth(200);
			}
		}

		// コントロールの配置
		closeButton.addActionListener(this);

		bindEscapeKey(searchCombo, true);
		// Pressing Enter anywhere in the dialog runs Search.
		getRootPane().setDefaultButton(searchButton);

		// 各コントロールの配置先を指定
		keywordLabel.setBounds(new Rectangle(10, 10, 60, 17));
		searchCombo.setBounds(new Rectangle(75, 10, 360, 19));

		optionLabel.setBounds(new Rectangle(10, 32, 60, 17));
		ignoreCaseBox.setBounds(new Rectangle(70, 32, 105, 17));
		selectAllBox.setBounds(new Rectangle(180, 32, 170, 17));
		regexBox.setBounds(new Rectangle(355, 32, 190, 17));

		findForLabel.setBounds(new Rectangle(10, 54, 60, 17));
		nameBox.setBounds(new Rectangle(70, 54, 70, 17));
		typeBox.setBounds(new Rectangle(145, 54, 70, 17));
		idBox.setBounds(new Rectangle(220, 54, 60, 17));
		commentBox.setBounds(new Rectangle(285, 54, 95, 17));
		bioBox.setBounds(new Rectangle(385, 54, 110, 17));

		searchButton.setBounds(new Rectangle(130, 76, 100, 17));
		closeButton.setBounds(new Rectangle(235, 76, 100, 17));

		zoomBox.setBounds(new Rectangle(10, 98, 140, 17));

		// 上記コントロールを配置するパネルを作る
		JPanel panel = new JPanel();
		// Without a layout manager the components sit at the absolute bounds set above. The
		// explicit preferred size of 540x120 gives the panel its room in the North slot.
		panel.setLayout(null);
		panel.add(keywordLabel, null);
		panel.add(searchCombo, null);
		panel.add(optionLabel, null);
		panel.add(ignoreCaseBox, null);
		panel.add(selectAllBox, null);
		panel.add(regexBox, null);
		panel.add(findForLabel, null);
		panel.add(nameBox, null);
		panel.add(typeBox, null);
		panel.add(idBox, null);
		panel.add(commentBox, null);
		panel.add(bioBox, null);
		panel.add(searchButton, null);
		panel.add(closeButton, null);
		panel.add(zoomBox, null);

		// サイズ調整用の設定行
		panel.setPreferredSize(new Dimension(540, 120));

		// 検索結果リスト領域にJTableを載せるようにする
		JScrollPane resultListPane = new JScrollPane(resultTable);
		resultTable.setPreferredScrollableViewportSize(new Dimension(540, 200));
		resultListPane.setPreferredSize(new Dimension(540, 200));

		// 全体の配置
		Container contentPane = getContentPane();
		// The content pane uses BorderLayout by default, so the fixed control panel sits on top
		// and the scrolling result table takes the rest.
		contentPane.add(panel, "North");
		contentPane.add(resultListPane, "Center");
		setSize(new Dimension(540, 320));
		centerOver(parent);
	}

	/**
	 * 状態値をコントロールの表示状態に反映する
	 */
	private void syncControls() {
		// 検索ボタンの活性状態
		searchButton.setEnabled(!InohUtil.isEmpty((String) searchCombo.getSelectedItem()));

		// チェックボックスの表示状態を合わせておく
		ignoreCaseBox.setSelected(ignoreCase);
		// Setting a check box's state in code fires no ActionEvent, so this never loops back into
		// the toggle handlers. Search is enabled here from the selected item rather than the
		// editor text.
		selectAllBox.setSelected(selectAll);
		regexBox.setSelected(regex);
		nameBox.setSelected(name);
		typeBox.setSelected(type);
		idBox.setSelected(id);
		commentBox.setSelected(comment);
		bioBox.setSelected(bio);

		zoomBox.setSelected(zoom);
	}

	/**
	 * Synchronizes before every show or hide, so values set through the setters while hidden
	 * appear in the boxes.
	 */
	public void setVisible(boolean b) {
		// 共通処理
		syncControls();

		super.setVisible(b);
	}

	/**
	 * 検索ボタンをデフォルトボタンにする
	 */
	public void updateDefaultButton() {
		getRootPane().setDefaultButton(searchButton);
	}

	/**
	 * キーワードコンボボックスにフォーカスを移す
	 */
	public void focusKeyword() {
		// 検索文字列入力部品を選択状態にする
		searchCombo.requestFocus();
	}

	/**
	 * 検索キーワード属性ゲッタ
	 */
	public String getKeyword() {
		// Returns whatever item is selected, cast to String; this can be null when nothing is
		// selected.
		return (String) searchCombo.getSelectedItem();
	}

	/**
	 * 検索キーワード属性セッタ
	 * @param keyword 
	 */
	public void setKeyword(String keyword) {
		if (keyword == null) {
			return;
		}

		// A null keyword is ignored above, so it cannot blank the combo.
		searchCombo.setSelectedItem(keyword);

		syncControls();
	}

	/**
	 * 入力中のキーワードを履歴に追加する
	 */
	private void addKeywordToHistory() {
		// The history is created lazily here and in reloadHistoryModel, so getHistory returns null
		// until one of them runs or setHistory supplies a list.
		if (history == null) {
			history = new MruList();
		}

		String current = getKeyword();
		// Empty or null keywords are never recorded.
		if (!InohUtil.isEmpty(current)) {
			history.addRecent(current);
		}
	}

	/**
	 * 検索文字列履歴属性ゲッタ
	 * @return 
	 */
	public MruList getHistory() {
		return history;
	}

	/**
	 * 検索キーワード履歴属性セッタ
	 * @param history 
	 */
	public void setHistory(MruList history) {
		this.history = history;
	}

	/**
	 * 設定されている検索キーワード履歴属性を検索候補リストへ移送
	 */
	public void reloadHistoryModel() {
		if (this.history == null) {
			this.history = new MruList();
		}

		// The history is copied into a new Vector, so later additions show only after the next
		// reload.
		searchCombo.setModel(new DefaultComboBoxModel(new Vector(history)));
	}

	// 指定のキーワードを選択状態にしてコンボボックスに設定
	public void selectKeyword(String keyword) {
		if (keyword == null) {
			return;
		}

		// Also writes the editor and selects its whole text, so the next keystroke replaces the
		// keyword.
		searchCombo.setSelectedItem(keyword);
		ComboBoxEditor editor = searchCombo.getEditor();
		if (editor != null) {
			editor.setItem(keyword);
			editor.selectAll();
		}
	}

	// 検索条件設定

	/**
	 * 大文字・小文字区別しない属性ゲッタ
	 * @return boolean 
	 */
	public boolean isIgnoreCase() {
		return this.ignoreCase;
	}

	/**
	 * 大文字・小文字区別しない属性セッタ
	 * @param ignoreCase boolean 
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
		syncControls();
	}

	/**
	 * 検索結果を全選択属性ゲッタ
	 * @return boolean 
	 */
	public boolean isSelectAll() {
		return this.selectAll;
	}

	/**
	 * 検索結果を全選択属性セッタ
	 * @param selectAll boolean 
	 */
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		syncControls();
	}

	/**
	 * 正規表現で検索属性ゲッタ
	 * @return boolean 
	 */
	public boolean isRegex() {
		return this.regex;
	}

	/**
	 * 正規表現で検索属性セッタ
	 * @param regex 
	 */
	public void setRegex(boolean regex) {
		this.regex = regex;
		syncControls();
	}

	/**
	 * 名前検索対象属性ゲッタ
	 * @return boolean 
	 */
	public boolean isName() {
		return this.name;
	}

	/**
	 * 名前検索対象属性セッタ
	 * @param name 
	 */
	public void setName(boolean name) {
		this.name = name;
		syncControls();
	}

	/**
	 * タイプ検索対象属性ゲッタ
	 * @return 
	 */
	public boolean isType() {
		return this.type;
	}

	/**
	 * タイプ検索対象属性セッタ
	 * @param type 
	 */
	public void setType(boolean type) {
		this.type = type;
		syncControls();
	}

	/**
	 * ID検索対象属性ゲッタ
	 * @return boolean 
	 */
	public boolean isId() {
		return this.id;
	}

	/**
	 * ID検索対象属性セッタ
	 * @param id 
	 */
	public void setId(boolean id) {
		this.id = id;
		syncControls();
	}

	/**
	 * コメント検索対象属性ゲッタ
	 * @return boolean 
	 */
	public boolean isComment() {
		return this.comment;
	}

	/**
	 * コメント検索対象属性セッタ
	 * @param comment 
	 */
	public void setComment(boolean comment) {
		this.comment = comment;
		syncControls();
	}

	/**
	 * 生物的情報検索対象属性ゲッタ
	 * @return boolean 
	 */
	public boolean isBio() {
		return bio;
	}

	/**
	 * 生物的情報検索対象属性セッタ
	 * @param bio 
	 */
	public void setBio(boolean bio) {
		this.bio = bio;
		syncControls();
	}

	/**
	 * 選択要素のズーム対象可否属性ゲッタ
	 * @return boolean 
	 */
	public boolean isZoom() {
		return zoom;
	}

	/**
	 * 選択要素のズーム対象可否属性セッタ
	 * @param zoom ズーム可否
	 */
	public void setZoom(boolean zoom) {
		this.zoom = zoom;
		syncControls();
	}

	// コンボリストを開く際に履歴を更新する
	public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		// The text is captured before the model is replaced and written back afterwards.
		String currentKeyword = searchEditor.getEditorText();

		addKeywordToHistory();
		reloadHistoryModel();

		// モデル差し替えで入力文字列が初期化されるので再設定
		searchEditor.setEditorText(currentKeyword);
	}

	/**
	 * コンボリストを閉じる際に入力中のキーワードを選択状態にする
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
		// When the list closes, the edited text is committed as the selected item, so getKeyword
		// sees what was typed.
		selectKeyword(searchEditor.getEditorText());
	}

	/**
	 * リストを閉じる動作をキャンセルした際の処理(何もしない)
	 * @param ev PopupMenuEvent 
	 */
	public void popupMenuCanceled(PopupMenuEvent ev) {
	}

	/**
	 * 実際の検索処理呼び出し 
	 * @param matches 検索結果の格納先
	 * @return boolean キーワードの準備に失敗した場合false
	 */
	private boolean collectMatches(ArrayList matches) {
		// Always searches the main frame's current graph and hierarchy.
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		Graph2D graph = mainFrame.getGraph2D();
		HierarchyManager hierarchy = mainFrame.getHierarchyManager();

		EditorView view = mainFrame.getView();

		// Matches are appended to the given list by the searcher as it is visited. The options are
		// read from the state fields, not from the boxes.
		KeywordSearcher searcher = new KeywordSearcher(view, getKeyword(),
				isIgnoreCase(), isRegex(), isName(), isType(), isId(),
				isComment(), isBio(), matches);

		// If the keyword cannot be compiled, no traversal happens and matches stays empty.
		boolean compiled = searcher.compileKeywords();
		if (!compiled) {
			return false;
		}

		GraphUtil.traverse(graph, hierarchy, searcher);

		return true;
	}

	//-------------------------------------------------------------------------

	// コンポーネント用イベントリスナ

	// 大文字・小文字区別しない
	private void onIgnoreCaseToggled(ActionEvent e) {
		// Each handler reads the new state from the box that fired, then resynchronizes every
		// control.
		this.ignoreCase = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// 検索結果を全選択
	private void onSelectAllToggled(ActionEvent e) {
		this.selectAll = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// 正規表現を使う
	private void onRegexToggled(ActionEvent e) {
		this.regex = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// 以下検索対象アトリビュート

	// 名前
	private void onNameToggled(ActionEvent e) {
		this.name = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// タイプ
	private void onTypeToggled(ActionEvent e) {
		this.type = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// ID
	private void onIdToggled(ActionEvent e) {
		this.id = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// コメント
	private void onCommentToggled(ActionEvent e) {
		this.comment = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// 生物的
	private void onBioToggled(ActionEvent e) {
		this.bio = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// 選択要素のズーム
	private void onZoomToggled(ActionEvent e) {
		this.zoom = ((JCheckBox) e.getSource()).isSelected();
		syncControls();
	}

	// 検索実行ボタンクリック
	private void onSearchClicked(ActionEvent e) {
		// The mode is set first, so it reads as a search even if the search returns early.
		result = MODE_SEARCH;

		InohFrame main = InohApp.getApp().getMainFrame();
		PropertyFrame pan = main.getPropertyFrame();
		if (pan != null) {
			// Editing in the property frame is stopped and the frame refreshed before the graph is
			// searched.
			pan.stopEditing();
			pan.refreshProperties(true);
		}

		addKeywordToHistory(); // 検索前に履歴にキーワードを追加
		// Settings are stored before the search runs, so they persist even when the keyword fails
		// to compile.
		saveSettings();

		// テーブルを初期化
		resultModel.clearRows();

		// 検索実行
		ArrayList matches = new ArrayList();

		boolean ok = collectMatches(matches);
		if (!ok) {
			// On failure the table stays empty after the clear above, and the graph selection is
			// unchanged.
			return;
		}

		Graph2D graph = main.getGraph2D();

		// The old selection is cleared first, so only hits end up selected.
		if (selectAll) {
			// 元の選択状態をクリア
			graph.unselectAll();
		}

		for (Iterator it = matches.iterator(); it.hasNext();) {
			SearchResult res = (SearchResult) it.next();

			// 選択状態＋テーブルに追加
			Boolean selected = new Boolean(selectAll);
			// Both text columns hold the same SearchResult. getValueAt shows typeName or
			// displayName, and tableChanged reads the object back from the raw data. The tick
			// starts at the select-all value.
			Object[] row = new Object[] { // COLUMN_SELECT =
			selected,
					// COLUMN_TYPE =
					res,
					// COLUMN_NAME =
					res };
			// addRow fires an INSERT event, which tableChanged ignores, so adding rows selects
			// nothing.
			resultModel.addRow(row);

			// 選択
			if (selectAll) {
				Object obj = res.element;
				Graph2D grph = res.graph;

				// Only hits in the main graph itself are selected here, and only Node or Edge
				// elements; other hits just get a ticked row.
				if (graph == grph) {

					if (obj instanceof y.slotmap.Node) {
						grph.setSelected((y.slotmap.Node) obj, true);

					} else if (obj instanceof y.slotmap.Edge) {
						grph.setSelected((y.slotmap.Edge) obj, true);
					}
				}
			}
		}

		// The views are repainted once, after all selections are made.
		graph.updateViews();

	}

	// 閉じるボタンクリック
	private void onCloseClicked(ActionEvent e) {
		// Settings are stored before the dialog closes.
		saveSettings();
		result = MODE_CLOSE;
		closeDialog();

	}

	// ＸボタンやESCキーで画面を閉じた場合
	protected void cancel() {
		// The X button and Escape path stores the settings too, like the Close button.
		saveSettings();
		super.cancel();
	}

	/**
	 * Writes the keyword, up to 10 history entries and every option under find.* keys, then stores
	 * them. The key names must stay stable for settings to carry between sessions.
	 */
	private void saveSettings() {
		InohApp app = InohApp.getApp();

		app.setProp("find.keyword", getKeyword());
		app.setPropMruList("find.keyword.mru", getHistory(), 10);

		app.setPropByBool("find.ignorecase", isIgnoreCase());
		app.setPropByBool("find.selectall", isSelectAll());
		app.setPropByBool("find.regex", isRegex());

		app.setPropByBool("find.names", isName());
		app.setPropByBool("find.type", isType());
		app.setPropByBool("find.ids", isId());
		app.setPropByBool("find.comment", isComment());
		app.setPropByBool("find.bioinfos", isBio());

		app.setPropByBool("find.zoom", isZoom());

		app.storeProps();
	}

	//-------------------------------------------------------------------------

	// テーブルのチェックボックス変更通知
	public void tableChanged(TableModelEvent e) {
		// Only UPDATE events on the Select column are handled. clearRows fires a whole-table event
		// whose column is TableModelEvent.ALL_COLUMNS (-1), and -1 != 0, so it is skipped like
		// inserts and deletes.
		if (e.getType() != TableModelEvent.UPDATE
				|| e.getColumn() != COLUMN_SELECT) {
			return;
		}
		int firstRowIndex = e.getFirstRow();
		int lastRowIndex = e.getLastRow();

		Vector dataVector = resultModel.getDataVector();
		for (int i = 0; i < firstRowIndex; i++) {
		}

		// Ticking one box gives a single-row range, e.g. first = last = 3, so usually one element
		// is handled.
		for (int i = firstRowIndex; i <= lastRowIndex; i++) {

			Vector row = (Vector) dataVector.elementAt(i);
			Boolean selected = (Boolean) row.elementAt(COLUMN_SELECT);
			SearchResult res = (SearchResult) row.elementAt(COLUMN_NAME);

			ArrayList list = new ArrayList();
			list.add(res.element);

			// The element is selected or deselected in the view and graph where it was found,
			// zooming when the zoom option is on. Status -1 or -2 counts as failure.
			int status = searchRunner.selectObjects(res.owner, res.graph, list,
					selected.booleanValue(), zoom);

			if (status == -2 || status == -1) {
				// 選択に失敗した行はリストから消す
				InohUtil.errorMessage(searchRunner.getMessage(status));
				resultModel.removeRow(i);
			}
		}
	}

	//-------------------------------------------------------------------------

	public static class SearchResult {
		/**
		 * One hit: the view, graph and hierarchy it was found in, the element itself, and the two
		 * texts shown in the table.
		 */
		public EditorView owner;

		public Graph2D graph;

		public HierarchyManager hierarchy;

		public Object element;

		public String typeName;

		public String displayName;

		public SearchResult(EditorView owner, Graph2D graph,
				HierarchyManager hierarchy, Object element, String typeName,
				String displayName) {
			super();
			this.owner = owner;
			this.graph = graph;
			this.hierarchy = hierarchy;
			this.element = element;

			this.typeName = typeName;
			this.displayName = displayName;
		}

	}

	//-------------------------------------------------------------------------

	// 検索結果表示用テーブルモデル
	public class ResultTableModel extends DefaultTableModel {
		/**
		 * The instance initializer fills the names, and getColumnCount uses their length, giving
		 * three columns.
		 */
		private final String[] columnNames;
		{
			columnNames = new String[] { "Select", "Type", "Display Name" };
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Boolean makes JTable draw and edit a check box. The text columns are declared as String
		 * though their cells hold SearchResult objects, which getValueAt turns into text.
		 */
		public Class getColumnClass(int column) {
			switch (column) {
			case COLUMN_SELECT:
				return Boolean.class;
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_NAME:
				return String.class;
			default:
				return Object.class;
			}
		}

		/**
		 * Only the Select column is editable, so only its tick produces the UPDATE events
		 * tableChanged handles.
		 */
		public boolean isCellEditable(int row, int column) {
			return (column == COLUMN_SELECT);
		}

		public Object getValueAt(int row, int column) {
			// 選択列はそのまま
			if (column == COLUMN_SELECT) {
				return super.getValueAt(row, column);
			}

			// null値もそのまま
			Object val = super.getValueAt(row, column);
			if (val == null) {
				return val;
			}

			if (val instanceof SearchResult) {
				SearchResult res = (SearchResult) val;

				// The Type column shows typeName; any other column shows displayName.
				return ((column == COLUMN_TYPE) ? res.typeName
						: res.displayName);

			} else {
				return val;
			}

		}

		/**
		 *  テーブルのすべての行を削除します
		 */
		public void clearRows() {
			// The data is cleared in one step and a single full-table change event is fired,
			// instead of one removal event per row.
			Vector tableData = this.getDataVector();

			if (tableData != null) {
				tableData.clear();
			}

			// 変更通知
			fireTableChanged(new TableModelEvent(this));
		}

	}

}

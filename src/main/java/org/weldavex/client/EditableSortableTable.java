/*
 * Provides a JIDE sortable table whose column 0 holds Boolean check flags, with keyboard and mouse
 * navigation that moves the selection and reopens the cell editor, plus row operations on the
 * checked rows. Every row operation first unwraps the sortable wrapper with getDataModel to reach
 * the underlying SequenceTableModel, and does nothing and returns false when that model is absent.
 * Structural changes call stopEditing first, so the open editor's value is committed before rows
 * shift, then refresh the model and reselect a cell in FIRST_DATA_COLUMN. Copy and paste exchange
 * normalized row copies with InohApp's clipboard, keyed by a user string. The keyNavigating flag
 * tells handleKeyNavigation whether a key arrived at the table or at the editor's text field.
 */
package org.weldavex.client;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;


/**
 * 0列目にチェック列を持つ、編集可能なソートテーブル。 <br>
 * キー操作によるセル移動と、チェック行の追加・削除・移動・コピー・貼り付けを行う。 <br>
 */
public class EditableSortableTable extends SortableTable implements FocusListener {

	/**
	 * Model index of the Boolean flag column; getCheckedRows, isRowChecked and clearChecks read
	 * and write column 0 directly, and createBlankRow and normalizeRows put a Boolean there.
	 */
	public static final int CHECK_COLUMN = 0;
	/**
	 * handleMouseClick compares the clicked column's display name with this string to avoid
	 * opening an editor on the check column.
	 */
	public static final String SELECT_COLUMN_NAME = "Select";
	/**
	 * Column that selection and editing jump to after rows are added, appended, inserted or moved,
	 * and the column selectRow uses.
	 */
	public static final int FIRST_DATA_COLUMN = 1;


	/**
	 * True only while the table's own key listener is running handleKeyNavigation, so typing keys
	 * and left/right arrows act only then; the same keys pressed inside the editor's text field
	 * are left to the field.
	 */
	protected boolean keyNavigating = false;


	/**
	 * コンストラクタ。
	 */
	public EditableSortableTable() {
		this(new SequenceTableModel(), null, null);
	}


	/**
	 * コンストラクタ。
	 * 
	 * @param dm
	 *            モデル
	 */
	public EditableSortableTable(TableModel dm) {
		this(dm, null, null);
	}


	/**
	 * コンストラクタ。
	 * 
	 * @param dm
	 *            モデル
	 * @param cm
	 *            TableColumnModel
	 */
	public EditableSortableTable(TableModel dm, TableColumnModel cm) {
		this(dm, cm, null);
	}


	/**
	 * コンストラクタ。
	 * 
	 * @param dm
	 *            モデル
	 * @param cm
	 *            TableColumnModel
	 * @param sm
	 *            ListSelectionModel
	 */
	public EditableSortableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		// A null model is replaced so that the table always has an SequenceTableModel for
		// getDataModel to find.
		super((dm == null) ? new SequenceTableModel() : dm, cm, sm);
		// Runs after super so that the model and default editors exist, since configureTable asks
		// for the editor of cell (0, 1).
		configureTable();
	}


	/**
	 * コンストラクタ。
	 * 
	 * @param nRows
	 *            デフォルトの列モデルを作るときの行数
	 * @param nColumns
	 *            デフォルトの列モデルを作るときの列数
	 */
	public EditableSortableTable(int nRows, int nColumns) {
		this(new SequenceTableModel(nRows, nColumns));
	}


	/**
	 * コンストラクタ。ベクターを使ってモデルを作る。
	 * 
	 * @param rowData
	 *            テーブル項目値Vector（JTable互換）
	 * @param columnNames
	 *            テーブルカラムタイトルVector（JTable互換）
	 */
	public EditableSortableTable(java.util.Vector rowData, java.util.Vector columnNames) {
		this(new SequenceTableModel(rowData, columnNames));
	}


	/**
	 * コンストラクタ。オブジェクト配列を使ってモデルを作る。
	 * 
	 * @param rowData
	 *            テーブル項目値配列（JTable互換）
	 * @param columnNames
	 *            テーブルカラムタイトル配列（JTable互換）
	 * @see #getValueAt
	 */
	public EditableSortableTable(Object[][] rowData, Object[] columnNames) {
		this(new SequenceTableModel(rowData, columnNames));
	}


	/**
	 * テーブルのオプション設定を行う。
	 */
	protected void configureTable() {
		this.setCellSelectionEnabled(true);

		// Rows are 10 pixels taller than the table font's line height, e.g. a 16-pixel font height
		// gives 26-pixel rows.
		this.setRowHeight(getFontMetrics(getFont()).getHeight() + 10);

		// エディタのフォントサイズを設定する
		Component editorComp = this.getCellEditor(0, 1).getTableCellEditorComponent(this, "", false, 0, 1);

		Font f = editorComp.getFont();
		// The component comes from the editor for cell (0, 1), so only the size changes to 14
		// points and the family and style are kept, for every cell edited with that editor.
		editorComp.setFont(new Font(f.getFontName(), f.getStyle(), 14));

		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Listeners are installed before the first cell is selected and edited; on an empty model
		// selectCell and beginCellEdit fail validation and change nothing.
		installMouseListener();
		installEditorKeyListeners();
		selectCell(0, 1);
		beginCellEdit(0, 1);

		setAutoSelectTextWhenStartsEditing(false);

		// With automatic re-sorting off, an edited row keeps its view position instead of jumping
		// when its value changes.
		setAutoResort(false);

	}


	// ==================== フォーカス制御 ====================


	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
	}


	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// The table registers itself only on editor components through listenForFocus, so this
		// commits the edit when the editor loses focus.
		stopEditing();
	}


	/**
	 * 指定のコンポーネントに対して、フォーカスリスナを設定する。 すでに追加されていた場合は、本メソッドの重複呼び出しによる Eventの重複受信を避けるため、あらかじめ Listener の削除を行う。
	 * 
	 * @param component
	 *            Component
	 */
	protected void listenForFocus(Component component) {
		component.removeFocusListener(this);
		component.addFocusListener(this);
	}


	/**
	 * マウスクリック時にセルを選択・編集するリスナを設定する。
	 */
	protected void installMouseListener() {
		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				handleMouseClick(e);
			}

		});
	}


	/**
	 * マウスクリックを処理する。
	 * 
	 * @param e
	 *            MouseEvent
	 */
	protected void handleMouseClick(MouseEvent e) {
		// マウスポインタの位置からテーブル上の列と行を取得
		Point point = e.getPoint();
		// columnAtPoint and rowAtPoint return -1 when the point lies outside any cell, which the
		// branch below tests.
		int column = this.columnAtPoint(point);
		int row = this.rowAtPoint(point);

		// マウスの位置が行、あるいは列が未定義の場合は、
		// 編集を止めて、Tableにフォーカスを戻す
		if (column == -1 || row == -1) {
			stopEditing();
			requestFocus();
		} else {
			selectCell(row, column);

			// Select列は編集しない
			if (!SELECT_COLUMN_NAME.equals(this.getColumnName(column))) {
				// 選択セルを編集状態にする
				beginCellEdit(row, column);
			}
		}

	}


	/**
	 * テーブルと CellEditor (DefaultCellEditor) のコンポーネントに、キーイベントリスナーを装着する。 これにより、カーソルキーなどを入力したときの処理を設定する。
	 */
	protected void installEditorKeyListeners() {
		// Only the editor of cell (0, 1) is inspected and gets the key listener, so a column using
		// a different editor gets no arrow or Enter handling from inside its editor.
		TableCellEditor editor = getCellEditor(0, 1);

		// CellEditorがDefaultCellEditorではない場合は処理中止
		if (editor == null || !(editor instanceof DefaultCellEditor)) {
			return;
		}
		DefaultCellEditor defEditor = (DefaultCellEditor) editor;
		Component editorComp = defEditor.getComponent();

		if (editorComp == null) {
			return;
		}
		// テーブル側のキー操作では、フラグを設定しておく
		addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// The flag is raised only around this call; the editor's listener below calls
				// without it.
				keyNavigating = true;
				handleKeyNavigation(e);
				keyNavigating = false;
			}

		});

		// Without keyNavigating set, only the up, down and Enter branches act on keys pressed
		// inside the editor.
		editorComp.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				handleKeyNavigation(e);
			}

		});

	}


	/**
	 * テーブルセル上でのキーの扱いを設定する。
	 * 
	 * @param e
	 *            KeyEvent
	 */
	protected void handleKeyNavigation(KeyEvent e) {
		int keyCode = e.getKeyCode();
		int rowCount = getRowCount();
		int colCount = getColumnCount();

		// フォーカスにあるセルのポジションを取得
		int row = getFocusRow();
		// Both come from the editing cell while an editor is open and from the selection
		// otherwise, and either can be -1.
		int col = getFocusColumn();

		if (isTypingKey(e) && keyNavigating) {

			// 有効なセルじゃないときは無視
			if (!isValidCell(row, col)) {
				// With no selection or no rows the focus position is -1 and the typing key is
				// ignored.
				return;
			}

			// タイピングキーならば、セルを編集状態にする
			beginCellEdit(row, col);

			return;

		} else if (keyCode == KeyEvent.VK_LEFT && keyNavigating) {
			// 左カーソルのとき、編集を止めて、
			// 左セルを選択する（左端では移動しない）。選択したセルを編集状態にする
			if (col > 0) {
				// Stopping before changing the column commits the editor's value to the old cell;
				// at the left edge column stays unchanged and the same cell is simply selected and
				// edited again.
				stopEditing();
				col--;
			}

			selectCell(row, col);

			// editCellAt opens the editor without giving it focus; requestFocus returns focus to
			// the table so the next key passes through the table listener with keyNavigating set.
			editCellAt(row, col);
			requestFocus();

			// これ以上 listener に処理させない
			e.consume();

		} else if (keyCode == KeyEvent.VK_RIGHT && keyNavigating) {
			// 右カーソルのとき、編集を止めて、
			// 右セルを選択する（右端では移動しない）。選択したセルを編集状態にする
			if (col < colCount - 1) {
				stopEditing();
				col++;
			}

			selectCell(row, col);

			editCellAt(row, col);
			requestFocus();

			// これ以上 listener に処理させない
			e.consume();

		} else if (keyCode == KeyEvent.VK_UP) {
			// 上カーソルのとき、編集を止めて、
			// 上セルを選択する（上端では移動しない）。選択したセルを編集状態にする
			if (row > 0) {
				// Up and down are handled whether the key came from the table or the editor, since
				// this branch ignores keyNavigating.
				stopEditing();
				row--;
			}

			selectCell(row, col);

			editCellAt(row, col);
			requestFocus();

			// これ以上 listener に処理させない
			e.consume();

		} else if (keyCode == KeyEvent.VK_DOWN) {
			// 下カーソルのとき、編集を止めて、 下セルを選択する（下端では移動しない）。選択したセルを編集状態にする
			if (row < rowCount - 1) {
				stopEditing();
				row++;
			}

			selectCell(row, col);

			editCellAt(row, col);
			requestFocus();

			// これ以上 listener に処理させない
			e.consume();

		} else if (keyCode == KeyEvent.VK_ENTER) {

			// 編集状態を抜ける
			stopEditing();

			// Example in a 3-row, 4-column table: Enter at (0, 3) moves to (1, 0), the check
			// column; Enter at (2, 3), the last cell, reselects (2, 3) and opens no editor.
			boolean editFlag = true;

			// 次のセルを選択する。選択したセルを編集状態にする
			// 現在のセルが行の右端のとき、次の行の左端に移す
			if (col < colCount - 1) {
				col++;
			} else if (row < rowCount - 1) {
				row++;
				col = 0;
			} else {
				// 最後のセル
				// 編集状態にしない
				editFlag = false;
			}

			// セル選択状態にする
			selectCell(row, col);

			// 編集状態にする
			if (editFlag) {
				editCellAt(row, col);
			}
			requestFocus();

			// これ以上 listener に処理させない
			e.consume();
		}

	}


	/**
	 * 指定のキーがテーブルのセルのタイピングに使われるキーかどうかを判断する。
	 * 
	 * @param e
	 *            KeyEvent
	 * @return boolean
	 */
	protected boolean isTypingKey(KeyEvent e) {
		// Action keys such as arrows, function keys, Home and Page Up are rejected first; the
		// switch then covers the remaining non-character keys.
		if (e.isActionKey()) {
			return false;
		}

		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:

			case KeyEvent.VK_ESCAPE:
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_TAB:
				return false;
		}
		// keyPressed events for keys with no Unicode character report CHAR_UNDEFINED.
		if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
			return false;
		}
		// Shortcuts with Ctrl, Alt or Meta are not typing, while Shift is allowed, so upper-case
		// letters still count.
		if (e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
			return false;
		}
		return true;
	}


	// ==================== Model ====================


	/**
	 * テーブルのデータモデルを返す。
	 * 
	 * @return SequenceTableModel テーブルのデータモデル。
	 */
	public SequenceTableModel getDataModel() {
		TableModel tm = getModel();

		if (tm instanceof SortableTableModel) {
			SortableTableModel stm = (SortableTableModel) tm;
			// getModel on a sortable table returns the sorting wrapper, so one level is unwrapped
			// to reach the model holding the data.
			tm = (TableModel) (stm.getActualModel());
		}

		if (tm instanceof SequenceTableModel) {
			return (SequenceTableModel) tm;

		} else {
			// A null here makes every public row operation below return false or do nothing.
			return null;
		}

	}


	/**
	 * テーブルのデータをクリアする。
	 */
	public void clearAll() {
		SequenceTableModel model = getDataModel();
		if (model != null) {
			model.clearRows();
		}
	}


	/**
	 * チェックされている行をテーブルから削除する。
	 */
	public boolean deleteSelectedRows() {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			// Commits any open edit before rows are removed so the value is not written to a
			// shifted row.
			stopEditing();

			int[] selectedRows = getCheckedRows();
			if (selectedRows.length > 0) {

				// 選択位置を調べておく
				// （行削除の前に求めておく）
				int selectedRow = -1;
				if (getRowCount() > 0) {
					// Captured before removal; afterwards it is clamped, e.g. selected row 4 with
					// 3 rows left selects row 2, and -1 fails selectCell's validation and changes
					// nothing.
					selectedRow = getSelectedRow();
				}

				// 行を削除する
				removeModelRows(selectedRows);
				model.refresh();
				repaint();

				// 行を選択状態にする
				int rowCount = getRowCount();
				if (rowCount > 0) {
					selectRow(Math.min(selectedRow, rowCount - 1));
				} else {
					clearSelection();
				}

				return true;
			}
		}

		return false;
	}


	/*
	 * モデルの行番号で指定された行を削除する。
	 */
	private void removeModelRows(int[] selectedRows) {
		SequenceTableModel tableModel = getDataModel();
		if (tableModel == null) {
			return;
		}
		if (selectedRows == null || selectedRows.length == 0) {
			return;
		}
		// 選択行が複数のときでも対応できるようにした
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Indices are sorted and removed from highest to lowest, so each removal leaves lower
		// indices unchanged, e.g. removing {1, 3} takes row 3 then row 1, whereas removing 1 first
		// would move old row 3 to index 2.
		for (int j = 0; j < selectedRows.length; j++) {
			list.add(new Integer(selectedRows[j]));
		}

		// ソート
		Collections.sort(list);

		// 降順に処理
		for (int j = list.size() - 1; j >= 0; j--) {
			tableModel.removeRow(list.get(j));
		}
	}


	/*
	 * 表示上の行番号で指定された行を削除する。
	 */
	@SuppressWarnings("unused")
	private void removeViewRows(int[] selectedViewRows) {

		SequenceTableModel tableModel = getDataModel();
		if (tableModel == null) {
			return;
		}
		if (selectedViewRows == null || selectedViewRows.length == 0) {
			return;
		}

		// 選択行が複数のときでも対応できるようにした
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int j = 0; j < selectedViewRows.length; j++) {
			// getActualRowAt maps each view index to its model index before the same descending
			// removal used by removeModelRows.
			int actualRow = getActualRowAt(selectedViewRows[j]);
			list.add(new Integer(actualRow));
		}

		// ソート
		Collections.sort(list);

		// 降順に処理
		for (int j = list.size() - 1; j >= 0; j--) {
			tableModel.removeRow(list.get(j));
		}

	}


	/**
	 * 新しい行を末尾に追加して、編集状態にする。
	 */
	public boolean addNewRow() {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			// All flags are cleared so no row stays checked after the add.
			clearChecks();
			model.addRow(createBlankRow(model));

			// 追加した行を選択して編集状態にする
			int row = getRowCount() - 1;
			// The blank row is added last in the model, so the last row index addresses it for
			// selection and editing.
			selectCell(row, FIRST_DATA_COLUMN);
			beginCellEdit(row, FIRST_DATA_COLUMN);

			return true;
		}

		return false;
	}


	/**
	 * 指定された行データをテーブルモデルリストの末尾に追加する。
	 * 
	 * @param rows
	 *            Vector 追加するテーブルデータの Vector。各要素が行の Vectorになる。
	 */
	public boolean appendRows(Vector rows) {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			stopEditing();

			// 挿入前の行数
			int rowsBase = getRowCount();

			// 行を追加する
			Vector row;
			// Each element of rows must itself be a Vector, or the cast below throws.
			Iterator iterator = rows.iterator();
			while (iterator.hasNext()) {
				row = (Vector) iterator.next();
				model.addRow(row);
			}

			// リフレッシュして再描写する
			model.refresh();
			repaint();

			// スクロールして、セルが見えるようにする
			selectCell(rowsBase, FIRST_DATA_COLUMN);
			// rowsBase is the first appended row, e.g. 5 rows before appending 2 gives rows 5 and
			// 6 with row 5 edited; an empty rows leaves rowsBase equal to the row count, which
			// selectCell rejects.
			beginCellEdit(rowsBase, FIRST_DATA_COLUMN);

			return true;
		}

		return false;
	}


	/**
	 * 空白行をテーブルに挿入する。
	 */
	public boolean insertBlankRow() {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			// 空白行を作成
			Vector theBlankRow = createBlankRow(model);

			Vector theRows = new Vector();
			theRows.add(theBlankRow);

			// The single blank row is wrapped in a Vector of rows so it follows the same
			// insert-at-selection path as pasted rows.
			insertRowsAtSelection(theRows);
		}
		return false;
	}


	/**
	 * 指定された行データをテーブルモデルに挿入する。 選択行の位置に挿入される。 選択行がないときは、単に末尾に追加される。
	 * 
	 * @param rows
	 *            Vector 挿入するテーブルデータの Vector。各要素が行の Vectorになる。
	 */
	public boolean insertRowsAtSelection(Vector rows) {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			stopEditing();

			// 選択位置を調べておく
			int rowSelection = -1;
			if (getRowCount() > 0) {
				rowSelection = getSelectedRow();
			}

			// Newly inserted new rows position
			int rowsBase;
			if (rowSelection == -1) {
				// 無選択のときは、単に末尾に追加する
				return appendRows(rows);

			} else {
				rowsBase = rowSelection;
			}

			// 行を挿入する
			Vector row;
			Iterator iterator = rows.iterator();
			while (iterator.hasNext()) {
				row = (Vector) iterator.next();
				// Each row goes in at rowSelection, which then advances, so order is kept:
				// inserting [A, B] at selected row 2 puts A at 2 and B at 3, and old row 2 moves
				// to 4.
				model.insertRow(rowSelection, row);
				// 次の行は挿入した行の下に入れる
				rowSelection++;
			}

			// リフレッシュして再描写する
			model.refresh();
			repaint();

			// スクロールして、セルが見えるようにする
			selectCell(rowsBase, FIRST_DATA_COLUMN);
			beginCellEdit(rowsBase, FIRST_DATA_COLUMN);
			return true;
		}
		return false;
	}


	/**
	 * チェックされている行を、複数値クリップボードに送る。
	 * 
	 * @param theUser
	 *            String
	 * @return boolean データモデルがあれば true、なければ false を返す。
	 */
	public boolean copySelectedToClipboard(String theUser) {
		SequenceTableModel model = getDataModel();

		if (model != null) {

			// 編集状態を抜けておく
			stopEditing();

			// 選択項目を調べる
			int[] selectedRows = getCheckedRows();

			// normalizeRows builds new Vectors and Strings, so later edits in the table do not
			// change the rows handed to the clipboard.
			copyRowsToClipboard(theUser, model, selectedRows);

			// チェックをクリアして、描写
			clearChecks();
			// Checks are cleared after the copy, so the copied rows no longer appear checked.
			repaint();

			// 処理
			return true;
		}

		return false;
	}


	private void copyRowsToClipboard(String theUser, SequenceTableModel model, int[] rows) {
		// With no checked rows nothing is sent, and the method still returns true.
		if (rows == null || rows.length == 0) {
			return;
		}
		Vector data = model.getDataVector();
		if (data == null || data.size() == 0) {
			return;
		}

		// 選択された行を抜き出す
		Vector copy = extractRows(data, rows);

		// クリップボードに送る
		InohApp.getApp().setDataToMuliviValueClipboard(theUser, copy);
	}


	private Vector extractRows(Vector src, int[] rows) {
		Vector ret = new Vector();
		for (int i = 0; i < rows.length; i++) {
			// rows holds indices straight into the data Vector.
			ret.add((Vector) src.get(rows[i]));
		}
		return normalizeRows(ret);
	}


	/**
	 * 行データを複製する。チェック列は false にし、空の値は空文字列にする。
	 * 
	 * @param rows
	 *            Vector 行の Vector
	 * @return Vector 複製した行の Vector
	 */
	private Vector normalizeRows(Vector rows) {
		Vector ret = new Vector();
		Iterator iterator = rows.iterator();
		while (iterator.hasNext()) {
			Vector row = (Vector) iterator.next();
			Vector newRow = new Vector();
			// Column 0 of each copy is reset to false, and the loop below starts at 1 so the
			// source's own flag is skipped.
			newRow.add(new Boolean(false));
			for (int i = 1; i < row.size(); i++) {
				// Every column after the check column must hold a String or null, or this cast
				// throws.
				String value = (String) row.get(i);
				if (InohUtil.isEmpty(value)) {
					// Values that InohUtil.isEmpty reports as empty become empty strings.
					newRow.add("");
				} else {
					// new String gives the copy its own String object.
					newRow.add(new String(value));
				}
			}
			ret.add(newRow);
		}
		return ret;
	}


	/**
	 * クリップボードの行を、選択行の位置に挿入する。
	 * 
	 * @param theUser
	 *            String
	 * @return boolean データモデルがあれば true、なければ false を返す。
	 */
	public boolean pasteInsertFromClipboard(String theUser) {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			stopEditing();
			clearChecks();
			// false routes the rows to insertRowsAtSelection, which appends anyway when no row is
			// selected.
			pasteFromClipboard(theUser, model, false);
			repaint();
			return true;
		}

		return false;
	}


	/**
	 * クリップボードから Vector を取り出し、テーブルの末尾に追加する。
	 * 
	 * @param theUser
	 *            String
	 * @return boolean データモデルがあれば true、なければ false を返す。
	 */
	public boolean pasteAppendFromClipboard(String theUser) {
		SequenceTableModel model = getDataModel();

		if (model != null) {
			stopEditing();
			clearChecks();
			pasteFromClipboard(theUser, model, true);
			repaint();
			return true;
		}
		return false;
	}


	private void pasteFromClipboard(String theUser, SequenceTableModel model, boolean append) {
		// Rows are fetched by user key; a null or empty result pastes nothing, while the public
		// caller still returns true.
		Vector rows = InohApp.getApp().getDataFromMultiValueClipbord(theUser);
		if (rows == null || rows.size() == 0) {
			return;
		}
		// チェック列をクリアした複製を貼り付ける
		Vector newRows = normalizeRows(rows);
		if (append == true) {
			appendRows(newRows);
		} else {
			insertRowsAtSelection(newRows);
		}
	}


	public boolean moveSelectedRowsUp() {
		SequenceTableModel model = getDataModel();
		if (model == null) {
			return false;
		}

		int[] selectedRows = getCheckedRows();
		if (selectedRows.length == 0) {
			return false;
		}
		stopEditing();
		moveRowsUp(model, selectedRows);
		model.refresh();
		repaint();

		// move selection upwards
		int selectRow = selectedRows[0] - 1;
		if (selectRow < 0) {
			selectRow = 0;
		}
		selectCell(selectRow, FIRST_DATA_COLUMN);
		return true;
	}


	private void moveRowsUp(SequenceTableModel model, int[] selectedRows) {
		if (selectedRows.length == 0) {
			return;
		}
		Vector data = model.getDataVector();
		if (data == null || data.size() == 0) {
			return;
		}

		// lastRow starting at 0 keeps row 0 fixed. A row moves only when the row above is
		// unchecked, read after earlier swaps, so a block moves as a unit: checked {2, 3} becomes
		// {1, 2}, and {0, 1, 3} becomes {0, 1, 2}.
		int lastRow = 0;
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			// 上の行から調べて、上に空きがある行だけを移動する
			if (row > lastRow && !isRowChecked(row - 1)) {
				// The swapped row Vectors carry their column-0 flags with them, so checks follow
				// the moved rows.
				swapRows(data, row - 1, row);
			}
			lastRow = row;
		}
	}


	public boolean moveSelectedRowsDown() {
		SequenceTableModel model = getDataModel();
		if (model == null) {
			return false;
		}

		int[] selectedRows = getCheckedRows();
		if (selectedRows.length == 0) {
			return false;
		}
		stopEditing();
		moveRowsDown(model, selectedRows);
		model.refresh();
		repaint();

		// move selection downwards
		int selectRow = selectedRows[selectedRows.length - 1] + 1;
		// Selection goes one row below the last checked row, clamped to the last row.
		int w = getRowCount();
		if (selectRow >= w) {
			selectRow = w - 1;
		}
		selectCell(selectRow, FIRST_DATA_COLUMN);
		return true;
	}


	private void moveRowsDown(SequenceTableModel model, int[] selectedRows) {
		if (selectedRows.length == 0) {
			return;
		}
		Vector data = model.getDataVector();
		if (data == null || data.size() == 0) {
			return;
		}

		// Mirror of moveRowsUp, walking from the highest index, with the last row fixed: with 5
		// rows, checked {2, 3} becomes {3, 4} as row 3 swaps first and row 2 then finds its
		// neighbour unchecked.
		int lastRow = data.size() - 1;
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			int row = selectedRows[i];
			// 下の行から調べて、下に空きがある行だけを移動する
			if (row < lastRow && !isRowChecked(row + 1)) {
				swapRows(data, row, row + 1);
			}
			lastRow = row;
		}
	}


	private void swapRows(Vector data, int dst, int src) {
		// Swaps the row Vectors at dst and src within data; the callers follow with
		// model.refresh() and repaint().
		Vector targetVector = (Vector) data.get(dst);
		data.set(dst, (Vector) data.get(src));
		data.set(src, targetVector);
	}


	public int[] getCheckedRows() {
		SequenceTableModel model = getDataModel();
		if (model == null) {
			return new int[0];
		}

		// Indices are collected in ascending order, which moveRowsUp, moveRowsDown and
		// moveSelectedRowsDown's use of the last element depend on.
		ArrayList<Integer> selectedRows = new ArrayList<Integer>();

		for (int j = 0; j < getRowCount(); j++) {
			// The flag in column 0 must be a non-null Boolean, since it is unboxed in the test
			// below.
			Boolean info = (Boolean) model.getValueAt(j, 0);

			if (info) {
				selectedRows.add(new Integer(j));
			}
		}
		int rows[] = new int[selectedRows.size()];
		for (int j = 0; j < selectedRows.size(); j++) {
			rows[j] = selectedRows.get(j);
		}
		return rows;
	}


	public boolean isRowChecked(int row) {
		SequenceTableModel model = getDataModel();
		if (model == null) {
			return false;
		}
		Boolean info = (Boolean) model.getValueAt(row, 0);
		return info;
	}


	private void clearChecks() {
		SequenceTableModel model = getDataModel();
		if (model == null) {
			return;
		}
		int rows = getRowCount();

		for (int j = 0; j < rows; j++) {
			// Writes through setValueAt, so every row's flag in column 0 becomes false.
			model.setValueAt(new Boolean(false), j, 0);
		}
	}


	/**
	 * 新規追加行で使う、空白行データを作る。 テーブルモデルの最初の列にチェック列があることを前提に、そこをfalseにし、それ以外を空文字列にする。
	 * 
	 * @return Vector 空白行データ
	 */
	private Vector createBlankRow(SequenceTableModel model) {

		int colCount = model.getColumnCount();

		// Example: a 4-column model gives [false, "", "", ""], which model.initRow then receives
		// before the row is returned.
		Vector blankRow = new Vector();

		// チェックボックスのフラグは false
		blankRow.add(new Boolean(false));

		// 第１列〜最終列の項目値に対して、空文字を入れる
		for (int j = 1; j < colCount; j++) {
			blankRow.add("");
		}

		// 行データをモデルに渡して初期化させる
		model.initRow(blankRow);

		return blankRow;
	}


	/**
	 * 正しいフォーカス行を返す。 現在編集中のとき、--> 編集中の行を返す。 現在非編集のとき、--> 選択されている行を返す。 行がないときは -1 を返す。
	 * 
	 * @return int フォーカス位置の行番号
	 */
	protected int getFocusRow() {
		// データ行数
		int rowCount = getRowCount();

		// テーブルに行がない
		if (rowCount <= 0) {
			return -1;
		}

		// While an editor is open this reports the editor's row, otherwise the selected row, which
		// is -1 when nothing is selected.
		return (isEditing()) ? getEditingRow() : getSelectedRow();
	}


	/**
	 * 正しいフォーカス列を返す。 現在編集中のとき、--> 編集中の列を返す。 現在非編集のとき、--> 選択されている列を返す。 列がないときは -1 を返す。
	 * 
	 * #getEditingColumn(), #getSelectedColumn()
	 * 
	 * @return int フォーカス位置の列番号
	 */
	protected int getFocusColumn() {
		// データ列数
		int colCount = getColumnCount();

		// テーブルに列がない
		if (colCount <= 0) {
			return -1;
		}

		return (isEditing()) ? getEditingColumn() : getSelectedColumn();
	}


	/**
	 * 指定の行に有効なデータ行が存在するかどうかをチェックする。 行が 0 未満、あるいは行数以上の場合は false を返す。
	 * 
	 * @param row
	 *            int
	 * @return boolean データが存在していれば true、さもなければ false を返す。
	 */
	protected boolean isValidRow(int row) {
		// データ行数
		int rowCount = getRowCount();

		// テーブルに行がない
		if (rowCount <= 0) {
			return false;
		}

		// 行ポジションが不正
		if (row < 0 || row >= rowCount) {
			return false;
		}

		return true;
	}


	/**
	 * 指定の列に有効なデータ列が存在するかどうかをチェックする。 列が 0 未満、あるいは列数以上の場合は false を返す。
	 * 
	 * @param col
	 *            int
	 * @return boolean データが存在していれば true、さもなければ false を返す。
	 */
	protected boolean isValidColumn(int col) {
		// データ列数
		int colCount = getColumnCount();

		// テーブルに列がない
		if (colCount <= 0) {
			return false;
		}

		// 列ポジションが不正
		if (col < 0 || col >= colCount) {
			return false;
		}

		return true;
	}


	/**
	 * 指定のセル位置（テーブル位置）に有効なデータが存在するかどうかをチェックする。 指定の行や列が不正な場合、あるいは、データ行/列が 0 の場合は false を返す。
	 * 
	 * @param row
	 *            行
	 * @param col
	 *            列
	 * @return boolean データが存在していれば true、存在しなければ false を 返す。
	 */
	protected boolean isValidCell(int row, int col) {
		return isValidRow(row) && isValidColumn(col);
	}


	/**
	 * テーブルの指定セルを選択状態にする。
	 * 
	 * @param row
	 *            int 選択状態にしたい行ポジション
	 * @param column
	 *            int 選択状態にしたい列ポジション
	 * @return boolean 正しく選択状態にすれば true、失敗すれば false を返す。
	 */
	protected boolean selectCell(int row, int column) {
		// セルの存在チェック
		if (!isValidCell(row, column)) {
			return false;
		}

		// 指定行のみを選択状態にする
		setRowSelectionInterval(row, row);

		ListSelectionModel rowSelectionModel = getSelectionModel();

		// 行選択モデルがないとき、エラーにする。
		if (rowSelectionModel == null) {
			return false;
		}

		// Setting the lead index as well as the interval makes the chosen cell the anchor for
		// later selection changes.
		rowSelectionModel.setLeadSelectionIndex(row);

		// 指定列のみを選択状態にする
		setColumnSelectionInterval(column, column);

		TableColumnModel columnModel = getColumnModel();

		ListSelectionModel columnSelectionModel = columnModel.getSelectionModel();

		// 列選択モデルがないとき、エラーにする。
		if (columnSelectionModel == null) {
			return false;
		}

		columnSelectionModel.setLeadSelectionIndex(column);

		// includeSpacing true takes in the intercell spacing, so the whole cell scrolls into view.
		Rectangle rect = getCellRect(row, column, true);

		// スクロールして、セルが見えるようにする
		if (rect != null) {
			scrollRectToVisible(rect);
		}

		return true;
	}


	/**
	 * テーブルの指定行を選択状態にする。
	 * 
	 * @param row
	 *            int 選択状態にしたい行ポジション
	 * @return boolean 正しく選択状態にすれば true、失敗すれば false を返す。
	 */
	protected boolean selectRow(int row) {
		return selectCell(row, FIRST_DATA_COLUMN);
	}


	/**
	 * テーブルのセルを編集する。
	 * 
	 * row,col で指定されたセルが有効ならば、指定セルの editor を開き、フォーカスを移す。
	 * 
	 * @param row
	 *            int 編集したい行
	 * @param column
	 *            int 編集したい列
	 * @return boolean 正しく編集できたら true を、失敗したら false を 返す。
	 */
	protected boolean beginCellEdit(int row, int column) {
		if (!isValidCell(row, column)) {
			return false;
		}

		// Editing row and column are set before editCellAt so getFocusRow and getFocusColumn
		// report this cell.
		setEditingRow(row);
		setEditingColumn(column);

		editCellAt(row, column);
		// editorが取れない場合は、エラーにする。
		TableCellEditor editor = getCellEditor(row, column);
		if (editor == null) {
			return false;
		}

		// For a DefaultCellEditor this returns the same component editCellAt installed, now loaded
		// with the cell's value, so its text can be selected and focused.
		Component editorComp = editor.getTableCellEditorComponent(this, getValueAt(row, column), true, row, column);
		if (editorComp == null) {
			return false;
		}

		// 編集セルをテキスト選択状態にする。
		if (editorComp instanceof javax.swing.JTextField) {
			((JTextField) editorComp).selectAll();
		}

		// The focus listener makes a later loss of focus call stopEditing and commit the value.
		listenForFocus(editorComp);
		editorComp.requestFocus();

		return true;
	}


	/**
	 * 編集状態を解除する。
	 */
	public void stopEditing() {
		// 編集状態に無い場合は、処理しない
		if (!isEditing()) {
			return;
		}

		// While editing, these return the editing cell, which is reselected before the editor is
		// stopped.
		int row = getFocusRow();
		int col = getFocusColumn();

		// 正しいセル選択が行われていないときは、処理しない
		if (!isValidCell(row, col)) {
			return;
		}

		// 指定セルのみを選択状態にする
		selectCell(row, col);

		TableCellEditor editor = getCellEditor();

		// Editor が存在しない場合、処理を抜ける
		if (editor == null) {
			return;
		}

		if (editor instanceof DefaultCellEditor) {
			DefaultCellEditor defaultEditor = (DefaultCellEditor) editor;

			// stopCellEditing commits the editor value to the table; only DefaultCellEditor
			// instances are stopped here, and other editor types stay open.
			defaultEditor.stopCellEditing();
		}
	}


	/**
	 * DataVector の内容をダンプする。 デバッグ用途
	 * 
	 * @param dataVector
	 *            テーブルモデルの getDataVector() の戻り値
	 */
	public static void dumpDataVector(Vector dataVector) {
		// Prints each row on its own line, every value followed by a comma; a null or empty Vector
		// prints nothing, not even the markers.
		if (dataVector == null || dataVector.size() == 0) {
			return;
		}

		System.out.println("=== begin dumpDataVector ===");

		Vector row;
		for (Iterator iterator = dataVector.iterator(); iterator.hasNext();) {
			row = (Vector) iterator.next();

			for (Iterator rowIterator = row.iterator(); rowIterator.hasNext();) {
				System.out.print(rowIterator.next() + ",");
			}

			System.out.println();
		}

		System.out.println("=== end dumpDataVector ===");
	}
}

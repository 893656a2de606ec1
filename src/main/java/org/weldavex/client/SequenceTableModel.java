/*
 * Keeps automatic sequence numbers in chosen columns of a Swing table model whose cells in those
 * columns are Strings. setSequenceColumns names the numbered columns. setDefaultValues gives each
 * column a default, which is the starting number for a numbered column and a plain fill value for
 * any other column. refresh renumbers every existing row from the default, while initRow fills a
 * new row vector with the next number, one above the largest already in the table. Neither touches
 * column 0, and both do nothing while no sequence columns are set.
 */
package org.weldavex.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * @class SequenceTableModel
 * @brief テーブルコンポーネントのシーケンス番号を自動化するためのデータモデル。
 */
public class SequenceTableModel extends DefaultTableModel {

	/** シーケンス番号を指定するカラム名をキーとした、デフォルト値のマップ */
	private HashMap defaultValues = new HashMap();
	
	/** シーケンス番号を指定するカラム名の一覧 */
	private HashSet sequenceColumns = new HashSet();

	/**
	 * データ・カラムを指定しないデフォルトのコンストラクタ。
	 */
	public SequenceTableModel() {
	    super();
	}

	/**
	 * {@inheritDoc}
	 */
	public SequenceTableModel(int rowCount, int columnCount) {
	    super( rowCount, columnCount );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SequenceTableModel(Object[][] data, Object[] columnNames) {
	    super( data, columnNames );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SequenceTableModel(Object[] columnNames, int rowCount) {
	    super( columnNames, rowCount );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SequenceTableModel(Vector columnNames, int rowCount) {
	    super( columnNames, rowCount );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SequenceTableModel(Vector data, Vector columnNames) {
	    super( data, columnNames );
	}
	
	/**
	 * 現在指定されている行のデータを全て削除する
	 */
	public void clearRows() {
		// すでに保持している物が存在する場合は削除しておく
		Vector currentRows = getDataVector();
		// The data vector is emptied in place, and listeners then get a whole-table change event
		// so that views drop the removed rows.
		if ( currentRows != null) {
			currentRows.clear();
		}
		
		// データが変更されたことを自身のリスナーへ通知
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * シーケンス番号を指定するコラムを指定します。
	 * 
	 * @param seqColumns 指定対象のカラム名の一覧
	 */
	public void setSequenceColumns(HashSet seqColumns) {
		// The set is kept by reference, so later changes the caller makes to it affect refresh and
		// initRow; null is allowed and turns numbering off.
		sequenceColumns = seqColumns;
	}

	/**
	 * シーケンス番号を指定するカラム名をキーとした、デフォルト値のマップを指定します。
	 * 
	 * @param defaults デフォルト値のマップ
	 */
	public void setDefaultValues(HashMap defaults) {
		// Also kept by reference; the keys are column names and the values are Strings.
		defaultValues = defaults;
	}

	/**
	 * テーブルの現在の状態に基づいて、シーケンス番号を自動的にフィルします。
	 */
	public void refresh() {
		
		// 準備
		if (sequenceColumns == null || sequenceColumns.size() == 0) {
			return;
		}
		
		// データが存在しない場合は何もしない
		Vector rows = getDataVector();
		if (rows == null || rows.size() == 0) {
			return;
		}

		// カラム、行数を取得
		int rowSize = getRowCount();
		int colSize = getColumnCount();
		
		// ===シーケンス番号の指定ありのカラムごとに、フィル===

		// 処理対象のカラムごとにループ
		for (int i = 1; i < colSize; i++) {
			// 対象カラムのカラム名、デフォルトのシーケンス番号を取得
			String columnName = getColumnName(i);
			// Column 0 is skipped because the loop starts at 1. Worked example: a default of "5"
			// with three non-empty rows gives "5", "6", "7"; with no default, or a non-integer
			// one, the rows get "1", "2", "3".
			String defSeqNum = (String)defaultValues.get(columnName);

			// 最初の行のデフォルト値が指定されているか。
			int[] command = new int[1]; 
			// The default is parsed only for columns in sequenceColumns. A
			// non-integer default shows its error message here.
			boolean hasDefault = sequenceColumns.contains(columnName) && parseSequenceDefault(defSeqNum, columnName, command);

			// 設定画面でシーケンス番号を指定する設定がされているカラムは自動的に番号を割り当て
			if (sequenceColumns.contains(columnName)) {
				// デフォルトのシーケンス番号を格納しておく変数
				int currentSeqNo = 0;
				
				if (hasDefault) {
					// The first number written after the default is therefore default + 1.
					currentSeqNo = command[0];
				}

				// 対象カラムごとに行数分のループ
				for (int j = 0; j < rowSize; j++) {
					// A null or empty row vector is skipped and uses up no number. If row 0 is
					// such a row, the default itself is never written and the next row still gets
					// default + 1.
					Vector cellArray = (Vector)rows.get(j);
					// 空の行は対象外とする
					if (cellArray != null && cellArray.size() != 0) {						
						// 最初の行のカラムにデフォルト値を割り当てる
						if (j == 0 && hasDefault) {
							// The default string is written as given, not the parsed number, so
							// "05" stays "05" and the next row gets "6".
							cellArray.set(i, defSeqNum);
						} else {
							// デフォルト値がない場合は最初から番号を割り当てる。
							currentSeqNo++;
							cellArray.set(i, String.valueOf(currentSeqNo));
						}
					}
				}
			}
		}
	}
	
    private void dumpRowData(Vector rowData) {
    	System.out.println("=== begin dumpRowData ===");
    	for (Iterator iter = rowData.iterator(); iter.hasNext(); ) {
    		Object value = iter.next();
    		System.out.print(new StringBuffer().append(value).append(",").toString());
    	}
    	System.out.println();
    	System.out.println("=== end dumpRowData ===");
    }

    /**
	 * テーブルの現在の状態に基づいて、引数の行データにシーケンス番号を自動的にフィル
	 * します。
	 * 
	 * @param rowData 行データ
	 */
	public void initRow(Vector rowData) {
		
		// 準備
		if (sequenceColumns == null || sequenceColumns.size() == 0) {
			return;
		}

		// カラム、行数を取得
		int rowSize = getRowCount();
		int colSize = getColumnCount();

		// 列ごとにループ
		for (int i = 1; i < colSize; i++) {

			// rowData must have at least getColumnCount() elements, because Vector.set replaces an
			// element and cannot grow the vector.
			String columnName = getColumnName(i);
			String defString = (String)defaultValues.get(columnName);

			// シーケンス番号指定カラムの最初のレコードにdefaultが設定されていたら、それを入れる
			if (sequenceColumns.contains(columnName)) {
				// The default is used only for the first row of an empty table. Passing null as
				// the result holder makes parseSequenceDefault only check the string, without
				// storing the number.
				if (rowSize == 0 && parseSequenceDefault(defString, columnName, null)){
					// 最初の行のデフォルト値は、すでにParseに成功しているのでそのまま利用。
					rowData.set(i, defString);
				} else {
					// Otherwise the row gets one above the largest integer already in the column:
					// with "3", "7", "5" present it gets "8", and an empty table with no valid
					// default gets "1".
					int maxValue = findMaxSequence(i, columnName, rowSize);

					// その行の実際のデータのシーケンス番号の最大値に1足したのがシーケンスとなる。
					maxValue++;
					rowData.set(i, String.valueOf(maxValue));
				}
			} else {
				// デフォルトに値が設定してあるときはそれを設定する。
				if (!InohUtil.isEmpty(defString)) {
					// A column without numbering just receives its default when one is set;
					// otherwise the cell keeps whatever rowData already held.
					rowData.set(i, defString);
				}
			}
		}
	}

	/**
	 * デフォルトのシーケンス番号が整数として解釈できるかを判別します。
	 * 
	 * @param targetString 値となる文字列
	 * @param columnName カラム名
	 * @param result デフォルトのシーケンス番号の格納先
	 * @return 判定結果
	 */
	private boolean parseSequenceDefault(String targetString, String columnName, int[] result) {
		// デフォルト値がNULLだったら検査する意味なし
		if (InohUtil.isEmpty(targetString)) {
			// An empty default counts as no default and shows no message.
			return false;
		}

		try {
			// For a non-integer such as "abc", the message below is shown and false is returned; "
			// 5" with a leading space fails too, because parseInt accepts no whitespace.
			int tempInt = Integer.parseInt(targetString);
			
			// 格納先が指定されている場合は変換結果を格納する。
			if (result != null) {
				result[0] = tempInt;
			}
			return true;
		} catch (NumberFormatException e) {
			InohUtil.errorMessage(new StringBuffer().append("Default value is not a integer. Can't assign sequence number for '").append(columnName).append("'").toString());
		} 
		return false;
	}

	
	/**
	 * テーブルの現在までにフィル済みのシーケンス番号の最大値を返します。
	 * 
	 * @param targetColumn シーケンス番号指定カラム
	 * @param columnName カラム名
	 * @param rowSize 行サイズ
	 * @return フィル済みのシーケンス番号の最大値
	 */
	private int findMaxSequence(int targetColumn, String columnName, int rowSize) {
		// 既存データの最大値をチェック。
		int maxV = 0;
		// Starts from 0, so a column that is empty or holds only negative numbers yields 0 and the
		// next number is 1. Cells are cast to String; a cell that is not an integer is reported
		// and skipped.
		for (int j = 0; j < rowSize; j++) {
			String data = (String)getValueAt(j, targetColumn);
			
			// NULL・空文字列の場合はチェック不要
			if (!InohUtil.isEmpty(data)) {
				try {
					int tempInt = Integer.parseInt(data);
					if (tempInt > maxV) {
						maxV = tempInt;
					}
				} catch (NumberFormatException e) {
					InohUtil.errorMessage(new StringBuffer().append("Value is not a integer. Can't assign sequence number for '").append(columnName).append("'").toString());
				} 
			}
		}
		return maxV;
	}
}

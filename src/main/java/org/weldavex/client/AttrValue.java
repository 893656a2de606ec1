/*
 * Holds a multi-valued attribute as one string whose values are joined with ';', and subclasses
 * build it from a raw string, an array or a copy. getValues splits it again through
 * InohUtil.splitEscapedMultiValue. isBlank checks a raw string split on ',' instead.
 */
package org.weldavex.client;

/**
* 複数値の属性値を扱い，連結，分割などを実施する.
* @see   InohUtil#splitEscapedMultiValue(String, char)
*/
public abstract class AttrValue {
	/**
	 * The shown setters store "" rather than null for empty input.
	 */
	protected String value;

	protected AttrValue() {
		value = "";
	}

	protected AttrValue(String val) {
		setValue(val);
	}

	protected AttrValue(String[] vals) {
		setValues(vals);
	}

	protected AttrValue(AttrValue orig) {
		this.value = orig.value;
	}

	public String getValue() {
		return value;
	}

	/**
	 *保持しているエスケープ後の複数値データを分割して返す
	 */
	public String[] getValues() {
		if(value == null) return new String[0];
		return InohUtil.splitEscapedMultiValue(value, ';');
	}

	/**
	 * 複数値を表す文字列をそのまま代入する.
	 * @param valuesTab
	 */
	public void setValue(String valuesTab) {
		value = InohUtil.isEmpty(valuesTab) ? "" : valuesTab;
	}

	/**
	 * 複数値を区切り文字で連結した値をセットする.
	 * @param _vals
	 */
	public void setValues(String[] _vals) {
		String[] vals = _vals;

		if(vals == null || vals.length == 0) {
			value = "";
			return;
		}
		// Values are appended exactly as given, with no escaping, so {"a","b"} becomes "a;b" and a
		// single value is stored unchanged.
		StringBuffer escaped = new StringBuffer();
		for(int ii = 0; ii < vals.length; ii++) {
			escaped.append(vals[ii]);
			if(ii < (vals.length-1))
				escaped.append(";");
		}
		value = escaped.toString();
	}

	/**
	 *文字列が空, または複数値の中身が全て空か
	 *@param value String value
	 *@return 未記述に相当するだけなのでtrue,それ以外の場合false
	 */
	public static boolean isBlank(String value) {
		if(InohUtil.isEmpty(value)) {
			return true;
		}
		// True when every part left after splitting on ',' is empty. For example, "a," returns
		// false because one part is "a".
		String [] tmp = InohUtil.splitEscapedMultiValue(value, ',');
		if(tmp == null || tmp.length == 0)
			return true;
		for(int ii = 0; ii < tmp.length; ii++) {
			if(!InohUtil.isEmpty(tmp[ii])) {
				return false;
			}
		}
		return true;
	}

	/**
	 *  エスケープされた, または, されていない複数値データを返却する.
	 */
	public String toString() {
		return value;
	}
}

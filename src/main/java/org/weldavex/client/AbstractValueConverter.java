/*
 * Converts attribute values for JIDE grid cells. toString returns the text of an AttrValue,
 * returns a String unchanged, and turns null or any other object into an empty string. fromString
 * leaves all parsing to the subclass's parseValue.
 */
package org.weldavex.client;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

/**
 * @class AbstractValueConverter
 * @brief 属性値の変換を抽象化しているクラスです。
 */
public abstract class AbstractValueConverter implements ObjectConverter {

	protected AbstractValueConverter() {
	}

	/**
	 * AttrValueオブジェクトを生成・返却します。
	 * 
	 * @param str AttrValueへ変換したい文字列
	 * @return AttrValueオブジェクト
	 */
	protected abstract AttrValue parseValue(String str);

	/**
	 * {@inheritDoc}
	 */
	public String toString(Object object, ConverterContext cc) {
		if( object == null ) {
			return "";
		} else if( object instanceof AttrValue ) {
			return ((AttrValue)object).getValue();
		} else if( object instanceof String ) {
			return ((String)object);
		}
		return "";
	}

	/**
	 * Always true, as is supportFromString, so this converter takes every value in both
	 * directions.
	 */
	public boolean supportToString(Object object, ConverterContext cc) {
		return true;
	}

	public Object fromString(String string, ConverterContext cc) {
		return parseValue(string);
	}

	public boolean supportFromString(String string, ConverterContext cc) {
		return true;
	}
}

package org.weldavex.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * @class EdgeChecker
 * @brief チェック時に使用するエッジのチェッククラスです。
 */
public class EdgeChecker
{
	/** 設定値を保持する構造体 */
	private Configurator configurator;
	/** 属性値チェックの設定値を保持する構造体 */
	private AttrCheckConfig attrCheckConfig;
	
	/**
	 * Configuration is fetched from the application once, here. These references are then used for
	 * every later check.
	 */
	public EdgeChecker() {
		configurator = InohApp.getApp().getConfigurator();
		attrCheckConfig = InohApp.getApp().getConfigAttrCheck();
	}

	/**
	 * エッジの属性情報をチェックします。<BR>
	 * 以下のチェックを行います。<BR>
	 * (1)Typeが取得可能
	 * (2)Typeに対応した必須属性があること。
	 * (3)属性値が属性値チェックのフォーマットに一致すること。
	 * (4)Organism属性が組織・細胞テーブルに存在する値を設定されていること。
	 * 
	 * @param source 編集中のグラフ情報
	 * @param view 編集中のグラフ情報
	 * @param hierarchy 階層管理情報
	 * @param edge チェック対象のエッジ
	 * @param errorLists チェックエラーを格納する格納先
	 */
	public void check(EditorView source, graph.view.Graph2D view, graph.view.hierarchy.HierarchyManager hierarchy, Object edge, ArrayList errorLists) {
		
		// Typeの取得
		String type = GraphUtil.getType(view, edge);
		// DisplayName is read before the Type test so that even the "Can't get Type." error
		// carries it.
		String displayName = GraphUtil.getDisplayName(view, edge);

		// 取得に失敗した場合はチェック不能
		if( InohUtil.isEmpty(type) ) {
			// Without a Type no required-attribute lookup is possible, so this is the only error
			// reported for the edge.
			errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName,"Can't get Type."));
			return;
		}

		// 対応するDisplayNameのチェック
		if( this.configurator.isReqAttr(type, "DisplayName") == true ) {
			// DisplayName is checked before the attribute holder is looked up, so its error is
			// still reported when the holder or the attributes are missing below.
			if( InohUtil.isEmpty(displayName) == true ) {
				errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName,"Value is required for attribute 'DisplayName'."));
			}
		}

		// 属性値の取得準備
		AttributeStore attributes = (AttributeStore) view.getDataProvider( "Extended" );		
		// Errors are only appended, never cleared. A missing holder ends the check, but any
		// DisplayName error added above stays in the list.
		if (attributes == null) {
			errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName,"Can't get attribute holder."));
			return;
		}
		
		// 属性値の取得準備
		InohAttr attr = attributes.getAttr( edge ); 
		if( attr == null ) {
			errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName,"Can't get biological attributes."));
			return;
		}

		//------------------------------------------------------------------------------------
		// チェック開始
		//------------------------------------------------------------------------------------
		
		// 対応する必須属性のチェック
		checkRequiredAttrs(source, view, attr, hierarchy, edge, type, displayName, this.configurator, errorLists);

		// 組織・細胞テーブルの準備
		OrganismList organisms = InohApp.getApp().getOrganismList();
		
		// イテレータの取得
		for( Iterator iter = attr.entrySet().iterator(); iter.hasNext(); ) {
			
			// 属性の参照
			Map.Entry mapEntry = (Map.Entry)iter.next();
			// Key(属性)の取得
			String attribute = (String)mapEntry.getKey();
			// Value(属性値)の取得
			String value = (String)mapEntry.getValue();
			
			// 空値はチェックの対象外とします。
			if( InohUtil.isEmpty(value) ) {
				// Empty values skip the format and Organism checks. A required value that is empty
				// is reported by checkRequiredAttrs instead.
				continue;
			}

			// 属性値についてフォーマットチェックを行う
			checkAttrFormat(source, view, hierarchy, edge, type, displayName, attribute, value, attrCheckConfig, errorLists );
			
			// 属性がOrganismの場合は組織・細胞データリストを参照し、整合性チェックを行う
			if ("Organism".equals(attribute) == true) {
				// The Organism check runs in addition to the format check, so one bad value can
				// yield two errors.
				checkOrganism(source, view, hierarchy, edge, type, displayName, attribute, value, organisms, errorLists);
			}
		}		
	}

	/**
	 * 対応する必須属性の存在をチェックします。
	 * 
	 * @param source 編集中のグラフ情報
	 * @param view 編集中のグラフ情報
	 * @param attr チェック対象のエッジの属性情報
	 * @param hierarchy 階層管理情報
	 * @param edge チェック対象のエッジオブジェクト
	 * @param type edgeの種類
	 * @param displayName edgeの名称
	 * @param configurator Typeと必須属性の対応表
	 * @param errorLists エラー情報
	 */
	private void checkRequiredAttrs(EditorView source, graph.view.Graph2D view, InohAttr attr, graph.view.hierarchy.HierarchyManager hierarchy, Object edge, String type, String displayName, 
			Configurator configurator, ArrayList errorLists) {
		// 対応する必須属性の存在チェックを行う
		ArrayList requiredAttrs = configurator.getReqAttrs(type);
		for (Iterator iter = requiredAttrs.iterator() ; iter.hasNext() ;) {
			String attrName = (String)iter.next();
			// DisplayName属性はチェック済みであるため、ここではチェックを行わない
			if( "DisplayName".equals(attrName) ) {
				// DisplayName is skipped because check() has already reported it. Removing this
				// would report it twice.
				continue;
			}
			String attrValue = attr.getValue( attrName );
			if( InohUtil.isEmpty(attrValue) == true ) {
				errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName, new StringBuffer().append("Value is required for  attribute '").append(attrName).append("'.").toString()));
			}
		}
	}

	/**
	 * 属性値の文字列チェックを行います。
	 * 
	 * @param source 編集中のグラフ情報
	 * @param view 編集中のグラフ情報
	 * @param hierarchy 階層管理情報
	 * @param edge チェック対象のエッジ
	 * @param type edgeのタイプ
	 * @param displayName edgeの名称
	 * @param attribute 対象となる属性の属性名
	 * @param value 対象となる属性の属性値
	 * @param attrCheck 属性値設定情報
	 * @param errorLists エラー情報
	 */
	private void checkAttrFormat(EditorView source, graph.view.Graph2D view, graph.view.hierarchy.HierarchyManager hierarchy, Object edge, String type, String displayName, String attribute, String value, AttrCheckConfig attrCheck, ArrayList errorLists) {
		// 対応するフォーマットチェックルールを取得
		AttrCheckConfig.AttributeDef attrRule =  attrCheck.getAttributeDef(attribute);
		
		// 属性に対するフォーマットが存在する場合はチェックを行う
		if (attrRule != null) {
			// フォーマットが一致しないか
			if (attrCheck.matchesAttribute(attrRule, value) == false) {
				// Attributes with no rule in attrCheck are accepted unchecked. With a
				// sub-attribute the message reads "Value of sub-attribute 'S' of attribute 'A' is
				// not valid format."; without one it reads "Value of attribute 'A' is not valid
				// format."
				StringBuffer message = new StringBuffer();
				
				// サブ属性が指定されている場合と、そうでない場合で前半の文字列を変更
				if( InohUtil.isEmpty(attrRule.subAttribute) ) {
					message.append("Value of attribute '");
				} else {
					message.append("Value of sub-attribute '");
					message.append(attrRule.subAttribute);
					// サブ属性が指定されている場合は2段階の属性表記となる
					message.append("' of attribute '");
				}
				message.append(attrRule.name);
				message.append("' is not valid format.");
				
				errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName, message.toString()));
			}
		}
	}
	
	/**
	 * Organism属性について、組織・細胞テーブルに存在する値か否かをチェックします。
	 * 
	 * @param source 編集中のグラフ情報
	 * @param view 編集中のグラフ情報
	 * @param hierarchy 階層管理情報
	 * @param edge チェック対象のエッジ
	 * @param type edgeのタイプ
	 * @param displayName edgeの名称
	 * @param attribute 対象とするAttribute属性
	 * @param value 対象とするAttribute属性の値
	 * @param organisms 組織・細胞リスト
	 * @param errorLists エラー情報
	 */
	private void checkOrganism(EditorView source, graph.view.Graph2D view, graph.view.hierarchy.HierarchyManager hierarchy, Object edge, String type, String displayName, String attribute, String value, OrganismList organisms, ArrayList errorLists) {
		// Only reached for non-empty values. Any value the list does not contain yields one error.
		if ( organisms.containsOrganism(value) == false) {
			errorLists.add(new ErrorFrame.ValidationError(source, view, hierarchy, edge, type, displayName,"Attribute value of attribute 'Organism' is not in Organism data list."));
		}		
	}
}

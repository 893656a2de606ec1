/*
 * Collects the shared string, number and enumeration constants used across the client. They cover
 * element and attribute names for the INOH data files and the three definition files (object
 * definitions, database links and attribute checks), request parameter names, user-facing labels,
 * pathway retrieval types and hints, multi-value separators, font defaults and node type names.
 * Code elsewhere matches these strings exactly, so changing a value changes which file content or
 * server response is recognised. Two nested final classes, Ontology and PathwayType, implement
 * fixed enumerations by hand. Each keeps a private constructor, one static block that builds every
 * instance, a VALUES array indexed by ordinal, identity equality and a readResolve that returns
 * the shared instance after deserialization.
 */
package org.weldavex.client;

import java.io.Serializable;

/**
 * INOHクライアントツールにおける定数/列挙値の定義
 */
public class Const {

    // INOHデータモデル関連
    /** INOHデータモデルのフォーマットバージョン */
    public static final String FORMAT_VERSION = "11/01/05";
    /** INOHデータモデルにおける「レイアウト」定義 */
    public static final String LAYOUT = "Layout";
    /** INOHデータモデルにおける「基本情報」定義 */
    public static final String BASIC = "Basic";
    /** INOHデータモデルにおける「拡張情報」定義 */
    public static final String EXTENDED = "Extended";
    /** INOHデータモデルにおける「描画情報」定義 */
    public static final String GRAPHICS = "Graphics";

    // 定義オブジェクトクラス(ファイル)定義関連
    /**　デフォルト定義オブジェクトファイル名 */
    public static final String DEFAULT_DEF_OBJ_FNAME = "object-def.xml";
    /** 定義オブジェクト定義ファイルのルート要素名 */
    public static final String DEFOBJ_ELEM_ROOT = "inoh-def";
    /** 定義オブジェクト定義ファイルのダイアグラム定義部要素名 */
    public static final String DEFOBJ_ELEM_DIAGRAM = "diagram";
    /** 定義オブジェクト定義ファイルのノード定義部要素名 */
    public static final String DEFOBJ_ELEM_NODE = "node";
    /** 定義オブジェクト定義ファイルのコンパウンド定義部要素名 */
    public static final String DEFOBJ_ELEM_COMPOUND = "compound";
    /** 定義オブジェクト定義ファイルのエッジ定義部要素名 */
    public static final String DEFOBJ_ELEM_EDGE = "edge";
    /** 定義オブジェクト定義ファイルの「属性定義子」要素名 */
    public static final String DEFOBJ_ELEM_ATTRIBUTE = "attribute";
    /** 定義オブジェクト定義ファイルの「サブタイプ定義子」要素名 */
    public static final String DEFOBJ_ELEM_SUB_TYPE = "sub-type";
    /** 定義オブジェクト定義ファイルを構成する「エッジ接続規則定義子」要素名 */
    public static final String DEFOBJ_ELEM_EDGE_RULE = "edge-rule";
    /** 定義オブジェクト定義ファイルのサブ属性定義子要素名 */
    public static final String DEFOBJ_ELEM_SUB_ATTR = "sub-attr";
    /** 定義オブジェクト定義ファイルの名称属性 */
    public static final String DEFOBJ_ATTR_NAME = "Name";
    /** 定義オブジェクト定義ファイルのタイプ属性 */
    public static final String DEFOBJ_ATTR_TYPE = "Type";
    /** 定義オブジェクト定義ファイルの子ノード属性 */
    public static final String DEFOBJ_ATTR_CHILD_NODE = "ChildNode";
    /** 定義オブジェクト定義ファイルの子エッジ属性 */
    public static final String DEFOBJ_ATTR_CHILD_EDGE = "ChildEdge";
    /** 定義オブジェクト定義ファイルの子コンパウンド属性 */
    public static final String DEFOBJ_ATTR_CHILD_COMPOUND = "ChildCompound";
    /** 定義オブジェクト定義ファイルの複数性属性 */
    public static final String DEFOBJ_ATTR_PLURALITY = "Plurality";
    /** 定義オブジェクト定義ファイルのデフォルト値属性 */
    public static final String DEFOBJ_ATTR_DEFAULT = "Default";
    /** 定義オブジェクト定義ファイルの「親子関係エッジタイプ」属性 */
    public static final String DEFOBJ_ATTR_DECOMPOSITION_EDGE_TYPE = "DecompositionEdgeType";
    /** 定義オブジェクト定義ファイルの「直接接続可能」属性 */
    public static final String DEFOBJ_ATTR_DIRECT = "Direct";
    /** 定義オブジェクト定義ファイルの「表示用別名称必須」属性 */
    public static final String DEFOBJ_ATTR_DISPLAY_NAME_REQUIRED = "DisplayNameRequired";
    /** 定義オブジェクト定義ファイルの「必須」属性 */
    public static final String DEFOBJ_ATTR_REQUIRED = "Required";
    /** 定義オブジェクト定義ファイルのエッジ始点ノードタイプ属性 */
    public static final String DEFOBJ_ATTR_SOURCE = "Source";
    /** 定義オブジェクト定義ファイルのエッジ終点ノードタイプ属性 */
    public static final String DEFOBJ_ATTR_TARGET = "Target";
    /** 定義オブジェクト定義ファイルの「サブ属性定義」属性 */
    public static final String DEFOBJ_ATTR_SUB_ATTR = "SubAttr";
    /** 定義オブジェクト定義ファイルの「順序」属性 */
    public static final String DEFOBJ_ATTR_SEQ = "Seq";
    /** 定義オブジェクト定義ファイルの「選択肢」属性 */
    public static final String DEFOBJ_ATTR_SELECT = "Select";
    /** 定義オブジェクト定義ファイルの「リテラル」属性 */
    public static final String DEFOBJ_ATTR_ITEMS = "Items";

    // ファイル関連
    /** INOHファイル・構造的ルート要素名 */
    public static final String ELEM_ROOT = "inoh";
    /** ノード要素名 */
    public static final String ELEM_NODE = "node";
    /** エッジ要素名 */
    public static final String ELEM_EDGE = "edge";
    /** 属性グループ要素名 */
    public static final String ELEM_ATTR_GROUP = "attributeGroup";
    /** 属性リスト要素名 */
    public static final String ELEM_ATTR_LIST = "attributeList";
    /** 属性定義要素名 */
    public static final String ELEM_ATTRIBUTE = "attribute";
    /** サブ属性定義要素名 */
    public static final String ELEM_SUB_ATTRIBUTE = "sub-attribute";
    /** 階層関係(ツリー構造/親子関係)定義要素名 */
    public static final String ELEM_HIERARCHY = "hierarchy";
    /** 親子関係における親エレメントへのポインタ要素名 */
    public static final String ELEM_PARENT_NODE_PTR = "parentNodePtr";
    /** 親子関係における子ノードへのポインタ要素名 */
    public static final String ELEM_CHILD_NODE_PTR = "childNodePtr";
    /** 親子関係における子エッジへのポインタ要素名 */
    public static final String ELEM_CHILD_EDGE_PTR = "childEdgePtr";
    /** エッジに含まれる頂点を定義する要素名 */
    public static final String ELEM_POINT = "point";
    /** 拡張(複合、準拠する仕様が複数存在する)情報エレメントの要素名 */
    public static final String ELEM_EXTENDED = "extended";
    /** 描画情報エレメントの要素名 */
    public static final String ELEM_GRAPHICS = "graphics";
    /** エッジの「屈曲点」要素名 */
    public static final String ELEM_BEND = "bend";
    /** エッジの「始点」要素名 */
    public static final String ELEM_SOURCE_POINT = "sourcePoint";
    /** エッジの「終点」要素名 */
    public static final String ELEM_TARGET_POINT = "targetPoint";
    /** edgeソースのポインタ要素名 */
    public static final String ELEM_EDGE_SOURCE = "source";
    /** edgeターゲットのポインタ要素名 */
    public static final String ELEM_EDGE_TARGET = "target";
    /** レイアウト情報エレメントの要素名 */
    public static final String ELEM_LAYOUT = "layout";
    /** edgeソースのポインタ属性名 */
    public static final String ATTR_SOURCE_PTR = "SourcePtr";
    /** edgeターゲットのポインタ属性名 */
    public static final String ATTR_TARGET_PTR = "TargetPtr";
    /** diagramタイプ値 */
    public static final String ATTR_VALUE_DIAGRAM = "Diagram";
    /** フォーマットバーション属性名 */
    public static final String ATTR_FORMAT_VERSION = "FormatVersion";
    /** 名前属性名（基本情報およびレイアウト情報のいずれでも共通的に使用可能） */
    public static final String ATTR_NAME = "Name";
    /** 値属性名・サブ属性指定時に使用 */
    public static final String ATTR_VALUE = "Value";
    /** グローバルID属性名 */
    public static final String ATTR_GID = "GID";
    /** ローカルID属性名 */
    public static final String ATTR_LID = "LID";
    /** MaterialのID属性名 */
    public static final String ATTR_MAT_ID = "MatID";
    /** PreMatID属性名 */
    public static final String ATTR_PRE_MAT_ID = "PreMatID";
    /** EventのID属性名 */
    public static final String ATTR_INOH_ID = "INOHID";
    /** エッジ区切り点ID属性名 */
    public static final String ATTR_SECONDARY_INOH_ID = "secondaryINOHID";
    /** Materialタイプ属性名 */
    public static final String ATTR_TYPE = "Type";
    /** Materialサブタイプ属性名 */
    public static final String ATTR_SUB_TYPE = "SubType";
    /** Materialシステム運用属性名 */
    public static final String ATTR_SYSTEM = "System";
    /** Material（編集中）属性名 */
    public static final String ATTR_EDITING = "Editing";
    /** Material（生物学的対象）属性名 */
    public static final String ATTR_BIOLOGICAL = "Biological";
    /** 表示用名称属性名 */
    public static final String ATTR_DISPLAY_NAME = "DisplayName";
    /** Material・Event共通コメント属性名 */
    public static final String ATTR_COMMENT = "Comment";
    /** Material・Event共通著者属性名 */
    public static final String ATTR_AUTHOR = "Author";
    /** Material・Event共通著者メールアドレス属性名 */
    public static final String ATTR_AUTHOR_MAIL_ADD = "AuthorMailAdd";
    /** Material・Event共通バーション属性名 */
    public static final String ATTR_VERSION = "Version";
    /** Material・Event共通更新日属性名 */
    public static final String ATTR_DATE = "Date";
    /** Material・Event共通ステータス属性名 */
    public static final String ATTR_STATUS = "Status";
    /** Materialに含まれるダイアグラムの組織種別属性名 */
    public static final String ATTR_ORGANISM = "Organism";
    /** 縮約要素名 */
    public static final String ELEM_REDUCED = "reduced";
    /** 分子複合体分子属性MRO属性名 */
    public static final String ATTR_MRO = "MoleculeRoleOntology";
    /** EVO属性名 */
    public static final String ATTR_EVO = "EventOntology";
    /** Font属性名 */
    public static final String ATTR_FONT_NAME = "Font";
    /** Font Size属性名 */
    public static final String ATTR_FONT_SIZE = "FontSize";
    /** 幅属性名 */
    public static final String ATTR_WIDTH = "Width";
    /** 高さ属性名 */
    public static final String ATTR_HEIGHT = "Height";
    /** X座標属性名 */
    public static final String ATTR_XPOINT = "XPoint";
    /** Y座標属性名 */
    public static final String ATTR_YPOINT = "YPoint";
    /** 背景色属性名 */
    public static final String ATTR_FILL_COLOR = "FillColor";
    /** 輪郭色属性名 */
    public static final String ATTR_OUTLINE_COLOR = "OutlineColor";
    /** 開閉属性名 */
    public static final String ATTR_CLOSE = "Close";
    /**
     * ラベル文字列非切り詰め属性名
     *  --- INOHとして定義される特性ではないが、MRO/EVOの描画情報として必要なパラメータ
     */
    public static final String ATTR_NO_CUT_LABEL_TEXT = "NoCutLabelText";
    /**
     * ラベル位置属性名
     *  --- INOHとして定義される特性ではないが、MRO/EVOの描画情報として必要なパラメータ
     */
    public static final String ATTR_LABEL_POSITION = "LabelPosition";

    // URL関連
    /** イベントダイアグラム取得URLベース */
    public static final String PARAM_DIAGRAM = "diagram";
    /** イベントダイアグラム部分取得URLベース */
    public static final String PARAM_PARTI_DIAGRAM = "partiDiagram";
    /** イベント取得URLベース */
    public static final String PARAM_EVENT = "event";
    /** イベント部分取得URLベース */
    public static final String PARAM_PARTI_EVENT = "partiEvent";
    /** Material取得URLベース */
    public static final String PARAM_MATERIAL = "material";
    /** エッジ取得URLベース */
    public static final String PARAM_EDGE = "edge";
    /** 直前イベント関連(キュレーション済み)取得URLベース */
    public static final String PARAM_PREV_CURATED = "prevCurated";
    /** 直前イベント関連(推定)取得URLベース */
    public static final String PARAM_PREV_INFERRED = "prevInferred";
    /** 直後イベント関連(キュレーション済み)取得URLベース */
    public static final String PARAM_FOLLOW_CURATED = "followCurated";
    /** 直後イベント関連(推定)取得URLベース */
    public static final String PARAM_FOLLOW_INFERRED = "followInfereed";
    /** コントローライベント取得URLベース */
    public static final String PARAM_CONTROLLER = "controller";
    /** 被制御イベント取得URLベース */
    public static final String PARAM_CONTROLLED = "controlled";
    /** 親イベント取得URLベース */
    public static final String PARAM_SUPER = "super";
    /** 子イベント取得URLベース */
    public static final String PARAM_SUB = "sub";
    /** 相同イベント取得URLベース */
    public static final String PARAM_HOMO = "homo";
    /** 分子変異取得URLベース */
    public static final String PARAM_MOL = "mol";

    // ツール利用ユーザ向けラベル文字列
    /** 直前イベント関連(キュレーション済み)ラベル文字列 */
    public static final String LABEL_PREV_CURATED = "Previous events(Curated)";
    /** 直前イベント関連(推定)ラベル文字列 */
    public static final String LABEL_PREV_INFERRED = "Previous events(Inferred)";
    /** 直後イベント関連(キュレーション済み)ラベル文字列 */
    public static final String LABEL_FOLLOW_CURATED = "Following events(Curated)";
    /** 直後イベント関連(推定)ラベル文字列 */
    public static final String LABEL_FOLLOW_INFERRED = "Following events(Inferred)";
    /** コントローライベントラベル文字列 */
    public static final String LABEL_CONTROLLER = "Controller events";
    /** 被制御イベントラベル文字列 */
    public static final String LABEL_CONTROLLED = "Controlled events";
    /** 親イベントラベル文字列 */
    public static final String LABEL_SUPER = "Super events";
    /** 子イベントラベル文字列 */
    public static final String LABEL_SUB = "Sub events";
    /** 相同イベントラベル文字列 */
    public static final String LABEL_HOMO = "Homologous events";
    /** 分子変異ラベル文字列 */
    public static final String LABEL_MOL = "Molecular variation";

    // アプリケーション内部ロジック関連
    /** イベント経路情報XMLルート要素名 */
    public static final String PATHWAY_ELEM_ROOT = "inohPathwayRetrieval";
    /** イベント経路情報メソッド要素名 */
    public static final String PATHWAY_ELEM_METHOD = "method";
    /** イベント経路情報アイテム要素名 */
    public static final String PATHWAY_ELEM_ITEM = "item";
    /** イベント経路情報ヒント要素名 */
    public static final String PATHWAY_ELEM_HINT = "hint";
    /** 直前イベント関連(キュレーション済み)定数値 */
    public static final String PATHWAY_TYPE_PREV_CURATED = "PreviousEventsCurated";
    /** 直前イベント関連(推定)定数値 */
    public static final String PATHWAY_TYPE_PREV_INFERRED = "PreviousEventsInferred";
    /** 直後イベント関連(キュレーション済み)定数値 */
    public static final String PATHWAY_TYPE_FOLLOW_CURATED = "FollowingEventsCurated";
    /** 直後イベント関連(推定)定数値 */
    public static final String PATHWAY_TYPE_FOLLOW_INFERRED = "FollowingEventsInferred";
    /** コントローライベント定数値 */
    public static final String PATHWAY_TYPE_CONTROLLER = "ControllerEvents";
    /** 被制御イベント定数値 */
    public static final String PATHWAY_TYPE_CONTROLLED = "ControlledEvents";
    /** 親イベント定数値 */
    public static final String PATHWAY_TYPE_SUPER = "SuperEvent";
    /** 子イベント定数値 */
    public static final String PATHWAY_TYPE_SUB = "SubEvents";
    /** 相同イベント定数値 */
    public static final String PATHWAY_TYPE_HOMO = "HomologousEvents";
    /** 分子変異定数値 */
    public static final String PATHWAY_TYPE_MOL = "MolecularVariation";
    /** PASSINGに対応するヒント定数値 */
    public static final String HINT_PASSING = "PASSING";
    /** edgeソースに対応するヒント定数値 */
    public static final String HINT_SOURCE = "source";
    /** edgeターゲットに対応するヒント定数値 */
    public static final String HINT_TARGET = "target";
    /** イベント関連に対応するヒント定数値 */
    public static final String HINT_EV_REL = "EventRelation";
    /** in定数値 */
    public static final String HINT_IN = "IN";
    /** out定数値 */
    public static final String HINT_OUT = "OUT";
    /** 相同イベントに対応するヒント定数値 */
    public static final String HINT_HOMO_EV = "HomologousEvent";
    /** 分子変異に対応するヒント定数値 */
    public static final String HINT_MOL_VAR = "MolecularVariation";
    /** エイリアスに対応するヒント定数値 */
    public static final String HINT_ALIAS = "alias";
    /**
     * The pseudo variants of the PASSING and Identical codes. Their text differs from
     * HINT_PASSING, PASSING and IDENTICAL, so an exact string comparison against those constants
     * will not match a pseudo value.
     */
    public static final String PSEUDO_PASSING = "PseudoPASSING";
    public static final String PSEUDO_IDENTICAL = "PseudoIdentical";

    // 多値属性文字列解釈関連
    /** 多値属性区切り文字列 */
    public static final String MULTI_VALUE_SEPARATOR = ";";
    /** 多値属性フィールド区切り文字列 */
    public static final String MULTI_VALUE_FIELD_SEPARATOR = ",";
    /** 多値属性区切り文字 */
    public static final char MULTI_VALUE_SEPARATOR_CHAR = ';';
    /** 多値属性フィールド区切り文字 */
    public static final char MULTI_VALUE_FIELD_SEPARATOR_CHAR = ',';
    /** 多値属性フィールドパターン:デフォルト */
    public static final String MVF_ATTR_DEFAULT = "_default_";
    /** 多値属性フィールドパターン:Evidence */
    public static final String MVF_ATTR_EVIDENCE = "Evidence";
    /** 多値属性フィールドパターン:SequenceFeature */
    public static final String MVF_ATTR_SEQUENCE_FEATURE = "SequenceFeature";
    /**
     * Holds the same text as ATTR_ORGANISM, so either constant matches the same attribute name in
     * an equals check.
     */
    public static final String LISTCOMBO_ATTR_ORGANISM = "Organism";
    /**
     * Edge direction values: "uni" for one direction and "both" for two; matching is exact and
     * case-sensitive wherever these are compared with equals.
     */
    public static final String EDGE_DIRECTION_UNI = "uni";
    public static final String EDGE_DIRECTION_BOTH = "both";
    // パーサ アイテムデータ情報選択パターン
    public static final String SEL_COMBOBOX = "ComboBox";
    /**
     * Together with SEL_COMBOBOX, names the two ways item data can be offered for selection.
     */
    public static final String SEL_LISTBOX = "ListBox";
    // 操作系関連
    /** プロファイルキー */
    public static final String PROFILE_KEY = "inoh";
    /** フレームレイアウトモード */
    public static final String FRAME_LAYTOUT = "frame";
    /** ツールバーレイアウトモード */
    public static final String TOOLBAR_LAYTOUT = "toolbar";
    /** 現行サービスデフォルトURL */
    public static final String DEFAULT_SERVER_URI = "http://www.pathway.example/axis2/services/InohWebService2";
    /** 旧サービスデフォルトURL */
    public static final String OLD_DEFAULT_SERVER_URI = "http://www.pathway.example/axis/services/InohWebService";
    /** デフォルト組織種別リストファイル */
    public static final String DEFAULT_ORGANISM_LIST_FNAME = "OrganismList.txt";
    /** エッジ接続規則評価結果:接続可能 */
    public static final int EDGE_CHECK_VALID = 0;
    /** エッジ接続規則評価結果:エッジの起点が不正 */
    public static final int EDGE_CHECK_SOURCE_INVALID = 1;
    /** エッジ接続規則評価結果:エッジの終点が不正 */
    public static final int EDGE_CHECK_TARGET_INVALID = -1;
    /** DBリンク定義ファイルのファイル名称 */
    public static final String DEFAULT_DEF_LINK_FNAME = "ext-link-def.xml";
    /** DBリンク定義ファイルのルート要素名称 */
    public static final String DEFLINK_ELEM_ROOT = "def-links";
    /** DBリンク定義ファイルのDBリンク定義定義子要素名称 */
    public static final String DEFLINK_ELEM_DEF_LINK = "def-link";
    /** DBリンク定義ファイルのオブジェクト定義子要素名称 */
    public static final String DEFLINK_ELEM_OBJECT = "object";
    /** DBリンク定義ファイルのURL定義子要素名称 */
    public static final String DEFLINK_ELEM_URL = "url";
    /** DBリンク定義ファイルの属性定義子要素名称 */
    public static final String DEFLINK_ELEM_ATTRIBUTE = "attribute";
    /** DBリンク定義ファイルのID定義子要素名称 */
    public static final String DEFLINK_ELEM_ID = "id";
    /** DBリンク定義ファイルの名称属性名称 */
    public static final String DEFLINK_ATTR_NAME = "Name";
    /** DBリンク定義ファイルのタイプ属性名称 */
    public static final String DEFLINK_ATTR_TYPE = "Type";
    /** DBリンク定義ファイルのサブ属性名称 */
    public static final String DEFLINK_ATTR_SUB_ATTR = "SubAttr";
    /** DBリンク定義ファイルのパターン属性名称 */
    public static final String DEFLINK_ATTR_PATTERN = "Pattern";
    /** 外部DBリンク定数値 */
    public static final String DEFLINK_LINK_TYPE_EXTERNAL_DB = "ExternalDB";
    /** オントロジービュワーリンク定数値 */
    public static final String DEFLINK_LINK_TYPE_ONTOLOGY_VIEWER = "OntologyViewer";
    /** 全ノードタイプ対象定数値 */
    public static final String DEFLINK_NODE_TYPE_ALL = "_all_";
    /** 属性チェック定義ファイルのファイル名称 */
    public static final String DEFAULT_DEF_ATTR_CHECK_FNAME = "attr-check-def.xml";
    /** 属性チェック定義ファイルのルート要素名 */
    public static final String DEFCHECK_ELEM_ROOT = "def-check";
    /** 属性チェック定義ファイルの属性定義子要素名 */
    public static final String DEFCHECK_ELEM_ATTRIBUTE = "attribute";
    /** 属性チェック定義ファイルのmatch定義子要素名 */
    public static final String DEFCHECK_ELEM_MATCH = "match";
    /** 属性チェック定義ファイルの名称属性 */
    public static final String DEFCHECK_ATTR_NAME = "Name";
    /** 属性チェック定義ファイルのサブ属性 */
    public static final String DEFCHECK_ATTR_SUB_ATTR = "SubAttr";
    /** 属性チェック定義ファイルのパターン属性 */
    public static final String DEFCHECK_ATTR_PATTERN = "Pattern";
    /*
     *  クライアントツールで使用するコード値
     */
    /** PASSING */
    public static final String PASSING = "PASSING";
    /** Connected */
    public static final String CONNECTED = "Connected";
    /*
     *  デフォルトのフォント設定値
     */
    /** スプラッシュスクリーンのフォント名称 */
    public static final String DEF_SPLASH_FONT_NAME = "SansSerif";
    /** スプラッシュスクリーンのフォントサイズ */
    public static final int DEF_SPLASH_FONT_SIZE = 12;
    /** グラフ表示部のフォント名称 */
    public static final String DEF_GRAPH_FONT_NAME = "DialogInput";
    /** グラフ表示部のフォントサイズ */
    public static final int DEF_GRAPH_FONT_SIZE = 12;
    /** グラフ表示部の最小フォントサイズ */
    public static final int MIN_GRAPH_FONT_SIZE = 1;
    /** グラフ表示部の最大フォントサイズ */
    public static final int MAX_GRAPH_FONT_SIZE = 72;
    /** UI文字列のフォント名称 */
    public static final String DEF_UI_FONT_NAME = "Dialog";
    /** UI文字列のフォントサイズ */
    public static final int DEF_UI_FONT_SIZE = 12;

    /** メニューアイテムによるアクション定義KEY */
    public static final String ACTION_KEY_MENU_ITEM = "ActionKeyMenuItem";
    /** ボタンによるアクション定義KEY */
    public static final String ACTION_KEY_BUTTON = "ActionKeyButton";
    /**
     * Node, compound, event and edge type names. Several of them share their text with hint or
     * pathway constants above. IN and OUT equal HINT_IN and HINT_OUT, EVENT_RELATION equals
     * HINT_EV_REL, HOMOLOGOUSE_EVENT equals HINT_HOMO_EV, and MOLECULAR_VARIATION equals
     * HINT_MOL_VAR and PATHWAY_TYPE_MOL. A string-based comparison therefore cannot tell these
     * pairs apart.
     */
    public static final String DNA_COMPOUND = "DNACompound";
    public static final String EVENT_COMPOUND = "EventCompound";
    public static final String EVENT = "Event";
    public static final String EVENT_RELATION = "EventRelation";
    public static final String HOMOLOGOUSE_EVENT = "HomologousEvent";
    public static final String IDENTICAL = "Identical";
    public static final String IN = "IN";
    public static final String MOLECULAR_COMPLEX_COMPOUND = "MolecularComplexCompound";
    public static final String MOLECULAR_VARIATION = "MolecularVariation";
    public static final String OUT = "OUT";
    public static final String PROCESS = "Process";
    /**
     * Attribute name placed among the type names; it is an attribute key, not a node type.
     */
    public static final String ATTR_EX_FOLDER = "ExFolder";
    public static final String PROTEIN = "Protein";
    public static final String MOLECULAR_COMPLEX = "MolecularComplex";
    public static final String DNA = "DNA";
    public static final String CONTROL = "Control";
    public static final String CATALYZE = "Catalyze";
    /**
     * Protein appearance variants follow the pattern Protein_<colour>, with optional _modify or
     * _phospho suffixes; lookups by these names must use the exact spelling and case.
     */
    public static final String PROTEIN_GREEN = "Protein_green";
    public static final String PROTEIN_GREEN_MODIFY = "Protein_green_modify";
    public static final String PROTEIN_GREEN_PHOSPHO = "Protein_green_phospho";
    public static final String PROTEIN_ORANGE = "Protein_orange";
    public static final String PROTEIN_ORANGE_MODIFY = "Protein_orange_modify";
    public static final String PROTEIN_ORANGE_PHOSPHO = "Protein_orange_phospho";
    public static final String PROTEIN_PINK_MODIFY = "Protein_pink_modify";
    public static final String PROTEIN_PINK_PHOSPHO = "Protein_pink_phospho";
    public static final String PROTEIN_PURPLE = "Protein_purple";
    public static final String PROTEIN_PURPLE_MODIFY = "Protein_purple_modify";
    public static final String PROTEIN_PURPLE_PHOSPHO = "Protein_purple_phospho";
    /**
     * A single value, 32, is used for both the initial width and the initial height, so a new node
     * starts square.
     */
    public static final int INIT_NODE_WIDTH_HEIGHT = 32;
    // Similarity Search
    public static final String DEFAULT_SIMILARITY_SEARCH_BASE_URI =
            "http://similarity.example/~searcher/";
    /**
     * Resolved against DEFAULT_SIMILARITY_SEARCH_BASE_URI. The base ends with a slash and this
     * path has none, so joining the two by simple concatenation gives exactly one separator.
     */
    public static final String DEFAULT_SIMILARITY_SEARCH_SUBMIT_PATH = "inoh_submit.php";
    // Mac Menu
    public static final String ACTION_KEY_MAC_OS_MENU = "ActionKeyMacOsMenu";

    /**
     * Fixed set of two ontology kinds, MRO and EVO. There is exactly one instance per kind, so
     * callers can compare with == as well as equals. Ordering follows the ordinal, which puts MRO
     * (0) before EVO (1).
     */
    public static final class Ontology implements Serializable, Comparable {

        /**
         * MRO(MoleculeRoleOntology) の種別指定に使用される列挙値
         */
        public static final Ontology MOLECULE_ROLE_ONTOLOGY;
        /**
         * EVO(EventOntology) の種別指定に使用される列挙値
         */
        public static final Ontology EVENT_ONTOLOGY;
        /**
         * Every instance in ordinal order. readResolve and valueOf both rely on index i holding
         * the instance whose ordinal is i.
         */
        private static final Ontology[] VALUES;

        /**
         * Returns a fresh copy on each call, so callers can reorder or overwrite the result
         * without disturbing VALUES, which the lookups depend on.
         */
        public static final Ontology[] values() {
            return VALUES.clone();
        }

        /**
         * Loads a class by name. A missing class surfaces as a NoClassDefFoundError with the
         * original exception attached as its cause. The only caller here is resolveEnumClass,
         * which asks for java.lang.Object.
         */
        static Class loadClass(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        }

        /**
         * Private, so the static block is the only place instances are created. The ordinal passed
         * in must equal the instance's position in VALUES.
         */
        private Ontology(String s, int i) {
            ordinal = i;
            name = s;
        }

        /**
         * The short name ("MRO" or "EVO"). valueOf matches on it, and toString returns it.
         */
        public final String getName() {
            return name;
        }

        public final int ordinal() {
            return ordinal;
        }

        /**
         * Returns the same text as getName, so valueOf(x.toString()) gives back x for both
         * constants.
         */
        public String toString() {
            return name;
        }

        /**
         * Identity comparison is enough because the private constructor, the blocked clone and
         * readResolve together keep one object per constant in the running JVM.
         */
        public final boolean equals(Object obj) {
            return this == obj;
        }

        /**
         * Identity hash, consistent with the identity-based equals above.
         */
        public final int hashCode() {
            return System.identityHashCode(this);
        }

        /**
         * Always throws, so no second copy of a constant can be produced by cloning.
         */
        protected final Object clone() throws CloneNotSupportedException {
            throw new CloneNotSupportedException();
        }

        /**
         * Returns the shared instance so a deserialized value stays the same constant.
         */
        private Object readResolve() {
            // Uses only the ordinal read from the stream and ignores the serialized name. A stream
            // carrying an ordinal outside 0..1 makes this throw ArrayIndexOutOfBoundsException.
            return VALUES[ordinal];
        }

        /**
         * Linear, case-sensitive scan over VALUES. For example, "EVO" returns EVENT_ONTOLOGY,
         * while "evo", an unknown name or null matches nothing and ends in
         * IllegalArgumentException carrying that name as its message.
         */
        public static Ontology valueOf(String name) {
            for (Ontology ontology : VALUES) {
                if (ontology.getName().equals(name)) {
                    return ontology;
                }
            }
            throw new IllegalArgumentException(name);
        }

        /**
         * Casts before comparing, so a non-Ontology argument throws ClassCastException. A null
         * argument passes the cast and then throws NullPointerException inside compareOrdinal.
         */
        public int compareTo(Object obj) {
            return compareOrdinal((Ontology) obj);
        }

        /**
         * Plain subtraction of ordinals. With ordinals only 0 and 1 it cannot overflow; MRO
         * compared with EVO gives 0 - 1 = -1.
         */
        public int compareOrdinal(Ontology obj) {
            return ordinal - obj.ordinal;
        }

        /**
         * Returns the class that declares the constants. Ontology is final and extends Object
         * directly, so its superclass is always Object and the first branch returns
         * Ontology.class.
         */
        public final Class resolveEnumClass() {
            Class class1 = getClass();
            Class class2 = class1.getSuperclass();
            // The Object class is loaded once and cached in objectClass. Concurrent first calls
            // may each load it, but they get the same Class object.
            if (class2 == (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)) {
                return class1;
            } else {
                return class2;
            }
        }

        static {
            // Instances are created before VALUES is built, because the array literal below reads
            // these fields.
            MOLECULE_ROLE_ONTOLOGY = new Ontology("MRO", 0);
            EVENT_ONTOLOGY = new Ontology("EVO", 1);
            // Array order must match the ordinals given above (0, then 1), or readResolve would
            // return the wrong constant.
            VALUES = (new Ontology[]{
                        MOLECULE_ROLE_ONTOLOGY, EVENT_ONTOLOGY
                    });
        }
        /**
         * Lazily filled cache for resolveEnumClass; it stays null until that method first runs.
         */
        private static Class objectClass;
        private final String name;
        private final int ordinal;
    }

    /**
     * Fixed set of seven pathway retrieval modes, from ALL (ordinal 0) to MOL (ordinal 6). It
     * follows the same single-instance design as Ontology: private construction in one static
     * block, identity equality, ordinal ordering and readResolve through VALUES.
     */
    public static final class PathwayType implements Serializable, Comparable {

        /**
         * 経路探索メソッド指定用の列挙値(１)
         * キュレーター向け
         */
        public static final PathwayType ALL;
        /**
         * 経路探索メソッド指定用の列挙値(２)
         * 直前イベントのみ
         */
        public static final PathwayType PREV;
        /**
         * 経路探索メソッド指定用の列挙値(３)
         * 直後イベントのみ
         */
        public static final PathwayType FOLLOW;
        /**
         * 経路探索メソッド指定用の列挙値(４)
         * 制御関連イベントのみ
         */
        public static final PathwayType CONTROL;
        /**
         * 経路探索メソッド指定用の列挙値(５)
         * 親子イベントのみ
         */
        public static final PathwayType SUPER_SUB;
        /**
         * 経路探索メソッド指定用の列挙値(６)
         * 相同（ホモロガス）イベントのみ
         */
        public static final PathwayType HOMO;
        /**
         * 経路探索メソッド指定用の列挙値(７)
         * 分子変異解釈イベントのみ
         */
        public static final PathwayType MOL;
        /**
         * Every mode in ordinal order, indexes 0 to 6. readResolve and valueOf depend on index i
         * holding the instance with ordinal i.
         */
        private static final PathwayType[] VALUES;

        /**
         * A copy on each call keeps the shared array's order intact for the index-based lookups.
         */
        public static final PathwayType[] values() {
            return VALUES.clone();
        }

        /**
         * Wraps ClassNotFoundException into NoClassDefFoundError with the cause attached. Only
         * resolveEnumClass calls it, for java.lang.Object.
         */
        static Class loadClass(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        }

        /**
         * Only the static block calls this. The ordinal must equal the instance's index in VALUES.
         */
        private PathwayType(String s, int i) {
            ordinal = i;
            name = s;
        }

        /**
         * The name text used by valueOf and toString. It is not always the field name: SUPER_SUB
         * carries "SUPERSUB".
         */
        public final String getName() {
            return name;
        }

        public final int ordinal() {
            return ordinal;
        }

        /**
         * Same text as getName, so the name round-trips through valueOf.
         */
        public String toString() {
            return name;
        }

        /**
         * Identity equality holds because only the seven instances built in the static block
         * exist, and deserialization maps back to them.
         */
        public final boolean equals(Object obj) {
            return this == obj;
        }

        /**
         * Identity hash, in step with equals.
         */
        public final int hashCode() {
            return System.identityHashCode(this);
        }

        /**
         * Always throws, so cloning cannot create an eighth instance.
         */
        protected final Object clone() throws CloneNotSupportedException {
            throw new CloneNotSupportedException();
        }

        /**
         * Returns the shared instance so a deserialized value stays the same constant.
         */
        private Object readResolve() {
            // Maps the deserialized ordinal back to the shared instance. An ordinal outside 0..6
            // throws ArrayIndexOutOfBoundsException.
            return VALUES[ordinal];
        }

        /**
         * Exact, case-sensitive match on the name text. "SUPERSUB" returns SUPER_SUB, but
         * "SUPER_SUB" matches nothing and throws IllegalArgumentException, as do null and any
         * unknown name.
         */
        public static PathwayType valueOf(String name) {
            for (PathwayType pathwayType : VALUES) {
                if (pathwayType.getName().equals(name)) {
                    return pathwayType;
                }
            }
            throw new IllegalArgumentException(name);
        }

        /**
         * A non-PathwayType argument throws ClassCastException; null fails with
         * NullPointerException in compareOrdinal.
         */
        public int compareTo(Object obj) {
            return compareOrdinal((PathwayType) obj);
        }

        /**
         * Ordinal difference. Results range from -6 to 6, for example ALL against MOL gives 0 - 6
         * = -6, so no overflow is possible.
         */
        public int compareOrdinal(PathwayType other) {
            return ordinal - other.ordinal;
        }

        /**
         * PathwayType is final with Object as its direct superclass, so this always returns
         * PathwayType.class.
         */
        public final Class resolveEnumClass() {
            Class class1 = getClass();
            Class class2 = class1.getSuperclass();
            // Loads java.lang.Object on the first call and reuses the cached Class afterwards.
            if (class2 == (objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass)) {
                return class1;
            } else {
                return class2;
            }
        }

        static {
            // The ordinals run 0 to 6 in declaration order. The names match the field names except
            // SUPER_SUB, whose name is "SUPERSUB".
            ALL = new PathwayType("ALL", 0);
            PREV = new PathwayType("PREV", 1);
            FOLLOW = new PathwayType("FOLLOW", 2);
            CONTROL = new PathwayType("CONTROL", 3);
            SUPER_SUB = new PathwayType("SUPERSUB", 4);
            HOMO = new PathwayType("HOMO", 5);
            MOL = new PathwayType("MOL", 6);
            // Listed in ordinal order, so VALUES[i].ordinal() equals i for every index used by
            // readResolve.
            VALUES = (new PathwayType[]{
                        ALL, PREV, FOLLOW, CONTROL, SUPER_SUB, HOMO, MOL
                    });
        }
        /**
         * Cache for resolveEnumClass; it is null until that method first runs.
         */
        private static Class objectClass;
        private final String name;
        private final int ordinal;
    }
}

/*
 * Builds the main editor window: a docking holder whose workspace is a tabbed DocumentPane of
 * EditorView documents, with seven dockable panels, one menu bar and eight toolbars that share
 * action objects. The constructor sets only the title, icon, close handling and an optional Mac
 * handler. init() must follow: menus assign most m_act* fields, then toolbars reuse them, then
 * panels are created. Accessors walk from the active document to its EditorView and then to its
 * graph, hierarchy, model or undo manager, and yield null when no document is active. Panel
 * show/hide events update panelActions, and document activation refreshes action states.
 */
package org.weldavex.client;

import com.jidesoft.action.CommandBar;
import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentComponentEvent;
import com.jidesoft.document.DocumentComponentListener;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.weldavex.client.action.AboutAction;
import org.weldavex.client.action.AlignBottomAction;
import org.weldavex.client.action.AlignCenterAction;
import org.weldavex.client.action.AlignLeftAction;
import org.weldavex.client.action.AlignRightAction;
import org.weldavex.client.action.AlignTopAction;
import org.weldavex.client.action.AlignVerticalCenterAction;
import org.weldavex.client.action.AutoLayoutAction;
import org.weldavex.client.action.BringToFrontAction;
import org.weldavex.client.action.ChangeEdgeTypeAction;
import org.weldavex.client.action.ChangeEdgeTypeAction2;
import org.weldavex.client.action.ChangeNodeTypeAction;
import org.weldavex.client.action.ChangeNodeTypeAction2;
import org.weldavex.client.action.CheckErrorAction;
import org.weldavex.client.action.CloseFileAction;
import org.weldavex.client.action.ControlSearchAction;
import org.weldavex.client.action.CopyAction;
import org.weldavex.client.action.CutAction;
import org.weldavex.client.action.DeleteAction;
import org.weldavex.client.action.DupAsTemplateAction;
import org.weldavex.client.action.EnglishManualAction;
import org.weldavex.client.action.EventOntologySearchAction;
import org.weldavex.client.action.ExitAction;
import org.weldavex.client.action.ExportBioPaxAction;
import org.weldavex.client.action.FindAction;
import org.weldavex.client.action.FitContentAction;
import org.weldavex.client.action.FollowRelationAction;
import org.weldavex.client.action.GotoInnerGraphAction;
import org.weldavex.client.action.GotoParentGraphAction;
import org.weldavex.client.action.GroupSelectAction;
import org.weldavex.client.action.HomologousSearchAction;
import org.weldavex.client.action.InohAction;
import org.weldavex.client.action.JapaneseManualAction;
import org.weldavex.client.action.KeywordSearchAction;
import org.weldavex.client.action.LayoutOptionAction;
import org.weldavex.client.action.MolecularVariationSearchAction;
import org.weldavex.client.action.NewFileAction;
import org.weldavex.client.action.NormalModeViewAction;
import org.weldavex.client.action.OpenAction;
import org.weldavex.client.action.PanelToggleAction;
import org.weldavex.client.action.PasteAsAliasAction;
import org.weldavex.client.action.PasteAsTemplateAction;
import org.weldavex.client.action.PreviousRelationAction;
import org.weldavex.client.action.PropertiesAction;
import org.weldavex.client.action.RecentFileAction;
import org.weldavex.client.action.RedoAction;
import org.weldavex.client.action.ReducedModeAction;
import org.weldavex.client.action.ResetDockingAction;
import org.weldavex.client.action.SaveAction;
import org.weldavex.client.action.SaveAsAction;
import org.weldavex.client.action.SearchAction;
import org.weldavex.client.action.SelectAllAction;
import org.weldavex.client.action.SendToBackAction;
import org.weldavex.client.action.SettingsAction;
import org.weldavex.client.action.SimilarityMroSearchAction;
import org.weldavex.client.action.SuperSubRelationAction;
import org.weldavex.client.action.UndoAction;
import org.weldavex.client.action.UngroupSelectionAction;
import org.weldavex.client.action.ZoomAction;
import org.weldavex.client.action.ZoomSelectedAction;
import org.weldavex.layout.LayoutContext;
import org.w3c.dom.Document;

import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.hierarchy.HierarchyManager;

/**
 * Acts as its own listener for dockable panel events and document events; only the panel
 * shown/hidden callbacks and document activation do any work, the rest are empty.
 */
public class InohFrame
    extends DefaultDockableBarDockableHolder
    implements DockableFrameListener, DocumentComponentListener {


// ----------------------------------------------------------------------
// フィールド
// ----------------------------------------------------------------------

    private DocumentPane documentPane;
    /**
     * Created in init() with the node, compound node and edge panels as its groups; null before
     * init().
     */
    private ToolSelection toolSelectionManager;
    /**
     * Panel fields stay null until init() creates them, so their getters return null before then.
     */
    private PropertyFrame propertyFrame;
    private ToolButtonPanel nodeFrame;
    private EdgeToggleGroup edgeFrame;
    private CenterSelectionAction compoundNodeFrame;
    private OntologyViewerItem ontologyViewerLinkFrame;
    private ExternalDbItem externalDBLinkFrame;
    private ErrorFrame errorFrame;
    /**
     * Set from outside through setDlgProperty and may be null, which the window activation handler
     * checks before calling setNoSelectObj(false).
     */
    private DlgProperty dlgProperty;
    /**
     * Maps a panel name (one of the FRAME_NAME_* strings) to its PanelToggleAction;
     * createPanelItem fills it, and the shown/hidden callbacks read it using the panel's key.
     */
    private HashMap panelActions = new HashMap(); // パネルアクションの一覧
    /**
     * One clipboard per window, so copy and paste through getClipboard share it across every
     * document open in this window.
     */
    private GraphClipboard clipboard = new GraphClipboard();
    /**
     * fromDlgProperty and fromUndo are plain flags that this class only stores and returns; their
     * meaning comes from the code that calls the setters.
     */
    private boolean fromDlgProperty;
    private boolean fromUndo;


// ----------------------------------------------------------------------
// メニュー用アクション
// ----------------------------------------------------------------------

    // ファイルメニュー用アクション
    NewFileAction m_actFileNew; // 新規ファイル
    /**
     * The package-visible action fields are assigned while the menus are built and are then read
     * by the toolbar builders and updateActionState, so they are null until init() has run
     * addMenuBar.
     */
    OpenAction m_actFileOpen; // ファイルを開く
    CloseFileAction m_actFileClose; // 閉じる
    SaveAction m_actFileSave; // 上書き保存
    SaveAsAction m_actFileSaveAs; // 名前を付けて保存
    /**
     * The export action sits only in the File popup; like the other file actions,
     * updateActionState never refreshes it.
     */
    ExportBioPaxAction _actFileExport; // BioPAX 出力
    ExitAction m_actFileExit; // 終了

    // 編集メニュー用アクション
    UndoAction m_actEditUndo; // 戻す
    RedoAction m_actEditRedo; // やり直し
    CutAction m_actEditCut; // 切り取り
    CopyAction m_actEditCopy; // コピー
    PasteAsAliasAction m_actEditPasteAsAlias; // アリアスとして貼り付け
    PasteAsTemplateAction m_actEditPasteAsTemplate; // テンプレートとして貼り付け
    DupAsTemplateAction m_actEditDupAsTemplate; // テンプレートとして複製
    DeleteAction m_actEditDelete; // 削除
    /**
     * Select All is the one edit action that is neither on the edit toolbar nor refreshed by
     * updateActionState.
     */
    SelectAllAction m_actEditSelectAll; // すべて選択

    // 検索メニュー用アクション
    FindAction m_actSearchFind; // 検索
    KeywordSearchAction m_actSearchKeyword; // キーワード検索
    /**
     * The all-relations search is the last entry of the pathway retrieval submenu and also sits on
     * the search toolbar.
     */
    SearchAction m_actSearchRelation; // 関係検索
    PreviousRelationAction m_actSearchRelationPrev; // 前
    FollowRelationAction m_actSearchRelationFollow; // 後
    ControlSearchAction m_actSearchRelationControl; // 制御
    SuperSubRelationAction m_actSearchRelationSuperSub; // 包括／拡張
    HomologousSearchAction m_actSearchRelationHomo; // 相同
    MolecularVariationSearchAction m_actSearchRelationMol; // 分子変異
    SimilarityMroSearchAction m_actSearchSimiMRO; // 相似 MRO
    EventOntologySearchAction m_actSearchSimiEVO; // 相似 EVO

    // オブジェクトメニュー用アクション
    PropertiesAction m_actObjectProperty; // プロパティ
    GroupSelectAction m_actObjectGroupSelection; // 選択範囲をグループ化
    UngroupSelectionAction m_actObjectUngroupSelection; // 選択範囲のグループ化解除
    ChangeNodeTypeAction m_actObjectChangeNodeType; // ノードタイプの変更
    ChangeEdgeTypeAction2 m_actObjectChangeEdgeType; // エッジタイプの変更
    /**
     * The two FromToolBar fields are separate instances created in createObjectToolBar, not in the
     * Object menu; their classes are the reverse of the menu fields (Action2 for nodes here,
     * Action2 for edges in the menu).
     */
    ChangeNodeTypeAction2 m_actObjectChangeNodeTypeFromToolBar; // ノードタイプの変更 (ツールバーのボタンから)
    ChangeEdgeTypeAction m_actObjectChangeEdgeTypeFromToolBar; // エッジタイプの変更 (ツールバーのボタンから)

    // 表示メニュー用アクション
    ZoomAction m_actViewZoomIn; // 拡大
    /**
     * Zoom in and zoom out share the ZoomAction class and differ only by the factor and the string
     * passed in createViewMenu.
     */
    ZoomAction m_actViewZoomOut; // 縮小
    ZoomSelectedAction m_actViewZoomSelected; // 選択範囲へのズーム
    FitContentAction m_actViewFitContent; // すべての内容を表示
    NormalModeViewAction m_actViewNormalMode; // 階層表示
    ReducedModeAction m_actViewReducedMode; // グラフ表示
    GotoParentGraphAction m_actViewGotoParentGraph; // 親グラフへ移動
    GotoInnerGraphAction m_actViewGotoInnerGraph; // 内部グラフを開く

    // 整列メニュー用アクション
    AlignLeftAction m_actAlignLeft; // 左
    AlignCenterAction m_actAlignHorizontalCenter; // 水平方向
    AlignRightAction m_actAlignRight; // 右
    AlignTopAction m_actAlignTop; // 上
    AlignVerticalCenterAction m_actAlignVerticalCenter; // 垂直方向
    AlignBottomAction m_actAlignBottom; // 下
    BringToFrontAction m_actAlignBringToFront; // 前面へ移動
    SendToBackAction m_actAlignSendToBack; // 背面へ移動

    // レイアウトメニュー用アクション
    AutoLayoutAction m_actLayoutAutolayout; // オートレイアウト
    /**
     * The auto layout action is always created, even when InohApp supplies no layout module; it is
     * then simply left out of the menu and the toolbar.
     */
    LayoutOptionAction m_actLayoutOption; // レイアウト設定

    // ツールメニュー用アクション
    SettingsAction m_actToolSetting; // 設定
    CheckErrorAction m_actToolCheckError; // エラーチェック

    // ヘルプメニュー用アクション
    JapaneseManualAction m_actHelpManualJ; // 日本語マニュアル
    /**
     * The help actions are menu-only: no toolbar holds them and updateActionState does not refresh
     * them.
     */
    EnglishManualAction m_actHelpManualE; // 英語マニュアル
    AboutAction m_actHelpAbout; // INOHクライアントについて


// ----------------------------------------------------------------------
// フレーム名定数
// ----------------------------------------------------------------------

    public final static String FRAME_NAME_PROPERTIES = "Properties";
    /**
     * Each name is both the key under which init() creates its panel and the key under which
     * createPanelItem stores its toggle action, so the two must stay equal; only the Properties
     * name is public.
     */
    private static final String FRAME_NAME_NODES = "Nodes";
    private static final String FRAME_NAME_COMPOUND_NODES = "Compound nodes";
    private static final String FRAME_NAME_EDGES = "Edges";
    private static final String FRAME_NAME_ONTOLOGY_VIEWER_LINKS = "Ontology viewer links";
    private static final String FRAME_NAME_EXTERNAL_DB_LINKS = "External DB links";
    private static final String FRAME_NAME_ERRORS = "Errors";


// ----------------------------------------------------------------------
// コンストラクタ
// ----------------------------------------------------------------------

    public InohFrame() {

    // タイトル
        setTitle("INOH client");

    // アイコン
        setIconImage(InohApp.getApp().getIcon("Inoh").getImage());

    // 閉じる処理
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the window stays open unless this listener acts; it exits the
        // JVM only when exitApp() returns true, so a refused close or plugin mode leaves the
        // window as it was.
        addWindowListener(new WindowAdapter() {

            // Every time the window is activated, the property dialog, if one has been registered,
            // gets setNoSelectObj(false).
            public void windowActivated (WindowEvent e) {
                DlgProperty pd = getDlgProperty();
                if (pd != null) pd.setNoSelectObj(false);
            }

            public void windowClosing(WindowEvent e) {
                if (exitApp())
                    System.exit(0);
            }

        });

        // os.name is lowercased before the substring test, so any capitalisation of "Mac OS X"
        // matches.
        if ((System.getProperty("os.name").toLowerCase().indexOf("mac os x") != -1)) {
            try {
                Object[] objects = new Object[1];
                objects[0] = this;
                Class[] classes = new Class[1];
                classes[0] = InohFrame.class;
                // Loaded by name through reflection, so this class has no compile-time reference
                // to the handler; the handler needs a public constructor taking an InohFrame, and
                // it receives this window.
                Class.forName("org.weldavex.client.SpecialMacHandler").
                    getConstructor(classes).newInstance(objects);
            } catch (Exception e) {
                // Any exception (class not found, no matching constructor, the constructor
                // throwing) is only printed, and the window carries on without the handler.
                System.out.println(e);
            }
        }

    }

    /**
     * Call once after construction, before anything that needs the panels or actions. The order
     * inside matters: addMenuBar creates most action fields and addToolBars then reads them, so
     * swapping the two would hand the toolbars null actions.
     */
    public boolean init() {

        DockingManager dockingManager = getDockingManager();
        DockableBarManager barManager = getDockableBarManager();

        addMenuBar(barManager);
        addToolBars(barManager);

    // すべてのフレームに共通のオプションの設定
        dockingManager.setOutlineMode(0);

    // ドキュメントペイン
        documentPane = createDocumentPane();
        // The document pane becomes the workspace content, and the docked panels are arranged
        // around it.
        dockingManager.setInitSplitPriority(0);
        dockingManager.getWorkspace().add(documentPane);

    // ドッキングコンポーネント
        dockingManager.addFrame(propertyFrame = new PropertyFrame(FRAME_NAME_PROPERTIES,
                    InohApp.getApp().getIcon("ViewPropertyFrame")));

        // Each panel is created with its FRAME_NAME_* constant and an icon key and is stored in
        // its field at once, because the tool selection groups, the listener registration and the
        // getters below all use those fields.
        dockingManager.addFrame(nodeFrame = new ToolButtonPanel(FRAME_NAME_NODES,
                    InohApp.getApp().getIcon("ViewNodeFrame")));

        dockingManager.addFrame(compoundNodeFrame = new CenterSelectionAction(FRAME_NAME_COMPOUND_NODES,
                    InohApp.getApp().getIcon("ViewCompoundFrame")));

        dockingManager.addFrame(edgeFrame = new EdgeToggleGroup(FRAME_NAME_EDGES,
                    InohApp.getApp().getIcon("ViewEdgeFrame")));

        dockingManager.addFrame(ontologyViewerLinkFrame = new OntologyViewerItem(FRAME_NAME_ONTOLOGY_VIEWER_LINKS,
                    InohApp.getApp().getIcon("ViewOntologyViewerLinksFrame")));

        dockingManager.addFrame(externalDBLinkFrame = new ExternalDbItem(FRAME_NAME_EXTERNAL_DB_LINKS,
                    InohApp.getApp().getIcon("ViewExternalDBLinksFrame")));

        dockingManager.addFrame(errorFrame = new ErrorFrame(FRAME_NAME_ERRORS,
                    InohApp.getApp().getIcon("ViewErrorsFrame")));
        // setZoomSelected is fed from the boolean property "error.zoom", with true passed as the
        // second argument.
        errorFrame.setZoomSelected(InohApp.getApp().getPropByBool("error.zoom", true));

    // toolSelectionManager に登録します
        toolSelectionManager = new ToolSelection();
        // The node, compound node and edge panels form the ToolSelection groups; the other four
        // panels take no part.
        toolSelectionManager.addGroup(nodeFrame);
        toolSelectionManager.addGroup(compoundNodeFrame);
        toolSelectionManager.addGroup(edgeFrame);

    // イベント処理を追加します
        propertyFrame.addDockableFrameListener(this);
        // All seven panels report to this window. dockableFrameShown/Hidden then look up
        // panelActions by the panel key, and createViewMenu has already filled that map because
        // addMenuBar ran first.
        nodeFrame.addDockableFrameListener(this);
        compoundNodeFrame.addDockableFrameListener(this);
        edgeFrame.addDockableFrameListener(this);
        ontologyViewerLinkFrame.addDockableFrameListener(this);
        externalDBLinkFrame.addDockableFrameListener(this);
        errorFrame.addDockableFrameListener(this);

    // ドロップ処理をインストールする
        setTransferHandler(new InohTransferHandler());

        // There is no failure path here, so init() always returns true.
        return true;

    }


// ----------------------------------------------------------------------
// サポータ
// ----------------------------------------------------------------------

    public void updateActionState() {
        // Refreshes enablement for the edit, search, object, view, align, layout and tool actions,
        // but not for the file or help actions or Select All. Every listed field is used without a
        // null check, so this must run only after init() has built both menus and toolbars.
        m_actEditUndo.updateEnabled();
        m_actEditRedo.updateEnabled();
        m_actEditCut.updateEnabled();
        m_actEditCopy.updateEnabled();
        m_actEditPasteAsAlias.updateEnabled();
        m_actEditPasteAsTemplate.updateEnabled();
        m_actEditDupAsTemplate.updateEnabled();
        m_actEditDelete.updateEnabled();

        m_actSearchFind.updateEnabled();
        m_actSearchKeyword.updateEnabled();
        m_actSearchRelation.updateEnabled();
        m_actSearchRelationPrev.updateEnabled();
        m_actSearchRelationFollow.updateEnabled();
        m_actSearchRelationControl.updateEnabled();
        m_actSearchRelationSuperSub.updateEnabled();
        m_actSearchRelationHomo.updateEnabled();
        m_actSearchRelationMol.updateEnabled();
        m_actSearchSimiMRO.updateEnabled();
        m_actSearchSimiEVO.updateEnabled();

        m_actObjectProperty.updateEnabled();
        m_actObjectGroupSelection.updateEnabled();
        m_actObjectUngroupSelection.updateEnabled();
        m_actObjectChangeNodeType.updateEnabled();
        m_actObjectChangeEdgeType.updateEnabled();
        // These two fields are assigned only by createObjectToolBar.
        m_actObjectChangeNodeTypeFromToolBar.updateEnabled();
        m_actObjectChangeEdgeTypeFromToolBar.updateEnabled();

        m_actViewZoomIn.updateEnabled();
        m_actViewZoomOut.updateEnabled();
        m_actViewZoomSelected.updateEnabled();
        m_actViewFitContent.updateEnabled();
        m_actViewNormalMode.updateEnabled();
        m_actViewReducedMode.updateEnabled();
        m_actViewGotoParentGraph.updateEnabled();
        m_actViewGotoInnerGraph.updateEnabled();

        m_actAlignLeft.updateEnabled();
        m_actAlignHorizontalCenter.updateEnabled();
        m_actAlignRight.updateEnabled();
        m_actAlignTop.updateEnabled();
        m_actAlignVerticalCenter.updateEnabled();
        m_actAlignBottom.updateEnabled();
        m_actAlignBringToFront.updateEnabled();
        m_actAlignSendToBack.updateEnabled();

        m_actLayoutAutolayout.updateEnabled();
        m_actLayoutOption.updateEnabled();

        m_actToolSetting.updateEnabled();
        m_actToolCheckError.updateEnabled();
    }


// ----------------------------------------------------------------------
// メニューバーの作成
// ----------------------------------------------------------------------

    private void addMenuBar(DockableBarManager barManager) {
        // The single menu bar is registered with the bar manager as a dockable bar, the same way
        // as the toolbars.
        CommandMenuBar menuBar = createMenuBar();
        barManager.addDockableBar(menuBar);
    }

    private CommandMenuBar createMenuBar() {

        CommandMenuBar menuBar = new CommandMenuBar("MenuBar");
        menuBar.setMenuBar(true);
        menuBar.setInitSide(1);
        menuBar.setInitIndex(0);
        menuBar.setPaintBackground(false);
        menuBar.setStretch(true);
        // The menu bar can float but cannot be hidden, unlike the toolbars from createToolBar,
        // which are hidable.
        menuBar.setFloatable(true);
        menuBar.setHidable(false);

    // メニューの追加
        menuBar.add(createFileMenu());
        // Menus appear in the order they are added here. Each create method also assigns its
        // menu's action fields, so this call order is also the order in which those fields are
        // filled.
        menuBar.add(createEditMenu());
        menuBar.add(createSearchMenu());
        menuBar.add(createObjectMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createAlignMenu());
        menuBar.add(createLayoutMenu());
        menuBar.add(createToolMenu());
        menuBar.add(createHelpMenu());

        return menuBar;

    }

    /**
     * Unlike the other menus, the File popup is rebuilt each time it opens, through the
     * customizer, so the recent file entries follow the current MruList. The fixed actions are
     * created here once and reused on every rebuild.
     */
    private JMenu createFileMenu() {

        JideMenu fileMenu = new JideMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.setPopupMenuCustomizer(new JideMenu.PopupMenuCustomizer () {
            public void customize(JPopupMenu popup) {
                populateFileMenu(popup);
            }
        });

    // アクションを生成しておきます
        m_actFileNew = new NewFileAction();
        m_actFileOpen = new OpenAction();
        m_actFileClose = new CloseFileAction();
        m_actFileSave = new SaveAction();
        m_actFileSaveAs = new SaveAsAction();
        _actFileExport = new ExportBioPaxAction();
        m_actFileExit = new ExitAction();

        return fileMenu;

    }

    private void populateFileMenu(JPopupMenu popupMenu) {

        // Clearing first keeps items from an earlier opening from piling up.
        popupMenu.removeAll();

    // 新規ファイルのメニューを作成します
        NewFileAction actFileNew = m_actFileNew;
        popupMenu.add(new JMenuItem(actFileNew));
        // Each fixed action is also added as a listener of the popup it sits in.
        popupMenu.addPopupMenuListener(actFileNew);

    // ファイルを開くのメニューを作成します
        OpenAction actFileOpen = m_actFileOpen;
        popupMenu.add(new JMenuItem(actFileOpen));
        popupMenu.addPopupMenuListener(actFileOpen);

    // 閉じるメニューを作成します
        CloseFileAction actFileClose = m_actFileClose;
        popupMenu.add(new JMenuItem(actFileClose));
        popupMenu.addPopupMenuListener(actFileClose);

        popupMenu.addSeparator();

    // 上書き保存のメニューを追加します
        SaveAction actFileSave = m_actFileSave;
        popupMenu.add(new JMenuItem(actFileSave));
        popupMenu.addPopupMenuListener(actFileSave);

    // 名前を付けて保存のメニューを追加します
        SaveAsAction actFileSaveAs = m_actFileSaveAs;
        popupMenu.add(new JMenuItem(actFileSaveAs));
        popupMenu.addPopupMenuListener(actFileSaveAs);
        // The export item follows Save As in the same group, before the separator.
        popupMenu.add(new JMenuItem(_actFileExport));
        popupMenu.addPopupMenuListener(_actFileExport);

        popupMenu.addSeparator();

        // Recent files go just above Exit, with their own trailing separator when there are any.
        addRecentFileItems(popupMenu);

    // 終了のメニューを追加します
        ExitAction actFileExit = m_actFileExit;
        // Exit is the only fixed File item not added as a popup listener.
        popupMenu.add(new JMenuItem(actFileExit));

    }

    /**
     * Adds one item per MruList entry, in the list's iteration order, with a fresh
     * RecentFileAction each time the popup is rebuilt; entries are cast to String, so the list
     * must hold only strings.
     */
    private void addRecentFileItems(JPopupMenu popupMenu) {

        MruList list = InohApp.getApp().getFileMruList ();

    // すべての最近使用したファイルのメニュー項目を追加します
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {

        // 最近使用したファイルのオプション
            RecentFileAction actRecent = new RecentFileAction((String)iter.next());
            popupMenu.add(new JMenuItem(actRecent));
            popupMenu.addPopupMenuListener(actRecent);

        } // end for

        // With an empty list no separator is added, so the separator after the save group leads
        // straight to Exit. With three entries the popup reads: save group, separator, three
        // files, separator, Exit.
        if (list.size() > 0) popupMenu.addSeparator();

    }

    /**
     * Each statement assigns the action to both a local and its field. Every item listens on the
     * Edit popup, and Paste as template comes before Paste as alias, as it does on the toolbar.
     */
    private JMenu createEditMenu() {

        JMenu editMenu = new JideMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);

    // 元に戻すのメニューを作成します
        JPopupMenu popup = editMenu.getPopupMenu ();
        UndoAction actEditUndo = m_actEditUndo = new UndoAction();
        editMenu.add(new JMenuItem(actEditUndo));
        popup.addPopupMenuListener(actEditUndo);

    // やり直しのメニューを作成します
        RedoAction actEditRedo = m_actEditRedo = new RedoAction();
        editMenu.add(new JMenuItem(actEditRedo));
        popup.addPopupMenuListener(actEditRedo);

        editMenu.addSeparator();

    // 切り取りのメニューを作成します
        CutAction actEditCut = m_actEditCut = new CutAction();
        editMenu.add(new JMenuItem(actEditCut));
        popup.addPopupMenuListener(actEditCut);

    // コピーのメニューを作成します
        CopyAction actEditCopy = m_actEditCopy = new CopyAction();
        editMenu.add(new JMenuItem(actEditCopy));
        popup.addPopupMenuListener(actEditCopy);

    // テンプレートとして貼り付けのメニューを作成します
        PasteAsTemplateAction actEditPasteAsTemplate = m_actEditPasteAsTemplate = new PasteAsTemplateAction();
        editMenu.add(new JMenuItem(actEditPasteAsTemplate));
        popup.addPopupMenuListener(actEditPasteAsTemplate);

    // エイリアスとして貼り付けのメニューを作成します
        PasteAsAliasAction actEditPasteAsAlias = m_actEditPasteAsAlias = new PasteAsAliasAction();
        editMenu.add(new JMenuItem(actEditPasteAsAlias));
        popup.addPopupMenuListener(actEditPasteAsAlias);

        editMenu.addSeparator();

    // 削除のメニューを作成します
        DeleteAction actEditDelete = m_actEditDelete = new DeleteAction();
        editMenu.add(new JMenuItem(actEditDelete));
        popup.addPopupMenuListener(actEditDelete);

        editMenu.addSeparator();

    // テンプレートに複製のメニューを作成します
        DupAsTemplateAction actEditDupAsTemplate = m_actEditDupAsTemplate = new DupAsTemplateAction();
        editMenu.add(new JMenuItem(actEditDupAsTemplate));
        popup.addPopupMenuListener(actEditDupAsTemplate);

        editMenu.addSeparator();

    // すべて選択のメニューを作成します
        SelectAllAction actEditSelectAll = m_actEditSelectAll = new SelectAllAction();
        editMenu.add(new JMenuItem(actEditSelectAll));
        popup.addPopupMenuListener(actEditSelectAll);

        return editMenu;

    }

    /**
     * Find and Keyword search sit at the top, followed by two submenus. The popup variable is
     * reassigned to each submenu's popup in turn, so each submenu's actions listen on their own
     * submenu popup while the submenu itself listens on the Search popup.
     */
    private JMenu createSearchMenu() {

        JMenu searchMenu = new JideMenu("Search");
        searchMenu.setMnemonic(KeyEvent.VK_S);

    // 検索のメニューを作成します
        JPopupMenu popup = searchMenu.getPopupMenu ();
        FindAction actSearchFind = m_actSearchFind = new FindAction();
        searchMenu.add(new JMenuItem(actSearchFind));
        popup.addPopupMenuListener(actSearchFind);

        searchMenu.addSeparator();

    // キーワード検索のメニューを作成します
        KeywordSearchAction actSearchKeyword = m_actSearchKeyword = new KeywordSearchAction();
        searchMenu.add(new JMenuItem(actSearchKeyword));
        popup.addPopupMenuListener(actSearchKeyword);

        // 相似検索のメニュー層を作成します
        SimilaritySearchMenu simiSearchSub = new SimilaritySearchMenu("Similarity search", new Integer(KeyEvent.VK_S));
        simiSearchSub.setToolTipText("Similarity search on server");
        searchMenu.add(simiSearchSub);
        // The submenu listens on the parent Search popup, not on its own popup.
        searchMenu.getPopupMenu().addPopupMenuListener(simiSearchSub);

        // 実際の項目を追加します
        popup = simiSearchSub.getPopupMenu();

    // 相似検索 MRO のメニューを作成します
        SimilarityMroSearchAction actSearchSimiMRO = m_actSearchSimiMRO = new SimilarityMroSearchAction();
        // From here popup is the similarity submenu's popup, so the MRO and EVO actions hear only
        // that submenu opening.
        simiSearchSub.add(new JMenuItem(actSearchSimiMRO));
        popup.addPopupMenuListener(actSearchSimiMRO);

    // イベント オントロジ検索 のメニューを作成します
        EventOntologySearchAction actSearchSimiEVO = m_actSearchSimiEVO = new EventOntologySearchAction();
        simiSearchSub.add(new JMenuItem(actSearchSimiEVO));
        popup.addPopupMenuListener(actSearchSimiEVO);

    // 経路取出し のメニューを作成します
        PathwayRetrievalMenuItem relSearchSub = new PathwayRetrievalMenuItem("Pathway retrieval", new Integer(KeyEvent.VK_P));
        relSearchSub.setToolTipText("Pathway retrieval from server");
        searchMenu.add(relSearchSub);
        searchMenu.getPopupMenu().addPopupMenuListener(relSearchSub);

        // 実際の項目を追加します
        popup = relSearchSub.getPopupMenu();

    // 前 のメニューを作成します
        PreviousRelationAction actSearchRelationPrev = m_actSearchRelationPrev = new PreviousRelationAction();
        relSearchSub.add(new JMenuItem(actSearchRelationPrev));
        popup.addPopupMenuListener(actSearchRelationPrev);

    // 後 のメニューを作成します
        FollowRelationAction actSearchRelationFollow = m_actSearchRelationFollow = new FollowRelationAction();
        relSearchSub.add(new JMenuItem(actSearchRelationFollow));
        popup.addPopupMenuListener(actSearchRelationFollow);

    // 制御 のメニューを作成します
        ControlSearchAction actSearchRelationControl = m_actSearchRelationControl = new ControlSearchAction();
        relSearchSub.add(new JMenuItem(actSearchRelationControl));
        popup.addPopupMenuListener(actSearchRelationControl);

    // 包括／拡張 のメニューを作成します
        SuperSubRelationAction actSearchRelationSuperSub = m_actSearchRelationSuperSub = new SuperSubRelationAction();
        relSearchSub.add(new JMenuItem(actSearchRelationSuperSub));
        popup.addPopupMenuListener(actSearchRelationSuperSub);

    // 相同 のメニューを作成します
        HomologousSearchAction actSearchRelationHomo = m_actSearchRelationHomo = new HomologousSearchAction();
        relSearchSub.add(new JMenuItem(actSearchRelationHomo));
        popup.addPopupMenuListener(actSearchRelationHomo);

    // 分子変異 のメニューを作成します
        MolecularVariationSearchAction actSearchRelationMol = m_actSearchRelationMol = new MolecularVariationSearchAction();
        relSearchSub.add(new JMenuItem(actSearchRelationMol));
        popup.addPopupMenuListener(actSearchRelationMol);

        relSearchSub.addSeparator();

    // すべての関係 のメニューを作成します
        SearchAction actSearchRelation = m_actSearchRelation = new SearchAction();
        // The catch-all relation search comes after the separator at the end of the pathway
        // retrieval submenu.
        relSearchSub.add(new JMenuItem(actSearchRelation));
        popup.addPopupMenuListener(actSearchRelation);

        return searchMenu;

    }

    private JMenu createObjectMenu() {

        JMenu objectMenu = new JideMenu("Object");
        objectMenu.setMnemonic(KeyEvent.VK_O);

    // プロパティのメニューを作成します
        JPopupMenu popup = objectMenu.getPopupMenu();
        PropertiesAction actObjectProperty = m_actObjectProperty = new PropertiesAction();
        objectMenu.add(new JMenuItem(actObjectProperty));
        popup.addPopupMenuListener(actObjectProperty);

        objectMenu.addSeparator();

    // 選択範囲をグループ化のメニューを作成します
        GroupSelectAction actObjectGroupSelection = m_actObjectGroupSelection = new GroupSelectAction();
        objectMenu.add(new JMenuItem(actObjectGroupSelection));
        popup.addPopupMenuListener(actObjectGroupSelection);

    // 選択範囲のグループ化解除のメニューを作成します
        UngroupSelectionAction actObjectUngroupSelection = m_actObjectUngroupSelection = new UngroupSelectionAction();
        objectMenu.add(new JMenuItem(actObjectUngroupSelection));
        popup.addPopupMenuListener(actObjectUngroupSelection);

        objectMenu.addSeparator();

    // ノードタイプの変更 を追加します
        InohAction actObjectChangeNodeType = m_actObjectChangeNodeType = new ChangeNodeTypeAction();
        // The submenu receives the action in its constructor and also lists it as its only item.
        LinkMenuItem nodeMenu = new LinkMenuItem("Change node type", new Integer(KeyEvent.VK_N),
                InohApp.getApp().getIcon("ObjectChangeNodeType"), m_actObjectChangeNodeType);
        nodeMenu.setToolTipText("Change node type");
        objectMenu.add(nodeMenu);
        // JMenu keeps one popup once it is created, so popup1 is the same object as popup above;
        // both type submenus listen on it.
        JPopupMenu popup1 = objectMenu.getPopupMenu();
        popup1.addPopupMenuListener(nodeMenu);

        JPopupMenu popup2 = nodeMenu.getPopupMenu();
        // On macOS only, the action gets the "ActionKeyMacOsMenu" value before the menu item is
        // built from it.
        if (InohUtil.isMacOS())
            actObjectChangeNodeType.putValue ("ActionKeyMacOsMenu", new Boolean(true));
        nodeMenu.add(new JMenuItem(actObjectChangeNodeType));
        popup2.addPopupMenuListener(actObjectChangeNodeType);

    // エッジタイプの変更 を追加します
        InohAction actObjectChangeEdgeType = m_actObjectChangeEdgeType = new ChangeEdgeTypeAction2();
        // Same arrangement as for node types, but the edge type action is wrapped in a
        // ConditionalPopupMenu.
        ConditionalPopupMenu cpMenu = new ConditionalPopupMenu("Change edge type", new Integer(KeyEvent.VK_E),
                InohApp.getApp().getIcon("ObjectChangeEdgeType"), m_actObjectChangeEdgeType);
        cpMenu.setToolTipText("Change edge type");
        objectMenu.add(cpMenu);
        popup1.addPopupMenuListener(cpMenu);

        JPopupMenu popup3 = cpMenu.getPopupMenu();
        if (InohUtil.isMacOS())
            actObjectChangeEdgeType.putValue ("ActionKeyMacOsMenu", new Boolean(true));
        cpMenu.add(new JMenuItem(actObjectChangeEdgeType));
        popup3.addPopupMenuListener(actObjectChangeEdgeType);

        return objectMenu;

    }

    /**
     * Three horizontal alignments, three vertical ones, then stacking order, each group split by a
     * separator; all items listen on the Align popup.
     */
    private JMenu createAlignMenu() {

        JMenu arrangeMenu = new JideMenu("Align");
        arrangeMenu.setMnemonic(KeyEvent.VK_A);

    // 左 のメニューを追加します
        JPopupMenu popup = arrangeMenu.getPopupMenu ();
        AlignLeftAction actAlignLeft = m_actAlignLeft = new AlignLeftAction();
        arrangeMenu.add(new JMenuItem(actAlignLeft));
        popup.addPopupMenuListener(actAlignLeft);

    // 水平方向 のメニューを追加します
        AlignCenterAction actAlignHorizontalCenter = m_actAlignHorizontalCenter = new AlignCenterAction();
        arrangeMenu.add(new JMenuItem(actAlignHorizontalCenter));
        popup.addPopupMenuListener(actAlignHorizontalCenter);

    // 右 のメニューを追加します
        AlignRightAction actAlignRight = m_actAlignRight = new AlignRightAction();
        arrangeMenu.add(new JMenuItem(actAlignRight));
        popup.addPopupMenuListener(actAlignRight);

        arrangeMenu.addSeparator();

    // 上 のメニューを追加します
        AlignTopAction actAlignTop = m_actAlignTop = new AlignTopAction();
        arrangeMenu.add(new JMenuItem(actAlignTop));
        popup.addPopupMenuListener(actAlignTop);

    // 垂直方向 のメニューを追加します
        AlignVerticalCenterAction actAlignVerticalCenter = m_actAlignVerticalCenter = new AlignVerticalCenterAction();
        arrangeMenu.add(new JMenuItem(actAlignVerticalCenter));
        popup.addPopupMenuListener(actAlignVerticalCenter);

    // 下 のメニューを追加します
        AlignBottomAction actAlignBottom = m_actAlignBottom = new AlignBottomAction();
        arrangeMenu.add(new JMenuItem(actAlignBottom));
        popup.addPopupMenuListener(actAlignBottom);

        arrangeMenu.addSeparator();

    // 前面へ移動 のメニューを追加します
        BringToFrontAction actAlignBringToFront = m_actAlignBringToFront = new BringToFrontAction();
        arrangeMenu.add(new JMenuItem(actAlignBringToFront));
        popup.addPopupMenuListener(actAlignBringToFront);

    // 背面へ移動 のメニューを追加します
        SendToBackAction actAlignSendToBack = m_actAlignSendToBack = new SendToBackAction();
        arrangeMenu.add(new JMenuItem(actAlignSendToBack));
        popup.addPopupMenuListener(actAlignSendToBack);

        return arrangeMenu;

    }

    private JMenu createViewMenu() {

        JMenu viewMenu = new JideMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_I);

    // 拡大 のメニューを追加します
        JPopupMenu popup = viewMenu.getPopupMenu ();
        // The two factors are not reciprocals: 1/1.2 is about 0.833, while zoom out uses 0.8.
        ZoomAction actViewZoomIn = m_actViewZoomIn = new ZoomAction(1.2, "ViewZoomIn");
        viewMenu.add(new JMenuItem(actViewZoomIn));
        popup.addPopupMenuListener(actViewZoomIn);

    // 縮小 のメニューを追加します
        ZoomAction actViewZoomOut = m_actViewZoomOut = new ZoomAction(0.8, "ViewZoomOut");
        viewMenu.add(new JMenuItem(actViewZoomOut));
        popup.addPopupMenuListener(actViewZoomOut);

    // 選択範囲へのズーム のメニューを追加します
        ZoomSelectedAction actViewZoomSelected = m_actViewZoomSelected = new ZoomSelectedAction();
        viewMenu.add(new JMenuItem(actViewZoomSelected));
        popup.addPopupMenuListener(actViewZoomSelected);

    // すべての内容を表示 のメニューを追加します
        FitContentAction actViewFitContent = m_actViewFitContent = new FitContentAction();
        viewMenu.add(new JMenuItem(actViewFitContent));
        popup.addPopupMenuListener(actViewFitContent);

        viewMenu.addSeparator();

    // 階層表示 のメニューを追加します
        InohAction actViewNormalMode = m_actViewNormalMode = new NormalModeViewAction();
        JMenuItem normalItem = new JMenuItem(actViewNormalMode);
        // The menu item is stored in the action under "ActionKeyMenuItem", so the action holds a
        // reference to its own item; the reduced mode action below gets the same treatment.
        actViewNormalMode.putValue("ActionKeyMenuItem", normalItem);
        viewMenu.add(normalItem);
        popup.addPopupMenuListener(actViewNormalMode);

    // ノード表示 のメニューを追加します
        InohAction actViewReducedMode = m_actViewReducedMode = new ReducedModeAction();
        JMenuItem reducedItem = new JMenuItem(actViewReducedMode);
        actViewReducedMode.putValue("ActionKeyMenuItem", reducedItem);
        viewMenu.add(reducedItem);
        popup.addPopupMenuListener(actViewReducedMode);

        viewMenu.addSeparator();

    // 親グラフへ移動 のメニューを追加します
        GotoParentGraphAction actViewGotoParentGraph = m_actViewGotoParentGraph = new GotoParentGraphAction();
        viewMenu.add(new JMenuItem(actViewGotoParentGraph));
        popup.addPopupMenuListener(actViewGotoParentGraph);

    // 内部グラフを開く のメニューを追加します
        GotoInnerGraphAction actViewGotoInnerGraph = m_actViewGotoInnerGraph = new GotoInnerGraphAction();
        viewMenu.add(new JMenuItem(actViewGotoInnerGraph));
        popup.addPopupMenuListener(actViewGotoInnerGraph);

        viewMenu.addSeparator();

    // パネル のメニューを追加します
        MnemonicMenu panelSubMenu = new MnemonicMenu("Panel", new Integer(KeyEvent.VK_P));
        // The Panel submenu itself listens on the View popup.
        panelSubMenu.setToolTipText("Panel operations");
        viewMenu.add(panelSubMenu);
        popup.addPopupMenuListener(panelSubMenu);

    // パネルの追加
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_PROPERTIES, 'P', "ViewPropertyFrame"));
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_NODES, 'N', "ViewNodeFrame"));
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_COMPOUND_NODES, 'C', "ViewCompoundFrame"));
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_EDGES, 'E', "ViewEdgeFrame"));
        panelSubMenu.addSeparator();
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_ONTOLOGY_VIEWER_LINKS, 'O', "ViewOntologyViewerLinksFrame"));
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_EXTERNAL_DB_LINKS, 'D', "ViewExternalDBLinksFrame"));
        panelSubMenu.add(createPanelItem(popup, FRAME_NAME_ERRORS, 'R', "ViewErrorsFrame"));

        panelSubMenu.addSeparator();

    // 配置のリセット のメニューを追加します
        ResetDockingAction actResetDocking = new ResetDockingAction();
        // The reset action is neither kept in a field nor registered as a popup listener.
        panelSubMenu.add(new JMenuItem(actResetDocking));

        return viewMenu;

    }

    /**
     * Creates a check box item bound to a new PanelToggleAction and records the action under the
     * panel name. A second call with the same name would replace the earlier map entry, leaving
     * the shown/hidden callbacks to reach only the newest action.
     */
    private JMenuItem createPanelItem(JPopupMenu parentPopup,
        String panelName, char mnemonic, String iconName) {
        PanelToggleAction panelAction = new PanelToggleAction(panelName, mnemonic, iconName);
        parentPopup.addPopupMenuListener(panelAction);
        panelActions.put(panelName, panelAction); // 非表示の変更時に参照します

        JCheckBoxMenuItem panelItem = new JCheckBoxMenuItem(panelAction);
        panelAction.bindMenuItem(panelItem);
        return panelItem;
    }

    /**
     * Auto layout is added only if InohApp supplies a layout module, while Layout option is always
     * in the menu; the toolbar instead adds the option only when a layout option handler exists.
     */
    private JMenu createLayoutMenu() {

        JMenu layoutMenu = new JideMenu("Layout");
        layoutMenu.setMnemonic(KeyEvent.VK_L);

        JPopupMenu popup = layoutMenu.getPopupMenu();

    // オートレイアウト の追加
        InohAction autoLayoutAAction = m_actLayoutAutolayout = new AutoLayoutAction();
        LayoutContext altr = InohApp.getApp().getAutoLayoutModule();
        if (altr != null) {
            ((AutoLayoutAction)autoLayoutAAction).setLayoutAlgorithm(altr);
            // Name and short description are set before the item is built, so the item shows them;
            // the description comes from the module's long_() value.
            autoLayoutAAction.putValue(InohAction.NAME, "Auto layout");
            autoLayoutAAction.putValue(InohAction.SHORT_DESCRIPTION, altr.long_());
            layoutMenu.add(new JMenuItem(autoLayoutAAction));
            layoutMenu.getPopupMenu().addPopupMenuListener(autoLayoutAAction);
        }

        LayoutOptionAction layoutOptionAction = m_actLayoutOption = new LayoutOptionAction();
        layoutMenu.add(new JMenuItem(layoutOptionAction));
        layoutMenu.getPopupMenu().addPopupMenuListener(layoutOptionAction);

        return layoutMenu;
    }

    private JMenu createToolMenu() {

        JMenu toolMenu = new JideMenu("Tool");
        toolMenu.setMnemonic(KeyEvent.VK_T);

    // 設定 のメニューを追加します
        JPopupMenu popup = toolMenu.getPopupMenu();
        SettingsAction actToolSetting = m_actToolSetting = new SettingsAction();
        toolMenu.add(new JMenuItem(actToolSetting));
        popup.addPopupMenuListener(actToolSetting);

        toolMenu.addSeparator();

    // エラーチェック のメニューを追加します
        CheckErrorAction actToolCheckError = m_actToolCheckError = new CheckErrorAction();
        toolMenu.add(new JMenuItem(actToolCheckError));
        popup.addPopupMenuListener(actToolCheckError);

        return toolMenu;

    }

    /**
     * The help actions also listen on their popup, although nothing else refreshes them.
     */
    private JMenu createHelpMenu() {

        JMenu helpMenu = new JideMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);

    // 日本語マニュアル のメニューを追加します
        JPopupMenu popup = helpMenu.getPopupMenu();
        JapaneseManualAction actHelpManualJ = m_actHelpManualJ = new JapaneseManualAction();
        helpMenu.add(new JMenuItem(actHelpManualJ));
        popup.addPopupMenuListener(actHelpManualJ);

    // 英語マニュアル のメニューを追加します
        EnglishManualAction actHelpManualE = m_actHelpManualE = new EnglishManualAction();
        helpMenu.add(new JMenuItem(actHelpManualE));
        popup.addPopupMenuListener(actHelpManualE);

        helpMenu.addSeparator();

    // INOHクライアントについて のメニューを追加します
        AboutAction actHelpAbout = m_actHelpAbout = new AboutAction();
        helpMenu.add(new JMenuItem(actHelpAbout));
        popup.addPopupMenuListener(actHelpAbout);

        return helpMenu;

    }


// ----------------------------------------------------------------------
// ツールバーの作成
// ----------------------------------------------------------------------

    private void addToolBars(DockableBarManager barManager) {

    // ファイルツールバー 固有の情報です。
        CommandBar fileToolBar = createFileToolBar();
        // Five bars are created with init index 1 and the last three with index 2, through
        // createToolBar. All eight are added first, and only the align, layout and tool bars are
        // then docked explicitly.
        barManager.addDockableBar(fileToolBar);

    // 編集ツールバー 固有の情報です。
        CommandBar editToolBar = createEditToolBar();
        barManager.addDockableBar(editToolBar);

    // 検索ツールバー 固有の情報です。
        CommandBar searchToolBar = createSearchToolBar();
        barManager.addDockableBar(searchToolBar);

    // オブジェクトツールバー 固有の情報です。
        CommandBar objectToolBar = createObjectToolBar();
        barManager.addDockableBar(objectToolBar);

    // 表示ツールバー 固有の情報です。
        CommandBar viewToolBar = createViewToolBar();
        barManager.addDockableBar(viewToolBar);

    // 整列ツールバー 固有の情報です。
        CommandBar alignToolBar = createAlignToolBar();
        barManager.addDockableBar(alignToolBar);

    // レイアウトツールバー 固有の情報です。
        CommandBar layoutToolBar = createLayoutToolBar();
        barManager.addDockableBar(layoutToolBar);

    // ツールツールバー 固有の情報です。
        CommandBar toolToolBar = createToolToolBar();
        barManager.addDockableBar(toolToolBar);

    // 共通の情報の設定です。
        barManager.dockDockableBar(alignToolBar, alignToolBar.getInitSide(),
                2, true, 0);
        barManager.dockDockableBar(layoutToolBar, layoutToolBar.getInitSide(),
                2, true, 0);
        barManager.dockDockableBar(toolToolBar, toolToolBar.getInitSide(),
                2, true, 0);

    }

    /**
     * Shared setup for every toolbar: the same init side and mode, background painted, floatable
     * and hidable. Only the init index differs, 1 or 2 as passed by the callers.
     */
    private CommandBar createToolBar(String title, int initNumber) {

    // 共通の設定です。
        CommandBar toolBar = new CommandBar(title);
        toolBar.setInitSide(1);
        toolBar.setInitMode(2);
        toolBar.setInitIndex(initNumber);
        toolBar.setPaintBackground(true);
        toolBar.setFloatable(true);
        toolBar.setHidable(true);

        return toolBar;

    }

    private CommandBar createFileToolBar() {

        // The file toolbar carries only New, Open and Save; Close, Save As, export and Exit are
        // menu-only.
        CommandBar fileToolBar = createToolBar("File ToolBar", 1);

        // ファイルツールバーにボタンを加えます。
        fileToolBar.add(m_actFileNew);
        fileToolBar.add(m_actFileOpen);
        fileToolBar.addSeparator();
        fileToolBar.add(m_actFileSave);

        return fileToolBar;

    }

    private CommandBar createEditToolBar() {

        // The buttons follow the Edit menu order without Select All, and the bar ends with a
        // trailing separator.
        CommandBar editToolBar = createToolBar("Edit ToolBar", 1);

    // 編集ツールバーにボタンを加えます。
        editToolBar.add(m_actEditUndo);
        editToolBar.add(m_actEditRedo);
        editToolBar.addSeparator();
        editToolBar.add(m_actEditCut);
        editToolBar.add(m_actEditCopy);
        editToolBar.add(m_actEditPasteAsTemplate);
        editToolBar.add(m_actEditPasteAsAlias);
        editToolBar.addSeparator();
        editToolBar.add(m_actEditDelete);
        editToolBar.addSeparator();
        editToolBar.add(m_actEditDupAsTemplate);
        editToolBar.addSeparator();

        return editToolBar;

    }

    private CommandBar createSearchToolBar() {

        // Only Find, Keyword search, the all-relations search and the two similarity searches are
        // on this bar; the narrower pathway retrieval actions are menu-only.
        CommandBar searchToolBar = createToolBar("Search ToolBar", 1);

    // 検索ツールバーにボタンを加えます。
        searchToolBar.add(m_actSearchFind);
        searchToolBar.addSeparator();
        searchToolBar.add(m_actSearchKeyword);
        searchToolBar.add(m_actSearchRelation);
        searchToolBar.addSeparator();
        searchToolBar.add(m_actSearchSimiMRO);
        searchToolBar.add(m_actSearchSimiEVO);

        return searchToolBar;

    }

    private CommandBar createObjectToolBar() {

        CommandBar objectToolBar = createToolBar("Object ToolBar", 1);

    // プロパティボタン
        objectToolBar.add(m_actObjectProperty);

        objectToolBar.addSeparator();

    // ツールバーのボタン用にメニューとは別のアクションを用意します。
        m_actObjectChangeNodeTypeFromToolBar = new ChangeNodeTypeAction2();
        m_actObjectChangeEdgeTypeFromToolBar = new ChangeEdgeTypeAction();

        // The FromToolBar fields are assigned nowhere else, which is why addToolBars must have run
        // before updateActionState is called.
        objectToolBar.add(m_actObjectChangeNodeTypeFromToolBar);
        objectToolBar.add(m_actObjectChangeEdgeTypeFromToolBar);

        objectToolBar.addSeparator();

        objectToolBar.add(m_actObjectGroupSelection);
        objectToolBar.add(m_actObjectUngroupSelection);

        return objectToolBar;

    }

    private CommandBar createViewToolBar() {

        CommandBar viewToolBar = createToolBar("View ToolBar", 1);

    // 表示ツールバーにボタンを加えます。
        viewToolBar.add(m_actViewZoomOut);
        // Zoom out comes before zoom in here, the reverse of the View menu.
        viewToolBar.add(m_actViewZoomIn);
        viewToolBar.add(m_actViewZoomSelected);
        viewToolBar.add(m_actViewFitContent);

        viewToolBar.addSeparator();
        viewToolBar.add(m_actViewNormalMode);
        viewToolBar.add(m_actViewReducedMode);

        viewToolBar.addSeparator();
        viewToolBar.add(m_actViewGotoParentGraph);
        viewToolBar.add(m_actViewGotoInnerGraph);

        return viewToolBar;

    }

    private CommandBar createAlignToolBar() {

        // The stacking order actions (front and back) stay menu-only.
        CommandBar alignToolBar = createToolBar("Align ToolBar", 2);

    // 整列ツールバーにボタンを加えます。
        alignToolBar.add(m_actAlignLeft);
        alignToolBar.add(m_actAlignHorizontalCenter);
        alignToolBar.add(m_actAlignRight);
        alignToolBar.addSeparator();
        alignToolBar.add(m_actAlignTop);
        alignToolBar.add(m_actAlignVerticalCenter);
        alignToolBar.add(m_actAlignBottom);

        return alignToolBar;

    }

    private CommandBar createLayoutToolBar() {

        // Each button depends on its own check, so the bar ends up empty when neither the layout
        // module nor the option handler is present.
        CommandBar layoutToolBar = createToolBar("Layout ToolBar", 2);

    // オートレイアウト (InohApp.getApp().getAutoLayoutModule()）があればボタンを追加する
        if (InohApp.getApp().getAutoLayoutModule() != null)
            layoutToolBar.add(m_actLayoutAutolayout);

    // オプション (InohApp.getApp().getLayoutOptionHandler() があればボタンを追加する)
        if (InohApp.getApp().getLayoutOptionHandler() != null)
            layoutToolBar.add(m_actLayoutOption);

        return layoutToolBar;

    }

    private CommandBar createToolToolBar() {

        CommandBar toolToolBar = createToolBar("Tool ToolBar", 2);

    // ツールツールバーにボタンを加えます。
        toolToolBar.add(m_actToolSetting);
        toolToolBar.add(m_actToolCheckError);

        return toolToolBar;

    }


// ----------------------------------------------------------------------
// ドキュメントペインの作成
// ----------------------------------------------------------------------

    private DocumentPane createDocumentPane() {

        // Tab groups are allowed, and the customizer is applied to the tabbed panes that the
        // DocumentPane creates.
        DocumentPane documentPane = new DocumentPane();
        documentPane.setGroupsAllowed(true);
        documentPane.setTabbedPaneCustomizer(
            new DocumentPane.TabbedPaneCustomizer() {
                public void customize(JideTabbedPane tabbedPane) {
                // 各タブに閉じるボタンを配置します。
                    tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
                    // The default close button setting is switched off first, so that the explicit
                    // per-tab setting takes effect.
                    tabbedPane.setShowCloseButtonOnTab(true);
                }
            });
        return documentPane;

    }


// ----------------------------------------------------------------------
// リスナ処理 (DockableFrame)
// ----------------------------------------------------------------------

    public void dockableFrameAdded(DockableFrameEvent dockableFrameEvent) {}

    /**
     * Of the panel callbacks only shown and hidden do any work.
     */
    public void dockableFrameRemoved(DockableFrameEvent dockableFrameEvent) {}

    /**
     * Finds the toggle action by the panel's key and calls markShown. The key must be in
     * panelActions: a missing entry gives null, and the call then throws NullPointerException.
     */
    public void dockableFrameShown(DockableFrameEvent dockableFrameEvent) {
        ((PanelToggleAction)panelActions.get(dockableFrameEvent.getDockableFrame().getKey())).markShown();
    }

    /**
     * Same lookup as in dockableFrameShown, but calls markHidden.
     */
    public void dockableFrameHidden(DockableFrameEvent dockableFrameEvent) {
        DockableFrame frame = dockableFrameEvent.getDockableFrame();
        ((PanelToggleAction)panelActions.get(frame.getKey())).markHidden();
    }

    public void dockableFrameDocked(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameFloating(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameAutohidden(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameAutohideShowing(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameActivated(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameDeactivated(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameTabShown(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameTabHidden(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameMaximized(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameRestored(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameMoved(DockableFrameEvent dockableFrameEvent) {}

    public void dockableFrameTransferred(DockableFrameEvent dockableFrameEvent) {}


// ----------------------------------------------------------------------
// リスナ処理 (DocumentComponent)
// ----------------------------------------------------------------------

    public void documentComponentOpened(DocumentComponentEvent documentComponentEvent) {}

    /**
     * Document events are ignored except activation.
     */
    public void documentComponentClosing(DocumentComponentEvent documentComponentEvent) {}

    public void documentComponentClosed(DocumentComponentEvent documentComponentEvent) {}

    /**
     * Switching documents re-evaluates the listed actions against the newly active document.
     */
    public void documentComponentActivated(DocumentComponentEvent documentComponentEvent) {
        updateActionState();
    }

    public void documentComponentDeactivated(DocumentComponentEvent documentComponentEvent) {}

    public void documentComponentMoving(DocumentComponentEvent documentComponentEvent) {}

    public void documentComponentMoved(DocumentComponentEvent documentComponentEvent) {}

    public void documentComponentDocked(DocumentComponentEvent documentComponentEvent) {}

    public void documentComponentFloated(DocumentComponentEvent documentComponentEvent) {}


// ----------------------------------------------------------------------
// アクセッサ
// ----------------------------------------------------------------------

    public DocumentPane getDocumentPane() {
        return documentPane;
    }

    /**
     * Returns null both before init() has created the pane and when no document is active.
     */
    public DocumentComponent getDocumentComponent() {
        return (documentPane == null) ? null : documentPane.getActiveDocument();
    }

    /**
     * Assumes every document in the pane wraps an EditorView; any other component makes the cast
     * throw ClassCastException.
     */
    public EditorView getView() {
        DocumentComponent documentComponent = getDocumentComponent();
        return (documentComponent != null) ? (EditorView) documentComponent.getComponent() : null;
    }

    /**
     * With no active view both mode checks return false, so callers cannot infer one mode from the
     * other being false.
     */
    public boolean isNormalMode() {
        EditorView view = getView();
        return (view != null) ? view.isHierarchyView() : false;
    }

    public boolean isReducedMode() {
        EditorView view = getView();
        return (view != null) ? view.isGraphView() : false;
    }

    /**
     * Follows getCurrentNode on the active EditorView. getGraph2D below reads that view's graph,
     * while getRootGraph2D asks the view for its root graph directly, so the two can differ.
     */
    public Graph2DView getGraph2DView() {
        EditorView view = getView();
        return (view != null) ? view.getCurrentNode() : null;
    }

    public Graph2D getGraph2D() {
        Graph2DView g = getGraph2DView();
        return (g != null) ? g.getGraph2D() : null;
    }

    public Graph2D getRootGraph2D() {
        EditorView view = getView();
        return (view != null) ? view.getRootGraph() : null;
    }

    public HierarchyManager getHierarchyManager() {
        EditorView view = getView();
        return (view != null) ? view.getHierarchyManager() : null;
    }

    /**
     * The active view's document model; updateGraph imports XML into it.
     */
    public DocumentHolder getDocument() {
        EditorView view = getView();
        return (view != null) ? view.getDocumentModel() : null;
    }

    /**
     * The undo manager is whatever the active view's getCurrentView returns.
     */
    public UndoManager getUndoManager() {
        EditorView view = getView();
        return (view != null) ? view.getCurrentView() : null;
    }

    public ToolSelection getToolSelectionManager() {
        return toolSelectionManager;
    }

    public PropertyFrame getPropertyFrame() {
        return propertyFrame;
    }

    public OntologyViewerItem getOntologyViewerLinkFrame() {
        return ontologyViewerLinkFrame;
    }

    public ExternalDbItem getExternalDBLinkFrame() {
        return externalDBLinkFrame;
    }

    public ErrorFrame getErrorFrame() {
        return errorFrame;
    }

    /**
     * The same clipboard object for the whole life of the window.
     */
    public GraphClipboard getClipboard() {
        return clipboard;
    }

    public boolean getFromDlgProperty() {
        return fromDlgProperty;
    }

    public void setFromDlgProperty(boolean b) {
        fromDlgProperty = b;
    }

    public DlgProperty getDlgProperty() {
        return dlgProperty;
    }

    public void setDlgProperty(DlgProperty d) {
        dlgProperty = d;
    }

    public boolean getFromUndo() {
        return fromUndo;
    }

    public void setFromUndo(boolean b) {
        fromUndo = b;
    }

    /**
     * Returns the Object menu's node type action, not the toolbar instance; the edge getter below
     * does the same.
     */
    public ChangeNodeTypeAction getActionObjectChangeNodeType() {
        return m_actObjectChangeNodeType;
    }

    public ChangeEdgeTypeAction2 getActionObjectChangeEdgeType() {
        return m_actObjectChangeEdgeType;
    }


// ----------------------------------------------------------------------
// メニューのアクションの実行
// ----------------------------------------------------------------------

    public void fileNew() {
        // The action wrappers below check for null, so they are harmless before init(): void ones
        // do nothing and boolean ones return false.
        if (m_actFileNew != null) m_actFileNew.perform();
    }

    public boolean editDelete() {
        return (m_actEditDelete != null) ? m_actEditDelete.perform() : false;
    }

    /**
     * Copies through copySelection with the template flag rather than through the action's plain
     * perform.
     */
    public boolean editCopy(boolean copyAsTemplate) {
        return (m_actEditCopy != null) ? m_actEditCopy.copySelection(copyAsTemplate) : false;
    }

    /**
     * true pastes as a template and false as an alias, so editPaste(false) behaves like
     * editPasteAsAlias().
     */
    public boolean editPaste(boolean asTemplate) {
        if (asTemplate)
            return (m_actEditPasteAsTemplate != null) ? m_actEditPasteAsTemplate.perform() : false;
        return (m_actEditPasteAsAlias != null) ? m_actEditPasteAsAlias.perform() : false;
    }

    public boolean editPasteAsAlias() {
        return (m_actEditPasteAsAlias != null) ? m_actEditPasteAsAlias.perform() : false;
    }

    public boolean editPasteAsTemplate() {
        return (m_actEditPasteAsTemplate != null) ? m_actEditPasteAsTemplate.perform() : false;
    }

    /**
     * Resets the paste position on both paste actions; resetAllPastePosition below calls
     * resetAllPositions on both instead.
     */
    public void resetPastePosition() {
        if (m_actEditPasteAsAlias != null) m_actEditPasteAsAlias.resetPosition();
        if (m_actEditPasteAsTemplate != null) m_actEditPasteAsTemplate.resetPosition();
    }

    public void resetAllPastePosition() {
        if (m_actEditPasteAsAlias != null) m_actEditPasteAsAlias.resetAllPositions();
        if (m_actEditPasteAsTemplate != null) m_actEditPasteAsTemplate.resetAllPositions();
    }

    /**
     * Runs a keyword search directly, without the menu. The leading false selects the keyword form
     * and the other arguments pass straight through; the method returns false when the action has
     * not been created.
     */
    public boolean searchKeywordDirect(String keyword, int queryType,
        boolean exceptMro, boolean byFullSearch, boolean considerTermAndSynonyms) {
        if (m_actSearchKeyword != null)
            return m_actSearchKeyword.runSearch(false, keyword, queryType, exceptMro,
                    byFullSearch, considerTermAndSynonyms);
        return false;
    }

    public boolean searchIdDirect(String id, boolean exceptMro) {
        // Uses the same runSearch with the leading flag true, the id as the text, a query type of
        // zero and false for the next two flags, and passes exceptMro as the last argument.
        if (m_actSearchKeyword != null)
            return m_actSearchKeyword.runSearch(true, id, 0, false, false, exceptMro);
        return false;
    }

    public void zoomSelected() {
        if (m_actViewZoomSelected != null) m_actViewZoomSelected.perform();
    }

    public void objectProperty() {
        if (m_actObjectProperty != null) m_actObjectProperty.perform();
    }

    public void autoLayout() {
        if (m_actLayoutAutolayout != null) m_actLayoutAutolayout.perform();
    }

    public void viewFitContent() {
        // invokeLater lets the fit run after the events already queued on the event dispatch
        // thread; the null check happens when it runs, not when it is queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (m_actViewFitContent != null) m_actViewFitContent.perform();
            }
        });
    }


// ----------------------------------------------------------------------
// 雑用
// ----------------------------------------------------------------------

    private boolean confirmCloseAll() {

        // Activates each document in turn and runs the close action on it, stopping at the first
        // refusal. With documents A, B and C, if B's close returns false, A is already closed, C
        // is never asked and the exit is cancelled. With no documents it returns true at once.
        DocumentPane documentPane = this.documentPane;

    // すべてのドキュメントに対して閉じるアクションを実行します。
        String[] ids = documentPane.getDocumentNames();
        for (int i = 0; i < ids.length; ++ i) {
            // Activation comes before each close call because perform() takes no document
            // argument.
            documentPane.setActiveDocument(ids[i]); // 指定したドキュメントをアクティブにします。
            if (!m_actFileClose.perform()) return false; // これが false を返した場合は閉じるのをやめます。
        }

        return true;

    }

    /**
     * In plugin mode (getProtege() true) it refuses with a message. Otherwise every document must
     * close before properties and window state are saved. It returns true only when the caller may
     * terminate, as windowClosing does with System.exit(0).
     */
    public boolean exitApp() {

    // Protege で実行されている場合は終了できません。
        if (InohApp.getApp().getProtege()) {
            InohUtil.showMessage ("Exit canceled. Because INOH client is running as Protege plugin.");
            return false;
        }

        // A refused close returns false before anything is saved, and documents closed before the
        // refusal stay closed.
        if (!confirmCloseAll()) return false;

    // プロパティの書き込み及び保存
        InohApp.getApp().storeProps();
        // Properties and window state are saved only after every document has closed.
        InohApp.getApp().saveWindowState();
        return true;

    }

    /**
     * Replaces the active document's data with the given DOM Document and refreshes the current
     * view. It returns false when no document is active or the import fails, and in both cases the
     * undo manager and the view are left untouched.
     */
    public boolean updateGraph(Document document) {

    // この処理はドキュメントのデータを上書きし、現在のビューに修正を反映させて表示を更新します。

        DocumentHolder documentHolder = getDocument();
        if (documentHolder == null) return false;

    // ドキュメントのデータを取り込みます。
        if (!documentHolder.importXml(document)) return false;

    // 現在のビューに修正を反映させて表示を更新します。
        UndoManager undoManager = getUndoManager();
        // swapTop is skipped when there is no undo manager, but the fit still runs.
        if (undoManager != null) undoManager.swapTop();

        // The fit reads graph, view and hierarchy after the import and the swap, so it works on
        // the refreshed state.
        GraphUtil.fitContent(getGraph2D(), getGraph2DView(), getHierarchyManager());
        return true;

    }

} // end class InohFrame

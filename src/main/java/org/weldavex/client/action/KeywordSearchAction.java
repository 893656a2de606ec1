/*
 * Runs a keyword or ID search against the server and shows the results. perform fills a search
 * dialog from stored properties, reads the user's choices back after it is shown and, unless the
 * result is -1, passes them to runSearchDetailed. That method can store the choices, then queries
 * the server, times the query and opens a result window. runSearch offers the same path without a
 * history list.
 */
package org.weldavex.client.action;

import java.util.HashMap;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.KeywordSearchDialog;
import org.weldavex.client.MruList;
import org.weldavex.client.ResultHandler;
import org.weldavex.client.ServerQueries;

public class KeywordSearchAction extends ModeRestrictedAction {

    public KeywordSearchAction() {
        super("Keyword/ID search...", InohApp.getApp().getIcon("SearchKeyword"));

        putValue(SHORT_DESCRIPTION, "Keyword or ID search on server");
        mnemonicKey = new Integer('K');
        putValue(ACTION_COMMAND_KEY, "SearchKeyword");
    }

    /**
     * Overrides the mode check so only reduced mode blocks the search; unlike most actions here it
     * needs no node selected.
     */
    public boolean isApplicable() { 
        return !InohApp.getApp().isReducedMode();
    }

    public boolean perform() {
        int doAnswer = -1;

        // Dialog input
        InohApp app = InohApp.getApp();
        InohFrame inohFrame = app.getMainFrame();
        KeywordSearchDialog dialog =
            new KeywordSearchDialog(inohFrame);
        MruList mruList = app.getPropMruList("search.keywordId.mru", 10);
        boolean searchById = app.getIdSearch();
        String keyword = app.getProp("search.keyword");
        String id = app.getProp("search.id");

        // The stored value of the mode not in use goes into history, for example in ID mode the
        // stored keyword; the stored value of the active mode is preselected below.
        if (searchById) {
            if (! InohUtil.isEmpty(keyword))
                mruList.add(keyword);
        }
        else {
            if (! InohUtil.isEmpty(id))
                mruList.add(id);
        }

        dialog.setHistory(mruList);
        dialog.setSearchById(searchById);
        dialog.updateKeywordList();
        dialog.selectKeyword(
            searchById ? id : keyword);
        dialog.setMatchMethod(app.getMatch());
        dialog.setIgnoreCase(app.getIgnoreCase());
        dialog.setAndSearch(app.getAndOr());
        dialog.setVisible(true);
        // Read back right after setVisible returns, along with the mode, which the user may have
        // switched.
        String useKeyword = dialog.getKeyword();
        MruList useHistory = dialog.getHistory();
        int useMatch = dialog.getMatchMethod();
        boolean useIgnoreCase = dialog.isIgnoreCase();
        boolean useAndSearch = dialog.isAndSearch();
        searchById = dialog.isSearchById();

        doAnswer = dialog.getResult();
        // A result of -1 means no search is run and false is returned.
        if (doAnswer != -1) {
            // Keyword search
            return runSearchDetailed(searchById, useKeyword, useMatch,
                                     useIgnoreCase, useAndSearch,
                                     true, useHistory);
        }
        else {
            return false;
        }
    }

    public boolean runSearch(boolean searchById, String keyword, int match,
                             boolean ignoreCase, boolean andSearch, boolean saveProp) {
        // Passes a null history, so the stored history list is left alone when properties are
        // saved.
        return runSearchDetailed(searchById, keyword, match,
                                 ignoreCase, andSearch, saveProp, null);
    }

    private boolean runSearchDetailed(boolean searchById, String keyword, int match,
                                      boolean ignoreCase, boolean andSearch, boolean saveProp,
                                      MruList keywordMru) {
        HashMap retObjects = null;

        // Save properties
        InohApp app = InohApp.getApp();
        InohFrame inohFrame = app.getMainFrame();
        if (saveProp) {
            app.setIdSearch(searchById);
            // ID mode stores only the ID; match method, case and AND/OR settings are stored only
            // for keyword searches.
            if (searchById) {
                app.setId(keyword);
            }
            else {
                app.setKeyword(keyword);
                app.setMatch(match);
                app.setIgnoreCase(ignoreCase);
                app.setAndOr(andSearch);
            }
            if (keywordMru != null)
                app.setKeywordIdMruList(keywordMru);
            app.storeProps();
        }

        // The timing covers only the server query, not the property saving above.
        long startTime = System.currentTimeMillis();
        // Retrieve data
        retObjects = searchById ? ServerQueries.
                fetchByQuery(keyword) :
            ServerQueries.
            searchKeywords(keyword, match,
                                       ignoreCase, andSearch);
        // null means the query could not be started, which is reported with an error message.
        if (retObjects == null) {
            InohUtil.errorMessage("Can't start search.");
            return false;
        }
        long timeDiff = System.currentTimeMillis() - startTime;

        // Show result
        if (retObjects.get("diagram") == null ||
            retObjects.get("partiDiagram") == null ||
            retObjects.get("event") == null ||
            retObjects.get("partiEvent") == null ||
            retObjects.get("material") == null) {
            // Returned when any of the five result groups is missing, with no message shown.
            return false;
        }
        ResultHandler handler = new ResultHandler(inohFrame, retObjects,
                                                  timeDiff);
        handler.setVisible(true);

        return true;
    }
}

/*
 * Searches the traversed graph for a keyword and fills the caller's list with one result per
 * matching node or edge. compileKeywords must be called first and must succeed, because the
 * pattern stays null until then and every check uses it. Each node hook checks the node and then
 * walks its edges, so edges reach the check through the same traversal.
 */
package org.weldavex.client.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.EditorView;
import org.weldavex.client.FindDialog;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohAttr;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Adds a FindDialog.SearchResult for every visited node and edge where the keyword (plain text or
 * a regular expression) occurs in one of the chosen attributes: display name, type, ids, comment,
 * biological (extended) attributes.
 */
public class KeywordSearcher extends AbstractVisitor
{
	/**
	 * These are searched only when the id option is on, in this order, and the search stops at the
	 * first that matches.
	 */
	private static final String[] ID_NAMES = {
		"GID", "LID", "MatID", "PreMatID", "INOHID", "secondaryINOHID"
	};

	private EditorView owner;
	private String keyword;
	private boolean ignoreCase, regex, name, type, id, comment, bio;
	private ArrayList matches;
	private Pattern pattern;

	public KeywordSearcher(EditorView owner, String keyword, boolean ignoreCase, boolean regex,
			boolean name, boolean type, boolean id, boolean comment, boolean bio, ArrayList matches) {
		this.owner = owner;
		this.keyword = keyword;
		this.ignoreCase = ignoreCase;
		this.regex = regex;
		this.name = name;
		this.type = type;
		this.id = id;
		this.comment = comment;
		this.bio = bio;
		this.matches = matches;
	}

	/**
	 * Returns false, with a message, when the keyword is not a valid regular expression.
	 */
	public boolean compileKeywords() {
		try {
			// Without regex the keyword is quoted, so "a.b" matches only that literal text and not
			// "axb". UNICODE_CASE extends case folding beyond ASCII.
			pattern = Pattern.compile(regex ? keyword : Pattern.quote(keyword),
					ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		} catch (PatternSyntaxException e) {
			InohUtil.errorMessage("Regular expression syntax error '" + keyword + "'.\n" + e.getMessage());
			return false;
		}
		return true;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		check(view, manager, node);
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		check(view, manager, edge);
		return true;
	}

	private void check(Graph2D view, HierarchyManager manager, Object o) {
		AttributeStore basic = (AttributeStore) view.getDataProvider("Basic");
		// The checks short-circuit, so a match in the display name skips all the later attributes.
		boolean found = (name && occursIn(basic.getValue(o, "DisplayName")))
			|| (type && occursIn(basic.getValue(o, "Type")))
			|| (comment && occursIn(basic.getValue(o, "Comment")));
		for (int i = 0; id && !found && i < ID_NAMES.length; i++) {
			found = occursIn(basic.getValue(o, ID_NAMES[i]));
		}
		InohAttr ext = ((AttributeStore) view.getDataProvider("Extended")).getAttr(o);
		if (bio && ext != null) {
			for (Iterator it = ext.values().iterator(); !found && it.hasNext(); ) {
				Object value = it.next();
				// Only String values of the extended attributes are tested, and values of any
				// other type never match.
				found = value instanceof String && occursIn((String) value);
			}
		}
		// An element adds at most one result, however many of its attributes match.
		if (found) {
			matches.add(new FindDialog.SearchResult(owner, view, manager, o,
					GraphUtil.getType(view, o), GraphUtil.getDisplayName(view, o)));
		}
	}

	private boolean occursIn(String value) {
		// find accepts a match anywhere in the value, so "kin" hits "kinase", and a null value
		// never matches.
		return value != null && pattern.matcher(value).find();
	}
}

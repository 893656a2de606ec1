/*
 * Holds the client's settings as string properties, kept in a file under the user's home directory
 * and read or written through load and save. Typed getters parse the stored strings back into ints
 * and booleans and fall back to a default. List getters and setters spread one list over numbered
 * keys. Empty keys and null values are never stored through setProperty, and every typed setter
 * goes through it.
 */
package org.weldavex.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ClientConfig extends Properties {
	
	private static final String USER_HOME_KEY = "user.home";
	private static final String HEADER_COMMENT = "This is INOH Client configuration file";

	/**
	 * Keys whose names end in mru are prefixes: getStringList and setStringList append an index,
	 * so the file holds file.mru0, file.mru1 and so on.
	 */
	public static final String KEY_SERVER_URI = "server.uri";
	public static final String KEY_OBJATTR_AUTHOR = "objattr.author";
	public static final String KEY_OBJATTR_AUTHOR_MAIL = "objattr.author-mail-add";
	public static final String KEY_OBJATTR_ORGANISM = "objattr.organism";
	public static final String KEY_SEARCH_ID_SEARCH = "search.id-search";
	public static final String KEY_SEARCH_KEYWORD = "search.keyword";
	public static final String KEY_SEARCH_MATCHMETHOD = "search.matchmethod";
	public static final String KEY_SEARCH_IGNORECASE = "search.ignorecase";
	public static final String KEY_SEARCH_ANDSEARCH = "search.andsearch";
	public static final String KEY_SEARCH_ID = "search.id";
	public static final String KEY_SEARCH_KEYWORD_ID_MRU = "search.keywordId.mru";
	
	public static final String KEY_FIND_KEYWORD = "find.keyword";
	public static final String KEY_FIND_IGNORECASE = "find.ignorecase";
	public static final String KEY_FIND_SELECTALL = "find.selectall";
	public static final String KEY_FIND_REGEX = "find.regex";
	public static final String KEY_FIND_NAMES = "find.names";
	public static final String KEY_FIND_TYPE = "find.type";
	public static final String KEY_FIND_IDS = "find.ids";
	public static final String KEY_FIND_COMMENT = "find.comment";
	public static final String KEY_FIND_BIOINFOS = "find.bioinfos";
	public static final String KEY_FIND_ZOOM = "find.zoom";
	public static final String KEY_FIND_KEYWORD_MRU = "find.keyword.mru";
	
	public static final String KEY_PATHWAY_DEPTH = "pathway.depth";
	
	
	public static final String KEY_SIMILARITY_SERVER_BASE_URI = "similarity.server-base-uri";
	public static final String KEY_SIMILARITY_SUBMIT_PATH = "similarity.submit-path";
	public static final String KEY_SIMILARITY_MAIL_ADDR = "similarity.mail-addr";
	public static final String KEY_SIMILARITY_NOEXEC = "similarity.noexec";

	public static final String KEY_ERROR_ZOOM = "error.zoom";

	public static final String KEY_FONT_NAME = "font.name";
	public static final String KEY_FONT_SIZE = "font.size";
	public static final String KEY_FONT_STYLE = "font.style";

	public static final String KEY_PASTE_AUTO_LAYOUT = "paste-from-server-auto-layout";
	public static final String KEY_FILE_MRU = "file.mru";
	public static final String KEY_FILE_LAST_OPEN_DIR = "file.last-open-dir";
	public static final String KEY_FILE_LAST_SAVE_DIR = "file.last-save-dir";

	@Override
	public Object setProperty(java.lang.String key, java.lang.String value) {
		// An empty key or a null value is dropped and null is returned, so no setter in this class
		// can store a null.
		if (InohUtil.isEmpty(key) || value == null)
			return null;
		return super.setProperty(key, value);
	}
	
	public int getIntProperty(java.lang.String key) {
		// Returns -1 when the key is missing or its value is not an integer.
		return getIntProperty(key, -1);
	}
	
	public int getIntProperty(java.lang.String key, int dflt) {
		java.lang.String value = getProperty(key);
		if (value == null)
			return dflt;
		int num;
		try {
			// A missing key and text that is not a decimal int both give dflt. For example "12"
			// gives 12, while "12a" or the overflowing "99999999999" give dflt.
			num = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			num = dflt;
		}
		return num;
	}
	
	public void setIntProperty(java.lang.String key, int value) {
		setProperty(key, String.valueOf(value));
	}
	
	public boolean getBooleanProperty(java.lang.String key) {
		return getBooleanProperty(key, false);
	}
	
	public boolean getBooleanProperty(java.lang.String key, boolean dflt) {
		java.lang.String value = getProperty(key);
		if (value == null)
			return dflt;
		// Only a missing key yields dflt; any stored text is judged by InohUtil.yesNo.
		return InohUtil.yesNo(value);
	}

	public void setBooleanProperty(java.lang.String key, boolean value) {
		setProperty(key, (value? "true" : "false"));
	}
	
	public MruList getStringList(java.lang.String key, int maxEntries) {
		MruList list = new MruList();
		if (key == null)
			return list;
		// Reads key0, key1, ... and stops at the first missing index or at maxEntries. With prefix
		// file.mru and a limit of 3, a gap at file.mru1 returns only file.mru0, even if file.mru2
		// exists.
		for (int i = 0; i < maxEntries; i++) {
			java.lang.String value = getProperty(key + i);
			if (value == null)
				break;
			list.add(value);
		}
		return list;
	}
	
	/**
	 * Writes at most maxEntries entries and clears the indexes beyond the list, so no stale entry
	 * of a longer earlier list survives.
	 */
	public void setStringList(java.lang.String key, MruList list, int maxEntries) {
		if (key == null || list == null)
			return;
		int i = 0;
		// The list is walked in its own order, so index 0 receives its first element.
		for (java.lang.String value : (Iterable<java.lang.String>) list) {
			if (i >= maxEntries)
				break;
			setProperty(key + i, value);
			i++;
		}
		for (; i < maxEntries; i++)
			remove(key + i);
	}
	
	
	public java.lang.String getConfigFilePath() {
		// The file name comes from the running InohApp. With home /home/u and name client.ini, the
		// path is /home/u/.inoh/client.ini.
		java.lang.String filename = InohApp.getApp().getInifilePath();
		java.lang.String userHome = System.getProperties().getProperty(USER_HOME_KEY);
		return userHome + File.separatorChar + ".inoh" + File.separatorChar + filename;
	}
	

	public void load() throws IOException, FileNotFoundException {
		java.lang.String filename = getConfigFilePath();
		// Properties.load adds and overwrites entries but does not clear entries that are absent
		// from the file. A missing file throws FileNotFoundException.
		loadFrom(filename);
	}
	
	public void save() throws IOException, FileNotFoundException {
		java.lang.String filename = getConfigFilePath();
		// The .inoh directory is created first because FileOutputStream cannot create missing
		// parent directories.
		new File(filename).getParentFile().mkdirs();
		saveTo(filename);
	}
	
	public void loadFrom(java.lang.String filename) throws IOException, FileNotFoundException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(filename));
		try {
			load(in);
		} finally {
			// The stream is closed even when parsing fails, and the exception still reaches the
			// caller.
			in.close();
		}
	}

	public void saveTo(java.lang.String filename) throws IOException, FileNotFoundException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
		try {
			// Properties.store writes HEADER_COMMENT and a timestamp as comment lines ahead of the
			// entries.
			store(out, HEADER_COMMENT);
		} finally {
			out.close();
		}
	}
}

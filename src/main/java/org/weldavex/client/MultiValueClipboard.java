package org.weldavex.client;

import java.util.HashMap;
import java.util.Vector;

/**
 *  Stores lists of values, named by key string.
 *
 */
public class MultiValueClipboard {

    private HashMap entries;

    /**
     * One shared Vector is returned for every empty or unknown key. Adding to it would make the
     * items appear under every missing key.
     */
    private static final Vector EMPTY = new Vector();


    public MultiValueClipboard() {
        entries = new HashMap();
    }




//===============  レコード アクセス =========================

    /**
     * Gets the list stored with specified key.
     *
     */
    public Vector getVector( String aKey ) {
        if (InohUtil.isEmpty(aKey)) {
            return EMPTY;
        }
        Vector retval = EMPTY;
        Vector records = (Vector) entries.get(aKey);
        if ( records != null ) {
            // The stored Vector itself is returned, so changes made by the caller change the
            // clipboard.
            retval = records;
        }
        return retval;
    }


    /**
     * Sets the list with specified key, or removes it if the list is null.
     *
     */
    public void putVector( String aKey, Vector aRecords ) {
        if (InohUtil.isEmpty(aKey)) {
            return;
        }
        // A null list removes the key rather than storing null.
        if ( aRecords == null ) {
            entries.remove( aKey );
            return;
        }
        entries.put( aKey, aRecords );
    }


    /**
     * Returns if specified list is empty.
     *
     */
    public boolean isEmpty(String aKey) {
        Vector list = getVector(aKey);
        return (list.size() == 0);
    }

}

/*
 * Splits a string into tokens much like StringTokenizer, using a cursor over a char array copy of
 * the input. A token that starts with a double or single quote runs to the matching quote and is
 * returned without the quotes, even if it contains delimiters. With returnDelims set, each call
 * returns exactly one character, delimiter or not, and no quote handling applies. countTokens
 * scans ahead and then restores the cursor.
 */
package org.weldavex.client;

import java.util.NoSuchElementException;

/**
 * 
 * A light-weighted StringTokenizer
 */
public class SimpleTokenizer {
    /**
     * Index of the next unread character; the read methods advance it, and countTokens saves and
     * restores it.
     */
    private int position = 0;
    private int length;
    private String input;
    private String delims;
    private boolean returnDelims;
    private char[] chars;

    /**
     * Constructor
     * @param input
     * @param delims
     * @param returnDelims
     */
    public SimpleTokenizer(String input, String delims, boolean returnDelims){
        this.input = input;
        this.length = input.length();
        this.chars = input.toCharArray();
        this.delims = delims;
        this.returnDelims = returnDelims;
    }

    /**
     *  Constructor
     * @param input
     * @param delims
     */
    public SimpleTokenizer(String input, String delims)  {
        this(input, delims, false);
    }

    /**
     * Constructor
     * @param input
     */
    public SimpleTokenizer(String input) {
        this(input, " \t\n\r", false);
    }

    /**
     *  returnDelims をセットする
     */
    public final void enableReturnDelims() {
        returnDelims = true;
    }

    /**
     * returnDelims を unset する
     */
    public final void disableReturnDelims() {
        returnDelims = false;
    }

    /** returnDelims をセットする */
    public final void setReturnDelims(boolean ret) {
        returnDelims = ret;
    }

    /**
     * returnDelims が set されているか否か
     * @return boolean
     */
    public final boolean isReturnDelims() {
        return this.returnDelims;
    }

    /**
     *  デリミタをセットする
     * @param d
     */
    public final void setDelims(String d) {
        delims = d;
    }

    /**
     * デリミタをスキップする
     */
    public final void skipDelims(){
        if (returnDelims) {
            return;
        }
        // Skipping is off in returnDelims mode because there every character, delimiters included,
        // is a token of its own.
        while (position < length && delims.indexOf(chars[position]) != -1) {
            position ++;
        }
    }

    /*
     *  現在の位置のキャラクタを返す
     */
    public final char peekChar() {
        // Out-of-range positions return (char)0xffff as an end marker instead of throwing.
        if (position < 0 || position >= length) {
            return (char)0xffff;
        }
        return chars[position];
    }

    /** 次のトークンがあるか否か */
    public final boolean hasMoreTokens(){
        skipDelims();
        return (position < length);
    }

    /** 次のエレメント(Object クラス)があるか否か */
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /** 次のエレメント(Object クラス)を返す */
    public final Object nextElement() throws NoSuchElementException {
        return nextToken();
    }

    /** 次のトークンを返す */
    public final String nextToken() throws NoSuchElementException {

        if (returnDelims) {
            if (position >= length) {
                throw new NoSuchElementException();
            }
            int i = position;
            position ++;
            return input.substring(i, position);
        }
        skipDelims();

        if (position >= length) {
            throw new NoSuchElementException();
        }

        String token;
        int i = position;
        char firstChar = chars[i];

        // With default delimiters, input a "b c" d yields a, then b c, then d. A quote with no
        // partner runs to the end of the input, and nothing after a closing quote is checked, so
        // "ab"cd yields ab and then cd.
        if (firstChar == '"' || firstChar == '\'') {
            // quoted.
            char ch = firstChar;
            position ++;
            i = position;

            while (position < length && chars[position] != ch) {
                position ++;
            }

            token = input.substring(i, position);
            // Steps past the closing quote; with no closing quote this puts position one past
            // length, which the later position >= length checks still treat as the end.
            position ++;

        } else {
            // not quoted.
            while (position < length && delims.indexOf(chars[position]) < 0) {
                position ++;
            }
            token = input.substring(i, position);
        }

        return token;
    }

    /** 次のトークンを指定のデリミタを使って返す */
    public final String nextTokenWithDelims(String delims) throws NoSuchElementException {
        // The new delimiters stay in effect for every later call, not just this one.
        this.delims = delims;
        return nextToken();
    }

    /** トークン数を返す */
    public final int countTokens(){
        // Counts by consuming tokens and then rewinds position; delims and returnDelims are left
        // unchanged.
        int count = 0;
        int pos = position;
        try {
            while(hasMoreTokens()){
                count ++;
                nextToken();
            }
        } catch ( NoSuchElementException ex ) {
        }
        this.position = pos;
        return count;
    }
}

/*
 * Holds one recognition result as text, which can also be set from a single character.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

/**
 * Encapsulation of a candidate text result.
 */
public class Candidate {

    private String text;
    private int index;
    private char character;

    public int getIndex() {
        return index;
    }

    public void setCharacter(char ch) {
        character = ch;
        text = "" + ch;
    }

    /**
     * Leaves character unchanged, so after setText the two fields can disagree.
     */
    public void setText(String str) {
        text = str;
    }

	/**
	 * data retrieval
	 */

	public char getCharacter() {
        return character;
	}

	public String getText() {
		return text;
	}

}

package com.daltedex.smartdialer.model.provider;

import java.util.ArrayList;

/**
 * One hit of the engine's search (a yellow-page entry or a dial match).
 */
public interface ISearchResult {
    public int[] getYPHitInfo();
    public String[] getAlias();
    public String getAlt();
    public int getAltTag();
    public int getChildCount();
    public ArrayList<Long> getChildIds();
    public String getExtraName();
    public byte[] getHitInfo();
    public long getId();
    public int getInitialLetter();
    public String getMain();
    public int getType();
    public boolean isParent();
}

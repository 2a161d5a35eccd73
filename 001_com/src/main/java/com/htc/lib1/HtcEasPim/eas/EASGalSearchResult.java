/*
 * Stand-in for the mail app's answer to an Exchange global address list (GAL) search: the
 * entries found and their count.
 */
package com.htc.lib1.HtcEasPim.eas;

import java.util.ArrayList;

public class EASGalSearchResult {

    private ArrayList<EASGalElement> mElements = new ArrayList<EASGalElement>();
    private int mTotal;

    public ArrayList<EASGalElement> getElements() {
        return mElements;
    }

    public void setElements(ArrayList<EASGalElement> elements) {
        mElements = elements;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }
}

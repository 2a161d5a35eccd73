package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.model.provider.ISearchResult;

import java.util.ArrayList;
import java.util.List;

/** Runs TEngine.nativeQuery under the engine's lock. */
public class NativeQueryCmd extends Cmd {

    private final String mLine;
    private final boolean mFuzzy;
    private final boolean mShowProvinceName;
    private final int mMax;
    private final int mSearchType;
    private ArrayList<ISearchResult> mResult;

    public NativeQueryCmd(String line, boolean fuzzy, boolean showProvinceName, int max, int searchType) {
        mLine = line;
        mFuzzy = fuzzy;
        mShowProvinceName = showProvinceName;
        mMax = max;
        mSearchType = searchType;
    }

    @Override
    public void execute() {
        mResult = new ArrayList<ISearchResult>();
        TEngine.nativeQuery(mLine, mFuzzy, mShowProvinceName, mMax, mResult);
    }

    public List<ISearchResult> getResult() {
        return mResult;
    }
}

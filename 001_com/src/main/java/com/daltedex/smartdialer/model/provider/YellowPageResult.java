/*
 * Holds one yellow-page search hit, served to the dialer through the ISearchResult getters, with
 * the type always reported as DATA_YELLOWPAGE. An entry can act as a parent grouping other
 * entries, either with a child count given to the constructor or with child ids collected through
 * addChild. The initial letter and the yellow-page hit info can be set after construction.
 */
package com.daltedex.smartdialer.model.provider;

import java.util.ArrayList;

public class YellowPageResult implements ISearchResult {
    
    /**
     * Source codes for search results; the private constructor means the class only carries
     * constants.
     */
    public static final class Dialer {
        public static final int DATA_UNKNOWN = -1;
        public static final int DATA_ENGINE = 0;
        public static final int DATA_CONTACT = 1;
        public static final int DATA_CALLLOG = 2;
        public static final int DATA_YELLOWPAGE = 3;
        public static final int DATA_APPLICATION = 4;
        
        private Dialer() {
        }
    }

    private long mId;
    private String mName;
    private String mNumber;
    private String []mAttachedNumber;
    private String[] mAliasName;
    private String mExtraName;
    private boolean mIsParent;
    private long mParentId;
    private ArrayList<Long> mChildren;
    private int mChildCount;
    private long mTime;
    private int mInitialLetter;
    
    /**
     * Public as well as exposed through getYPHitInfo and setYPHitInfo, so it can be replaced
     * directly.
     */
    public int[] mYPHitInfo;
    
    @Override
    public int[] getYPHitInfo() {
		return mYPHitInfo;
	}

	public void setYPHitInfo(int[] hitInfo) {
		mYPHitInfo = hitInfo;
	}

	public YellowPageResult(long id, String name, String number, String[] attachedNumber,
            String []altName, String extra, boolean isParent, long parentId,
            int childrenCount, long time, int[] ypHitInfo ) {
        mId = id;
        mName = name;
        mNumber = number;
        mAttachedNumber = attachedNumber;
        mAliasName = altName;
        mExtraName = extra;
        mIsParent = isParent;
        mParentId = parentId;
        mChildCount = childrenCount;
        mTime = time;
        mYPHitInfo = ypHitInfo;
    }
    
    /**
     * The list is made on the first call; ids are appended in call order and duplicates are kept.
     */
    public void addChild(long childId) {
        if (mChildren == null) {
            mChildren = new ArrayList<Long>();
        }
        
        mChildren.add(childId);
    }
    
    @Override
    public String[] getAlias() {
        return mAliasName;
    }

    @Override
    public String getAlt() {
        return mNumber;
    }

    @Override
    public int getAltTag() {
        return 0;
    }
    
    public String[] getAttachedNumber() {
    	return mAttachedNumber;
    }

    // The parent's own entry is counted in addition to its children
    @Override
    public int getChildCount() {
        // An explicit count wins: count 3 with number "5550100" gives 4, while an empty number
        // gives 3. mNumber must be non-null whenever that count is nonzero.
        if (mChildCount != 0) {
            return (mNumber.length() > 0) ? (mChildCount + 1) : mChildCount;
        }
        // With no explicit count, two added children give 3; with neither source the result is 0.
        if (mChildren != null) {
            return (mChildren.size() + 1);
        }
        return 0;
    }

    @Override
    public ArrayList<Long> getChildIds() {
        return mChildren;
    }

    @Override
    public String getExtraName() {
        return mExtraName;
    }

    /**
     * Yellow-page hits carry their match positions in getYPHitInfo instead, so this always returns
     * null.
     */
    @Override
    public byte[] getHitInfo() {
        return null;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Stays 0 until setInitialLetter is called, since the constructor does not set it.
     */
    @Override
    public int getInitialLetter() {
        return mInitialLetter;
    }

    @Override
    public String getMain() {
        return mName;
    }

    public long getParentId() {
        return mParentId;
    }

    public long getTime() {
        return mTime;
    }

    @Override
    public int getType() {
        return Dialer.DATA_YELLOWPAGE;
    }

    @Override
    public boolean isParent() {
        return mIsParent;
    }

    public void setInitialLetter(int initialLetter) {
        mInitialLetter = initialLetter;
    }

}

package com.htc.sphere.operation;

import java.util.HashMap;

/**
 * Abstract class for operation parameters.
 */
public abstract class OperationParams
{
    /** To debug the social network operation */
    protected static final String DEBUG = "debug";

    /** To indicate whether to debug the social network operation */
    protected boolean mDebug = false;

    /********************************************************
    *   Constructor
    *********************************************************/
    public OperationParams(){}

    /**
     * Only the debug entry is read here; a null map leaves mDebug at false.
     */
    public OperationParams(HashMap<String, Object> map)
    {
        if(map != null)
        {
            Object obj = null;

            // convert debug
            obj = map.get(DEBUG);
            // The debug value must be a Boolean, or the cast throws ClassCastException.
            if (obj != null) mDebug = (Boolean) obj;
        }
    }

    /**
     * Convert the list to a hash map
     * @return Hash map of the parameters
     */
    public HashMap<String, Object> getMap()
    {
        // The debug flag is put first, so a subclass writing the same key in getMap(map) overrides
        // it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(DEBUG, mDebug);

        getMap(map);

        return map;
    }

    /**
     * Get the flag to show debug information
     * @return mDebug default false
     */
    public boolean getDebug()
    {
        return mDebug;
    }

    /**
     * Set the flag to show debug information
     * @param enable default false
     */
    public void setDebug(boolean enable)
    {
        mDebug = enable;
    }

    /**
     * Convert and get parameters from the list to a hash map
     */
    protected abstract void getMap(HashMap<String, Object> map);

    /**
     * Recycle the operation parameters
     */
    public abstract void recycle();
}

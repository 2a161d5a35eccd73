package com.htc.sphere.operation;

import android.os.Message;
import android.util.Log;

import com.htc.sphere.social.OperationStatus;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * The abstract class to manage any social network operation.
 */
public abstract class OperationAdapter
{
    private final static String LOG_TAG = "SocialNetworkOperation";

    /** The dispatcher to handle social network operations */
    protected SocialDispatcher mDispatcher;
    /**
     * An integer constants that represents the status of an operation.
     * Value could be one of {@link OperationStatus#MSG_SUCCESS} or {@link OperationStatus#MSG_FAIL}.
     */
    protected int mStatus;
    /** The generic parameters for the social network operation */
    protected OperationParams mParams;
    /** The authentication information for the social network operation */
    protected Auth mSession;

    /********************************************************
    *   Public Getter/Setter Functions
    *********************************************************/

    /**
     * Get the dispatcher to handle social network operations
     * @return The dispatcher
     */
    public SocialDispatcher getDispatcher()
    {
        return mDispatcher;
    }

    /**
     * Set the dispatcher to handle social network operations
     * @param dispatcher The dispatcher
     */
    public void setDispatcher(SocialDispatcher dispatcher)
    {
        mDispatcher = dispatcher;
    }

    /**
     * Get the authentication information for the social network operation
     * @return The authentication information
     */
    @Deprecated
    public Auth getSessoin()
    {
        return mSession;
    }

    /**
     * Get the authentication information for the social network operation
     * @return The authentication information
     */
    public Auth getSession()
    {
        return mSession;
    }

    /**
     * Set the authentication information for the social network operation
     * @param session The authentication information
     */
    @Deprecated
    public void setSessoin(Auth session)
    {
        mSession = session;
    }

    /**
     * Set the authentication information for the social network operation
     * @param session The authentication information
     */
    public void setSession(Auth session)
    {
        mSession = session;
    }

    /**
     * Get the status of this operation
     * @return Value could be {@link OperationStatus#MSG_FAIL} or {@link OperationStatus#MSG_SUCCESS}
     */
    public int getStatus()
    {
        return mStatus;
    }

    public void setStatus (int status)
    {
        mStatus = status;
    }

    /**
     * Get the generic parameters for the social network operation
     * @return Operation parameters
     */
    public OperationParams getParams()
    {
        return mParams;
    }

    /**
     * Set the generic parameters for the social network operation
     * @param mParams Operation parameters
     */
    public void setParams(OperationParams mParams)
    {
        this.mParams = mParams;
    }

    /********************************************************
    *   Constructor
    *********************************************************/
    /**
     * Create a new operation object.
     * @param session to authenticate
     * @param params multiple params to be used inside the operation
     */
    public OperationAdapter(Auth session, OperationParams params)
    {
        mParams = params;
        mSession = session;
    }

    /********************************************************
    *   Operation Functions
    *********************************************************/
    /**
     * Start to execute the social network operation.
     * @throws SocialException will be thrown if any error occurs
     */
    public void start() throws SocialException
    {
        // The simple class name is the method name passed to the dispatcher, so renaming a
        // subclass changes which operation the dispatcher is asked to run.
        String methodName = getClass().getSimpleName();
        // Index 0 holds the params map and index 1 the auth map; a null params or session is sent
        // as an empty map, so the dispatcher always gets two maps.
        Message msg =
        mDispatcher.runOperation(methodName, new HashMap[] {
            mParams != null ? mParams.getMap() : new HashMap<String, Object>(),
            mSession != null ? mSession.getAuthMap() : new HashMap<String, String>()
        });

        // The status is recorded before the success check, so getStatus reflects a failed run even
        // after the exception is thrown.
        mStatus = msg.what;
        Log.d(LOG_TAG, "what " +  msg.what);
        // Any what other than MSG_SUCCESS counts as failure, including every error code that
        // shares a value with it.
        if(msg.what != OperationStatus.MSG_SUCCESS)
        {
            Log.d(LOG_TAG, "msg.obj " +  msg.obj);
            // Wrap exceptions to SocialException;
            throw new SocialException(msg);
        }

        // onResult runs only on success and gets msg.obj unchanged; subclasses must cast it to
        // whatever the dispatcher returns for that method.
        onResult(msg.obj);
    }

    /**
     * Callback function when the social network operation is done.
     */
    protected abstract void onResult(Object result) throws SocialException;

    /********************************************************
    *   Public Functions
    *********************************************************/
    /**
     * Recycle the social network operation.
     */
    public void recycle()
    {
        // Throws NullPointerException if the operation was built with null params, unlike start,
        // which tolerates them.
        mParams.recycle();
    }

    /**
     * Set the flag to show debug information
     * @param enable default false
     */
    public void setDebug(boolean enable)
    {
        // Also throws NullPointerException when params are null.
        mParams.setDebug(enable);
    }

}

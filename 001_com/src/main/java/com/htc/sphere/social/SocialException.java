package com.htc.sphere.social;

import android.os.Message;

/**
 * This class represents an error that occurs when consuming a specific operation.
 * <p>SocialException fields:</p>
 * <ul>
 * <li>{@link #getCode()} which use {@link OperationStatus} to return more info about this error.</li>
 * <li>{@link #getErrorMessage()} returning the real error if a social network API call was done.</li>
 * <li>{@link #getCause()} if the cause is a Exceptions.</li>
 * </ul>
 */
public class SocialException extends Exception {
    //===========================================================
    // Final Class Variables
    //===========================================================
    private static final long serialVersionUID = -5981227470696798516L;

    //===========================================================
    // Class Variables
    //===========================================================
    /** Code of a social network error as defined in the {@link OperationStatus} */
    private int errorCode;

    /** The cause and real error */
    private Throwable throwable;

   /** The message of that error.*/
    private String errorMsg;

    //===========================================================
    // Constructor
    //===========================================================
    public SocialException() {}

    /**
     * Generate a SocialException object with fixed error code and exception which causes it.
     * @param errorCode A code of a social network error as defined in the {@link OperationStatus}
     * @param e Exception which causes the error
     */
    public SocialException(int errorCode, Exception e) {
        // The cause is also stored in throwable, because getCause is overridden to return that
        // field.
        super(e);
        this.errorCode = errorCode;
        this.throwable = e;
    }

    /**
     * Create a SocialException with a previous Exception.
     * @param e Exception which causes the error
     */
    public SocialException(Exception e) {
        // The throwable field is left null here, so getCause falls back to the cause passed to
        // super.
        super(e);
    }

    /**
     * Generate a SocialException object from a msg object.
     * The actual Throwable object from the message will be used as the 'cause' parameter to this super-class constructor, to faithfully reflect possible useful information to this new exception.
     * The arg1 parameter from the message will be used as the new exception's error code.
     * @param msg As the original exception
     */
    public SocialException(Message msg) {
        // A non-null msg.obj must be a Throwable, or the cast throws ClassCastException; a null
        // obj is replaced by an empty Throwable.
        super((msg.obj != null) ? (Throwable) msg.obj : new Throwable());
        // The error code comes from arg1, not from what, which only tells success from failure.
        this.errorCode = msg.arg1;
    }

    /**
     * Generate a SocialException object with fixed error code and error message.
     * @param errorCode A code of a social network error as defined in the {@link OperationStatus}
     * @param message Error message type
     */
    public SocialException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        // Only this constructor sets errorMsg, so getErrorMessage returns null for all the others.
        this.errorMsg = message;
    }

    //===========================================================
    // Public Methods
    //===========================================================
    /**
     * Get Throwable which causes it.
     * @return Throwable object
     */
    @Override
    public Throwable getCause() {
        // Returns the field when set, otherwise the superclass cause passed by the other
        // constructors.
        return throwable != null ? throwable : super.getCause();
    }

    /**
     * Get the error code which is fixed defined in the {@link OperationStatus}
     * @return Error code which use {@link OperationStatus} to return more info about this error.
     */
    public int getCode() {
        return errorCode;
    }

    /**
     * Get the error message after social network API call
     * @return The real error if a social network API call was done.
     */
    public String getErrorMessage() {
        return errorMsg;
    }

    /**
     * Converts SocialException exception.
     * The what parameter from the message will be set to 0 (which means that a call to the operation has failed).
     * The obj parameter from the message will be set to the 'this' SocialException instance.
     * The arg1 parameter from the message will be set the error code
     * @return The message converted from SocialException
     */
    public Message toMessage() {
        // NETWORK_ERROR and MSG_FAIL are both 0, so this is the failure what value that
        // OperationAdapter.start turns back into an exception.
        Message msg = Message.obtain(null, OperationStatus.NETWORK_ERROR);
        msg.obj = this;
        msg.arg1 = errorCode;
        return msg;
    }
}

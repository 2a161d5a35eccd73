package com.htc.sphere.social;

/**
 * A constants interface, used to represent the status of an operation.
 * This interface defines all the constants used by any social network operation to know what is the status result of that operation.
 */
public interface OperationStatus {
    /** Constant used to indicate that the social network service cannot be contacted.*/
    int MSG_FAIL = 0;

    /** Constant used to indicate that all went fine.*/
    int MSG_SUCCESS = 1;

    /** Constant used to indicate that the social network service was not found or no connection available.*/
    int NETWORK_ERROR = 0;

    /** Constant used to indicate an authentication error.*/
    int AUTHENTICTION_ERROR = 2;

    /** Constant used to indicate an API error.*/
    int API_ERROR = 1;

    /** Constant used to indicate an API not exist error.*/
    int API_ERROR_NOT_EXIST = 3;

    /** Constant used to indicate an connection error.*/
    int CONNECTION_ERROR = 4;

    /** Constant returned if the JSON result obtained from the social network service cannot be parsed.*/
    int PARSER_ERROR = 5;

    /** Constant returned when a file operation fails.*/
    int FILE_IO_ERROR = 6;

    /** Constant returned if your APP key has exceeded the maximum frequency limit.*/
    int RATE_LIMIT_ERROR = 7;

    /**
     * Constant returned if not found
     * <br>such as check friendship of not friends
     **/
    int NOT_FOUND_ERROR = 8;

    /**
     * Constant returned if there is any error which is not explicitly defined
     */
    int GENERAL_ERROR = -1;
}

package com.htc.sphere.operation;

import java.util.HashMap;

/**
 * Wrapper of Auth parameters.
 */
public abstract class Auth
{
    /**
     * Constructor
     */
    public Auth()
    {

    }

    /**
     * To support auth parameters such as OAuth, HTTP Authentication
     * @param auth_map The data structure of auth parameters
     */
    public Auth(HashMap<String, String> auth_map)
    {

    }

    /**
     * Get correct auth parameters
     * @return Generated auth parameters
     */
    public abstract HashMap<String, String> getAuthMap();
}

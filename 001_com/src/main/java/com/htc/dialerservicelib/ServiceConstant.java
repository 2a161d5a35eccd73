package com.htc.dialerservicelib;

/**
 * Service constant interface
 */
public interface ServiceConstant {
	/**
	 * Extra key for service binder
	 */
	public final static String EXTRA_KEY_NEW_BINDER = "new_service_binder";
    /**
     * Service CallBack's Params
     */
    public interface CallBack {
    	/**
    	 * Parameter for informing the result of an update for contact catchup
    	 */
        public final int NOTIFY_CATCHUPDATE = 1000;
    }
}

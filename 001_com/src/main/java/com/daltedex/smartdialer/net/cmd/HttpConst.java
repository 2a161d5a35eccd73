/*
 * Shared constants for the HTTP commands: endpoint paths, service hosts and ports, and the numeric
 * result codes the server can return. The error codes are offsets from API_SUCCESS, apart from
 * API_ERROR_NONE_ERROR, which is zero.
 */
package com.daltedex.smartdialer.net.cmd;

/**
* HTTP APIs Constants
*/
public class HttpConst {
  public static final String API_VERIFICATION = "/auth/send_verification";
  public static final String API_LOGIN = "/auth/login";

  public static final int DALTEDEX_SERVICE_HOST_PORT_HTTP = 80;
  public static final int DALTEDEX_SERVICE_HOST_PORT_HTTPS = 443;

  public static final String DALTEDEX_SERVICE_HOST_NORMAL = "service.example"; 
  public static final String DALTEDEX_SERVICE_HOST_OPT = "opt.service.example";

  public static final int API_SUCCESS = 2000;
  public static final int API_ERROR_NONE_ERROR = 0;
  /**
   * The error codes run from 2000 - 1000 = 1000 (input error) up to 2000 - 994 = 1006 (access
   * denied), one apart, so they never collide with API_SUCCESS or with API_ERROR_NONE_ERROR.
   */
  public static final int API_ERROR_INPUT_ERROR = API_SUCCESS - 1000;
  public static final int API_ERROR_TOKEN_INVALID = API_SUCCESS - 999;
  public static final int API_ERROR_TOKEN_UPDATED = API_SUCCESS - 998;
  public static final int API_ERROR_NEED_HISTORY = API_SUCCESS - 997;
  public static final int API_ERROR_RETRY_LATER = API_SUCCESS - 996;
  public static final int API_ERROR_TOKEN_EXPIRED = API_SUCCESS - 995;
  public static final int API_ERROR_ACCESS_DENIED = API_SUCCESS - 994;
  
}

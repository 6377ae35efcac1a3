package com.tencent.estv.shadow.common.whitelist;

import java.util.Map;

/**
 * The auth answer: the session token, the API hosts and the values of the asked config keys.
 */
public class AuthBean {
    public String auth_token;
    public String[] api_ap_list;
    public Map<String, String> cfg;
}

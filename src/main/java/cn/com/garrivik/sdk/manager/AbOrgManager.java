/*
 * Builds organization requests and sends each one through one shared OrgApi, passing the caller's
 * ABCallBack straight through. Input objects are created per call, and each is filled with a
 * single field. The null first argument is the token slot the class comment describes.
 */
package cn.com.garrivik.sdk.manager;

import cn.com.garrivik.sdk.cloudapi.api.OrgApi;
import cn.com.garrivik.sdk.cloudapi.model.org.AbJoinOrgInput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbJoinOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbNewOrgInput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbNewOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbOrgLoginOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbOrgOutput;
import cn.com.garrivik.sdk.inter.ABCallBack;

/**
 * The organization calls. The user login that would give them an auth token is not part of this
 * app (AbUserApi is out of the build), so they go without the X-Auth-Token header (a null token).
 */
public class AbOrgManager {

    /**
     * One OrgApi serves every call from this manager.
     */
    private final OrgApi api = new OrgApi();
    private String loginOrg;
    private String switchOrg;

    public void getOrg(String orgId, ABCallBack<AbOrgOutput> callBack) {
        api.getOrg(null, orgId, callBack);
    }

    public void orgLogin(String orgId, ABCallBack<AbOrgLoginOutput> callBack) {
        api.loginOrg(null, orgId, callBack);
    }

    public void joinOrg(String inviteCode, ABCallBack<AbJoinOrgOutput> callBack) {
        // A fresh input per call, so separate calls never share a request object.
        AbJoinOrgInput input = new AbJoinOrgInput();
        input.invite_code = inviteCode;
        api.joinOrg(null, input, callBack);
    }

    public void newOrg(String name, ABCallBack<AbNewOrgOutput> callBack) {
        AbNewOrgInput input = new AbNewOrgInput();
        input.name = name;
        api.newOrg(null, input, callBack);
    }

    /** The organization the user logged in to, kept for the calls that follow. */
    public void setLoginOrg(String orgId) {
        // Only stores the id; no request is sent, and the next call replaces it.
        loginOrg = orgId;
    }

    /** The organization the user switched to, kept for the calls that follow. */
    public void setSwitchOrg(String orgId) {
        // Only stores the id; no request is sent, and the next call replaces it.
        switchOrg = orgId;
    }
}

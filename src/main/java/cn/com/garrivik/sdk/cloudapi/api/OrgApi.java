/*
 * Wraps organization endpoints: fetching an organization, logging into one with or without a role,
 * joining one, and creating one. Each method takes the caller's auth token, sends it as
 * X-Auth-Token, and follows the same chain as the other API classes: a proxy from the shared
 * Retrofit helper, the call on the io scheduler, and the result through AbHttpSubscriber to the
 * callback on the ui scheduler. The first three address the organization by id in the path; join
 * and create carry their data in a request body under a different path prefix.
 */
package cn.com.garrivik.sdk.cloudapi.api;

import cn.com.garrivik.sdk.cloudapi.model.org.AbJoinOrgInput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbJoinOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbNewOrgInput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbNewOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbOrgLoginOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.AbOrgOutput;
import cn.com.garrivik.sdk.cloudapi.model.org.LoginOrgWithRoleInput;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.core.net.retrofit.AbApi;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class OrgApi extends AbApi {
    public interface Service {
        /**
         * org_id is not marked encoded, so Retrofit percent-escapes the id; an id "a/b" is sent as
         * "a%2Fb" and stays one path segment.
         */
        @GET("/identity/v2/organization/{org_id}")
        Observable<Response<AbOrgOutput>> getOrg(@Header("X-Auth-Token") String token,
                                                 @Path(value="org_id") String orgId);

        /**
         * Same path as loginOrgWithRole; this one posts no body, while the other adds the role
         * input.
         */
        @POST("/identity/v2/organization/{org_id}/login")
        Observable<Response<AbOrgLoginOutput>> loginOrg(@Header("X-Auth-Token") String token,
                                                         @Path(value="org_id") String orgId);

        @POST("/identity/v2/organization/{org_id}/login")
        Observable<Response<AbOrgLoginOutput>> loginOrgWithRole(@Header("X-Auth-Token") String token,
                                                                 @Path(value="org_id") String orgId,
                                                                 @Body LoginOrgWithRoleInput body);
        /**
         * Join and create use the /cloud/v1 prefix instead of /identity/v2; because both paths
         * start with a slash, they resolve from the host root of the base URL.
         */
        @POST("/cloud/v1/user/orgauth")
        Observable<Response<AbJoinOrgOutput>> joinOrg(@Header("X-Auth-Token") String token,
                                                       @Body AbJoinOrgInput body);

        @POST("/cloud/v1/org")
        Observable<Response<AbNewOrgOutput>> newOrg(@Header("X-Auth-Token") String token,
                                                     @Body AbNewOrgInput body);
    }

    /**
     * Calls the AbApi constructor explicitly and declares no fields of its own.
     */
    public OrgApi() {
        super();
    }

    public void getOrg(String authToken, String orgId, AbRequestCallBack<AbOrgOutput> callback) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .getOrg(authToken, orgId)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }

    public void loginOrg(String authToken, String orgId, AbRequestCallBack<AbOrgLoginOutput> callback) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .loginOrg(authToken, orgId)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }

    /**
     * The role input goes in the body while the org id stays in the path, so the same org id can
     * be sent with different role inputs.
     */
    public void loginOrgWithRole(String authToken, String orgId,
                                 LoginOrgWithRoleInput input,
                                 AbRequestCallBack<AbOrgLoginOutput> callback) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .loginOrgWithRole(authToken, orgId, input)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }

    public void joinOrg(String authToken, AbJoinOrgInput input, AbRequestCallBack<AbJoinOrgOutput> callback) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .joinOrg(authToken, input)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }

    /**
     * No org id is passed; the request body alone describes the organization to create.
     */
    public void newOrg(String authToken, AbNewOrgInput input, AbRequestCallBack<AbNewOrgOutput> callback) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .newOrg(authToken, input)
                .subscribeOn(ioScheduler())
                .observeOn(uiScheduler())
                .subscribe(new AbHttpSubscriber<>(callback, this));
    }
}

/*
 * Wraps the identity service's account endpoints: login in two API generations, registration,
 * password changes, token exchange, binding a phone, an email or a language, and reading or
 * patching the profile. Each public method follows one path: get the shared Retrofit helper,
 * create a proxy for Service, call the matching endpoint, run it on the io scheduler, observe on
 * the ui scheduler, and subscribe an AbHttpSubscriber that forwards the outcome to the caller's
 * callback. Register, both logins and password reset send a context token in X-Temp-Token; logout,
 * token exchange, password change, language and profile calls send X-Auth-Token; phone and email
 * binding send both; the existence check sends neither.
 */
package cn.com.garrivik.sdk.cloudapi.api;

import cn.com.garrivik.sdk.cloudapi.model.user.AbUSerUpdateUserProfileOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserBindEmailInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserBindEmailOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserBindLocalInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserBindLocalOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserBindPhoneInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserBindPhoneOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserExchangeTokenInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserExchangeTokenOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserExistenceOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserGetProfileOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserLoginInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserLoginInputV3;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserLoginOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserLoginOutputV3;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserLogoutOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserModifyPasswordInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserModifyPasswordOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserRegisterInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserRegisterOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserResetPasswordInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserResetPasswordOutput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserUpdateUserAvatarInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserUpdateUserNickNameInput;
import cn.com.garrivik.sdk.cloudapi.model.user.AbUserUpdateUserProfileInput;
import cn.com.garrivik.sdk.core.net.AbRequestCallBack;
import cn.com.garrivik.sdk.core.net.retrofit.AbApi;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class AbUserApi extends AbApi {
    /**
     * Each method returns Observable<Response<T>>, so an HTTP error status arrives as a normal
     * emission wrapped in Response rather than as an error; only transport failures reach onError,
     * and AbHttpSubscriber sees the status and body either way.
     */
    public interface Service {
        /**
         * The v3 login has its own path, input and output types, so both login generations stay
         * callable side by side.
         */
        @POST("/identity/v3/admin/login")
        Observable<Response<AbUserLoginOutputV3>> loginV3(@Header("X-Temp-Token") String tempToken, @Body
                AbUserLoginInputV3 body);

        @POST("/identity/v2/admin/login")
        Observable<Response<AbUserLoginOutput>> login(@Header("X-Temp-Token") String tempToken, @Body
                AbUserLoginInput body);

        @POST("/identity/v2/admin/logout")
        Observable<Response<AbUserLogoutOutput>> logout(@Header("X-Auth-Token") String authToken);

        /**
         * With encoded = true Retrofit inserts the value verbatim without escaping it, so the
         * caller must pass an already encoded name, which userExist does.
         */
        @GET("/identity/v2/admin/register/{user_name}")
        Observable<Response<AbUserExistenceOutput>> userExist(@Path(value="user_name",encoded = true) String name);

        /**
         * A PATCH whose only input is the current auth token header; whatever the service issues
         * in return arrives as AbUserExchangeTokenOutput.
         */
        @PATCH("/identity/v2/admin/token")
        Observable<Response<AbUserExchangeTokenOutput>> exchangeToken(@Header("X-Auth-Token") String authToken);

        @PATCH("/identity/v2/admin/password")
        Observable<Response<AbUserModifyPasswordOutput>> modifyPassword(@Header("X-Auth-Token") String authToken,
                                                                        @Body AbUserModifyPasswordInput body);

        @POST("/identity/v2/admin/register")
        Observable<Response<AbUserRegisterOutput>> register(@Header("X-Temp-Token") String tempToken, @Body
                AbUserRegisterInput body);

        @POST("/identity/v2/admin/reset")
        Observable<Response<AbUserResetPasswordOutput>> resetPassword(@Header("X-Temp-Token") String tempToken, @Body
                AbUserResetPasswordInput body);

        /**
         * The second header parameter is named header2 but binds to X-Temp-Token, the same header
         * that bindEmail calls tempToken.
         */
        @PUT("/identity/v2/admin/phone")
        Observable<Response<AbUserBindPhoneOutput>> bindPhone(@Header("X-Auth-Token") String authToken,
                                                              @Header("X-Temp-Token") String header2, @Body
                                                                  AbUserBindPhoneInput body);

        @PUT("/identity/v2/admin/email")
        Observable<Response<AbUserBindEmailOutput>> bindEmail(@Header("X-Auth-Token") String authToken,
                                                              @Header("X-Temp-Token") String tempToken,
                                                              @Body AbUserBindEmailInput body);

        @PUT("/identity/v2/admin/language")
        Observable<Response<AbUserBindLocalOutput>> bindLocal(@Header("X-Auth-Token") String authToken, @Body
                AbUserBindLocalInput body);

        @GET("/identity/v2/admin/info")
        Observable<Response<AbUserGetProfileOutput>> getProfile(@Header("X-Auth-Token") String authToken);

        /**
         * This method and the next two send PATCH to the same profile path and differ only in body
         * type, so the fields sent depend on which input class the caller picks.
         */
        @PATCH("/identity/v2/admin/profile")
        Observable<Response<AbUSerUpdateUserProfileOutput>> updateProfile(@Header("X-Auth-Token") String authToken, @Body AbUserUpdateUserProfileInput body);

        @PATCH("/identity/v2/admin/profile")
        Observable<Response<AbUSerUpdateUserProfileOutput>> updateNickName(@Header("X-Auth-Token") String authToken, @Body AbUserUpdateUserNickNameInput body);

        @PATCH("/identity/v2/admin/profile")
        Observable<Response<AbUSerUpdateUserProfileOutput>> updateAvatar(@Header("X-Auth-Token") String authToken, @Body AbUserUpdateUserAvatarInput body);
    }

    /**
     * Declares no fields; each method gets its proxy from the shared helper at call time.
     */
    public AbUserApi() {
    }

    public void register(String contextToken, AbUserRegisterInput input,
                         AbRequestCallBack<AbUserRegisterOutput> callBack) {
        // create() runs on each call instead of reusing a cached proxy, and the request is only
        // sent once subscribe() attaches the AbHttpSubscriber, which receives this instance as its
        // second argument.
        AbRetrofitHelper.sharedInstance().create(Service.class).register(contextToken, input).subscribeOn(ioScheduler
                ()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    public void login(String contextToken, AbUserLoginInput input, AbRequestCallBack<AbUserLoginOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).login(contextToken, input).subscribeOn(ioScheduler())
                .observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    public void loginV3(String contextToken, AbUserLoginInputV3 input,
                        AbRequestCallBack<AbUserLoginOutputV3> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class)
                .loginV3(contextToken, input).subscribeOn(ioScheduler())
                .observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * Sends only X-Auth-Token with no body; this method keeps no state, so any token the caller
     * holds is not cleared here.
     */
    public void logout(String token, AbRequestCallBack<AbUserLogoutOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).logout(token).subscribeOn(ioScheduler()).observeOn
                (uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    // The path parameter is declared as already encoded, so the name is URL-encoded here.
    public void userExist(String name, AbRequestCallBack<AbUserExistenceOutput> callBack) throws  UnsupportedEncodingException {
        AbRetrofitHelper.sharedInstance().create(Service.class).userExist(URLEncoder.encode(name,"utf-8")).subscribeOn(ioScheduler
                ()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    public void modifyPassword(String token, AbUserModifyPasswordInput input,
                               AbRequestCallBack<AbUserModifyPasswordOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).modifyPassword(token, input).subscribeOn(ioScheduler())
                .observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    public void resetPassword(String contextToken, AbUserResetPasswordInput input,
                              AbRequestCallBack<AbUserResetPasswordOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).resetPassword(contextToken, input).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * contextToken goes out as X-Temp-Token and token as X-Auth-Token; swapping the two arguments
     * sends each token under the other header.
     */
    public void bindPhone(String token, String contextToken, AbUserBindPhoneInput input,
                          AbRequestCallBack<AbUserBindPhoneOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).bindPhone(token, contextToken, input).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * Named bindMail here but calls the bindEmail endpoint, with the same header order as
     * bindPhone.
     */
    public void bindMail(String token, String contextToken, AbUserBindEmailInput input,
                         AbRequestCallBack<AbUserBindEmailOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).bindEmail(token, contextToken, input).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    public void bindLocal(String token, AbUserBindLocalInput input,
                          AbRequestCallBack<AbUserBindLocalOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).bindLocal(token, input).subscribeOn(ioScheduler())
                .observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * Only input.authToken is read and sent as X-Auth-Token; a null input throws
     * NullPointerException on the calling thread before any request is built.
     */
    public void exchangeToken(AbUserExchangeTokenInput input,
                              AbRequestCallBack<AbUserExchangeTokenOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).exchangeToken(input.authToken).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * A GET that sends only the auth token and returns the profile as AbUserGetProfileOutput.
     */
    public void getProfile(String token, AbRequestCallBack<AbUserGetProfileOutput> callBack) {
        AbRetrofitHelper.sharedInstance().create(Service.class).getProfile(token).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * Sends the full profile input; updateNickName and updateAvatar hit the same endpoint with
     * narrower bodies and share this output type.
     */
    public void updateProfile(String token, AbUserUpdateUserProfileInput body, AbRequestCallBack<AbUSerUpdateUserProfileOutput> callBack){
        AbRetrofitHelper.sharedInstance().create(Service.class).updateProfile(token,body).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    public void updateNickName(String token, AbUserUpdateUserNickNameInput body, AbRequestCallBack<AbUSerUpdateUserProfileOutput> callBack){
        AbRetrofitHelper.sharedInstance().create(Service.class).updateNickName(token,body).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }

    /**
     * The last of the three profile PATCH wrappers; only the avatar body type sets it apart from
     * updateProfile.
     */
    public void updateAvatar(String token, AbUserUpdateUserAvatarInput body, AbRequestCallBack<AbUSerUpdateUserProfileOutput> callBack){
        AbRetrofitHelper.sharedInstance().create(Service.class).updateAvatar(token,body).subscribeOn
                (ioScheduler()).observeOn(uiScheduler()).subscribe(new AbHttpSubscriber<>(callBack, this));
    }
}

/*
 * Wraps the kid-role endpoints reached over NatsClient. Each public getter first checks that
 * UUIDManager holds app info with a roleId for aiananasAppGroup, then builds an API path and
 * optional parameter JSON and hands them to request. request signs and encrypts the call, then
 * decrypts the reply before a NatsDataCallback parses it into models for the caller's
 * NatsHelperCallback. The constructor installs the NatsClient configuration, so an instance must
 * exist before any request goes out. getKidsEvent chains into getCourseScheduleApps, which calls
 * getAppsForEvent for one schedule at a time, and onFailed(true) arises only from a 401 reply.
 */
package cn.com.garrivik.abdatabase.helper;

import android.content.Context;

import cn.com.garrivik.abdatabase.model.AppRule;
import cn.com.garrivik.abdatabase.model.LockScreenPlan;
import cn.com.garrivik.abdatabase.model.NetworkPlan;
import cn.com.garrivik.abdatabase.model.Schedule;
import cn.com.garrivik.abdatabase.model.UserRoleOutput;
import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.natsclient.Config;
import cn.com.garrivik.natsclient.NatsClient;
import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestCallback;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.natsclient.message.RequestMessageHeader;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class NatsHelper {
    /**
     * Returned by roleId when there is no app info, no roleId, or a roleId that does not parse as
     * an integer.
     */
    public static final int INVALID_ROLE_ID = -1;

    /**
     * Group key passed to UUIDManager for both the app info (roleId, vKey) and the kids UUID, so
     * every request depends on what is stored under it.
     */
    public static final String aiananasAppGroup = "aiananasKidsAppGroup";

    /**
     * Used on every call for BizCache, UUIDManager, the connectivity check and device info.
     */
    private Context context;

    public NatsHelper(Context ctx) {
        this.context = ctx;
        // NatsClient.setConfig is static, so constructing another NatsHelper replaces the server,
        // user name and password for all NatsClient users with whatever BizCache holds at that
        // moment.
        Config config = new Config(BizCache.getNatsServer(this.context),
                BizCache.getNatsUserName(this.context),
                BizCache.getNatsPassword(this.context), 3);
        NatsClient.setConfig(config);
    }


    /**
     * Fetches schedules for totalDays starting at fromDate for the stored role and merges them
     * across events without duplicate ids. It then fills in apps for event_type 1001 schedules
     * before reporting to callback.
     */
    public void getKidsEvent(Date fromDate, int totalDays, NatsHelperCallback<ArrayList<Schedule>> callback) {
        final ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null || info.roleId == null) {
            callback.onFailed(false);
            return;
        }
        String API = "/v1/role/" + info.roleId + "/event";

        // Only the calendar day of fromDate is sent, formatted in the device's default time zone;
        // its time of day is dropped.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateForKids = formatter.format(fromDate);

        // Serialized to JSON here and parsed back into a map inside request, where it travels as
        // url_params.
        Map<String, String> paramMap = new HashMap<>();

        paramMap.put("from_date", dateForKids);
        paramMap.put("total_days", String.valueOf(totalDays));

        this.request(API,
                RequestMessageHeader.GET,
                GsonUtil.toJson(paramMap),
                "", new NatsDataCallback() {
                    @Override
                    public void onSuccess(ResponseMessage message) {
                        Schedule.Calendar calendar = GsonUtil.fromJson(message.data, Schedule.Calendar.class);
                        ArrayList<Schedule> eventSchedules = new ArrayList<>();

                        // Flattens every event's schedule list into one list, keeping the first
                        // Schedule seen for each id in the order met; e.g. events with ids [5, 7]
                        // and [7, 9] yield [5, 7, 9].
                        if (calendar != null && calendar.events != null) {
                            for (int i = 0; i < calendar.events.size(); i++) {
                                ArrayList<Schedule> schedules = calendar.events.get(i).schedule;
                                if (schedules != null) {
                                    for (int j = 0; j < schedules.size(); j++) {
                                        Schedule schedule = schedules.get(j);
                                        boolean exist = false;
                                        // Linear scan over the schedules already kept, so the
                                        // merge costs time quadratic in the number of schedules.
                                        for (int k = 0; k < eventSchedules.size(); k++) {
                                            if (eventSchedules.get(k).id == schedule.id) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            eventSchedules.add(schedule);
                                        }
                                    }
                                }
                            }
                        }

                        // 调用 getCourseScheduleApps 从网络获取 事件关联的 appstore 信息
                        // 需要递归调用，所以传入起始深度和最大深度
                        getCourseScheduleApps(eventSchedules, 0, 30, callback);
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        // A failure of the event query itself is passed on unchanged, and no app
                        // lookups run.
                        callback.onFailed(isUnauthorized);
                    }
                });
    }

    /**
     * Fills apps for one event_type 1001 schedule per call and calls itself with startPoint + 1
     * from the async callback, so lookups run strictly one after another. It reports the same,
     * mutated list once no such schedule still has apps == null or once startPoint reaches
     * totalCount. With totalCount 30 and 40 such schedules, the last 10 keep apps == null. A null
     * or empty list goes straight to onSuccess.
     */
    public void getCourseScheduleApps(ArrayList<Schedule> eventSchedules, int startPoint, int totalCount, NatsHelperCallback<ArrayList<Schedule>> callback) {
        //递归深度不能超过 totalCount
        if (eventSchedules != null && eventSchedules.size() > 0 && startPoint < totalCount) {
            Schedule schedule = null;
            //拿到 课程 无缓存的schedule: event_type == 1001 && schedule.apps == null
            for (int i = 0; i < eventSchedules.size(); i++) {
                Schedule candidate = eventSchedules.get(i);
                // apps == null marks a schedule as not yet fetched. Every outcome below sets it to
                // a list, which lets the next call move past this schedule instead of fetching it
                // again without end.
                if (candidate.event_type == 1001 && candidate.apps == null) {
                    schedule = candidate;
                    break;
                }
            }
            //拿到 课程（从远端取得全量数据）
            if (schedule != null) {
                final Schedule finalSchedule = schedule;
                this.getAppsForEvent(schedule.id, new NatsHelperCallback<ArrayList<AppRule.AppStore>>() {
                    @Override
                    public void onSuccess(ArrayList<AppRule.AppStore> apps) {
                        // An empty answer still counts as fetched, so the next pass takes the next
                        // course.
                        finalSchedule.apps = new ArrayList<>();
                        if (apps != null && apps.size() > 0) {
                            for (AppRule.AppStore app : apps) {
                                // Keeps only entries with is_android == 1 that carry a
                                // packageName, so apps holds package names rather than AppStore
                                // objects.
                                if (app.is_android == 1 && app.packageName != null) {
                                    finalSchedule.apps.add(app.packageName);
                                }
                            }
                        }
                        //递归遍历，直至所有 课程的apps有值
                        getCourseScheduleApps(eventSchedules, startPoint + 1, totalCount, callback);
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        // A 401 aborts the whole chain without delivering the partial results. Any
                        // other failure counts the schedule as having no apps, and the chain goes
                        // on.
                        if (isUnauthorized) {
                            callback.onFailed(true);
                        } else {
                            finalSchedule.apps = new ArrayList<>();
                            //递归遍历，直至所有 课程的apps有值
                            getCourseScheduleApps(eventSchedules, startPoint + 1, totalCount, callback);
                        }
                    }
                });
            } else {
                callback.onSuccess(eventSchedules);
            }
        } else //递归停止，返回 eventSchedules 数据
        {
            callback.onSuccess(eventSchedules);
        }
    }

    /**
     * Requires a stored roleId like the other calls, even though the path uses only eventID. A
     * reply that throws while parsing is still reported through onSuccess with an empty list.
     */
    private void getAppsForEvent(final int eventID, NatsHelperCallback<ArrayList<AppRule.AppStore>> callback){
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null || info.roleId == null) {
            callback.onFailed(false);
            return;
        }

        String API = "/v1/event/"+eventID+"/appstore";

        this.request(API,
                RequestMessageHeader.GET,
                "",
                "",
                new NatsDataCallback() {
                    @Override
                    public void onSuccess(ResponseMessage message) {
                        ArrayList<AppRule.AppStore> list = new ArrayList<>();
                        try {
                            // The TypeToken carries the generic element type so Gson builds
                            // AppStore elements rather than untyped maps.
                            Type appListType = new TypeToken<ArrayList<AppRule.AppStore>>() {
                            }.getType();
                            list = GsonUtil.fromJson(message.data, appListType);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        callback.onFailed(isUnauthorized);
                    }
                }
        );
    }


    /**
     * Looks through the kid roles the server returns for the one whose id, as a string, equals the
     * stored roleId ignoring case. If several match, the last one wins. No kids or no match
     * reports onFailed(false).
     */
    public void getCurrentKid(NatsHelperCallback<UserRoleOutput.UserRole> callback) {
        final ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null || info.roleId == null) {
            callback.onFailed(false);
            return;
        }
        String URL = "/v1/role/kid";
        this.request(URL,
                RequestMessageHeader.GET,
                "",
                "",
                new NatsDataCallback() {
                    @Override
                    public void onSuccess(ResponseMessage message) {
                        UserRoleOutput kidRole = GsonUtil.fromJson(message.data, UserRoleOutput.class);
                        UserRoleOutput.UserRole currentKid = null;
                        if (kidRole != null && kidRole.kid != null && kidRole.kid.size() > 0) {
                            for (UserRoleOutput.UserRole kid : kidRole.kid) {
                                // info was captured before the request, so the roleId compared
                                // here is the one present when the call started.
                                if (info.roleId.equalsIgnoreCase(String.valueOf(kid.id))) {
                                    currentKid = kid;
                                }
                            }
                        }
                        if (currentKid != null) {
                            callback.onSuccess(currentKid);
                        } else {
                            callback.onFailed(false);
                        }
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        callback.onFailed(isUnauthorized);
                    }
                }
        );
    }

    /**
     * Parses the reply as a list of NetworkPlan. A parse exception is printed and an empty list is
     * still delivered through onSuccess, so callers cannot tell it apart from having no plans.
     */
    public void getKidNetworkPlan(NatsHelperCallback<ArrayList<NetworkPlan>> callback) {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null || info.roleId == null) {
            callback.onFailed(false);
            return;
        }

        String URL = "/v1/role/" + info.roleId + "/event/plan";
        this.request(URL,
                RequestMessageHeader.GET,
                "",
                "",
                new NatsDataCallback() {
                    @Override
                    public void onSuccess(ResponseMessage message) {
                        ArrayList<NetworkPlan> plans = new ArrayList<>();
                        try {
                            Type planListType = new TypeToken<ArrayList<NetworkPlan>>() {
                            }.getType();
                            plans = GsonUtil.fromJson(message.data, planListType);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        callback.onSuccess(plans);
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        callback.onFailed(isUnauthorized);
                    }
                }
        );
    }

    /**
     * Same handling as getKidNetworkPlan, except that a literal "{}" reply, compared ignoring
     * case, is answered with an empty list without parsing.
     */
    public void getKidLockScreenPlan(NatsHelperCallback<ArrayList<LockScreenPlan>> callback) {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null || info.roleId == null) {
            callback.onFailed(false);
            return;
        }
        String URL = "/v1/role/" + info.roleId + "/event/lockscreen/plan";
        this.request(URL, RequestMessageHeader.GET,
                "",
                "", new NatsDataCallback() {
                    @Override
                    public void onSuccess(ResponseMessage message) {
                        ArrayList<LockScreenPlan> plans = new ArrayList<>();
                        //解决接口返回空{},带来的解析异常
                        if (message.data != null && message.data.equalsIgnoreCase("{}")) {

                        } else {
                            try {
                                Type planListType = new TypeToken<ArrayList<LockScreenPlan>>() {}.getType();
                                plans = GsonUtil.fromJson(message.data, planListType);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onSuccess(plans);
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        callback.onFailed(isUnauthorized);
                    }
                }
        );
    }

    /**
     * Asks for the rules matching action in a single page of up to 999 entries, and no further
     * pages are requested. Parsed rules pass through AppRule.androidRules before delivery.
     */
    public void getAppStoreRule(int action, NatsHelperCallback<ArrayList<AppRule>> callback) {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null || info.roleId == null) {
            callback.onFailed(false);
            return;
        }

        String URL = "/v1/kid/role/" + info.roleId + "/appstore/rule";
        LoadAppstoreRuleParams params = new LoadAppstoreRuleParams();
        params.action = action;
        params.page_num = 1;
        params.page_size = 999;
        this.request(URL, RequestMessageHeader.GET,
                GsonUtil.toJson(params),
                "",
                new NatsDataCallback() {
                    @Override
                    public void onSuccess(ResponseMessage message) {
                        ArrayList<AppRule> rules = new ArrayList<>();
                        //解决接口返回空{},带来的解析异常
                        if (message.data != null && message.data.equalsIgnoreCase("{}")) {
                        } else {
                            try {
                                Type typeList = new TypeToken<ArrayList<AppRule>>() {
                                }.getType();
                                rules = GsonUtil.fromJson(message.data, typeList);

                                // If an exception is thrown, its message is logged at debug level
                                // and rules is delivered as it stood at that point, which is the
                                // empty list when parsing failed.
                                rules = AppRule.androidRules(rules);
                            } catch (Exception ex) {
                                AbLogger.d(ex.getLocalizedMessage());
                            }
                        }
                        callback.onSuccess(rules);
                    }

                    @Override
                    public void onFailed(boolean isUnauthorized) {
                        callback.onFailed(isUnauthorized);
                    }
                }
        );
    }

    /**
     * Parses the stored roleId as an int; missing info, a missing roleId or a non-numeric value
     * such as "abc" all yield INVALID_ROLE_ID.
     */
    public int roleId() {
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info != null && info.roleId != null) {
            try {
                return Integer.parseInt(info.roleId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return INVALID_ROLE_ID;
    }

    /**
     * Sends one signed, encrypted request and answers through callback. Being offline, missing app
     * info, a missing UUID or a crypto error fails at once with onFailed(false), before anything
     * is sent. The header string is AES-encrypted with sum1, while paraJson is parsed into a plain
     * map sent as url_params. A reply with ret_code 200 and non-empty data has its data decrypted
     * with the same sum1 and goes to onSuccess. A 401 gives onFailed(true), and every other
     * outcome gives onFailed(false), including timeouts and transport errors.
     */
    public void request(final String API, String method,
                         final String paraJson,
                         final String header,
                         final NatsDataCallback callback) {
        //无网络，直接返回错误码
        if (!NetWorkUtils.isConnected(this.context)) {
            callback.onFailed(false);
            return;
        }

        // Combined with rdm into sum1 below. The reply is decrypted with that same sum1, which the
        // reply callback captures.
        String componentRDM = AbConfigurationHelper.getInstance().platfromEncD(null);

        // sip
        String componentSIP = RequestMessage.KIDS_REPLY;

        // rdm is both the message id handed to NatsClient.request and an input to sum1 and sum2,
        // which ties the key and the signature to this request.
        String rdm = NatsRequest.genMessageId(componentSIP);

        // vk
        ApplicationInfo info = UUIDManager.getInstance().getAppInfo(this.context, aiananasAppGroup);
        if (info == null) {
            callback.onFailed(false);
            return;
        }
        // vk feeds the signature sum2 and is sent hashed as sum3.
        String vk = info.vKey;

        String componentUUID;
        try {
            // A thrown exception, or a null result from getKidsUUID dereferenced for uuid, is
            // caught below and becomes onFailed(false).
            componentUUID = UUIDManager.getInstance().getKidsUUID(this.context, aiananasAppGroup).uuid;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        }

        // sum1: 请求体加解密的 key；sum2: 签名；sum3: vk 的 sha1
        String sum1;
        String sum2;
        String sum3;
        try {
            sum1 = AbCrypto.md5(componentRDM + rdm);
            sum2 = AbCrypto.md5(vk + componentUUID + rdm);
            sum3 = AbCrypto.sha1(vk);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        }

        String data;
        try {
            // Every cipher exception here ends the call with onFailed(false) before anything is
            // sent.
            data = AbCrypto.aes256CBCPadEncrypt(header, sum1);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            callback.onFailed(false);
            return;
        }

        // Callers pass "" when they have no parameters. A null parse result falls back to an empty
        // map, so RequestMessage always receives a map.
        HashMap url_params = GsonUtil.fromJson(paraJson, HashMap.class);
        if (url_params == null) {
            url_params = new HashMap<>();
        }

        // Alongside the method, path, params and encrypted header, the message carries sum3 and
        // sum2. It also carries the host name and brand from VendorHelper, plus the app version,
        // OS and device software from BizCache.
        RequestMessage message = new RequestMessage(method,
                API,
                url_params,
                sum3,
                sum2,
                data,
                VendorHelper.getHostName(this.context),
                VendorHelper.getBrand(),
                BizCache.getAppVersion(this.context),
                BizCache.getOS(this.context),
                BizCache.getDeviceSoftware(this.context));


        // Published on KIDS_SUBJECT with KIDS_REPLY as the reply subject. The RequestCallback
        // below runs when NatsClient delivers a reply, times out or reports an error.
        NatsClient.request(rdm, RequestMessage.KIDS_SUBJECT,
                RequestMessage.KIDS_REPLY,
                message,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A reply that is not JSON, or that has no data key, throws
                            // JSONException here and ends in onFailed(false).
                            JSONObject jsonObject = new JSONObject(response);


                            //data 字段经常出现 [{"ret_code":200,"ret_info":"","data":[]}，需要先预处理，否则下列解析异常，因为 data 是 字符串
                            if (!(jsonObject.get("data") instanceof String)) {
                                // Because non-string data is blanked, a 200 reply whose data is an
                                // array or object reaches the empty-text branch below and is
                                // reported as a failure.
                                jsonObject.put("data", "");
                            }
                            response = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailed(false);
                            return;
                        }

                        ResponseMessage m = GsonUtil.fromJson(response, ResponseMessage.class);
                        if (m != null) {
                            // Only a 200 with non-empty data can succeed; a 200 with empty data is
                            // a failure as well.
                            if (m.ret_code == 200) {
                                String text = m.data;
                                if (!StringUtils.isEmpty(text)) {
                                    try {
                                        // Decrypts with this request's sum1. An
                                        // IllegalArgumentException is caught here alongside the
                                        // cipher exceptions, and like them it becomes
                                        // onFailed(false).
                                        m.data = AbCrypto.aes256CBCPadDecrypt(text, sum1);
                                        callback.onSuccess(m);
                                    } catch (NoSuchPaddingException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    } catch (InvalidAlgorithmParameterException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    } catch (InvalidKeyException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    } catch (BadPaddingException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    } catch (IllegalBlockSizeException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                        callback.onFailed(false);
                                    }
                                } else {
                                    m.data = "";
                                    callback.onFailed(false);
                                }
                            } else if (m.ret_code == 401) {
                                // The only place isUnauthorized becomes true; every helper method
                                // forwards it unchanged.
                                callback.onFailed(true);
                            } else {
                                callback.onFailed(false);
                            }
                        } else {
                            callback.onFailed(false);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Timeouts and transport errors are reported the same way as any other
                        // non-401 failure.
                        callback.onFailed(false);
                    }

                    @Override
                    public void onError(AbException e) {
                        callback.onFailed(false);
                    }
                });
    }

    /**
     * Receives a ResponseMessage whose data has already been decrypted to plain text.
     */
    public interface NatsDataCallback{
        void onSuccess(ResponseMessage message);
        void onFailed(boolean isUnauthorized);
    }

    /**
     * Result callback for the public getters; isUnauthorized is true only when the server answered
     * 401.
     */
    public interface NatsHelperCallback<T> {
        void onSuccess(T t);

        void onFailed(boolean isUnauthorized);
    }
}

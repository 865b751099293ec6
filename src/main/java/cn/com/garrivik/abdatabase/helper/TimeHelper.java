/*
 * Estimates server time on the device from a ServerTime pair: a server timestamp and the
 * SystemClock.elapsedRealtime taken with it. Later readings are computed as that offset plus the
 * current elapsedRealtime. checkServerTime decides when a new sync is due and passes the numbers
 * to a TimeSyncListener. setTime replaces the pair, and getTimeFromServer reads the server's HTTP
 * Date header.
 */
package cn.com.garrivik.abdatabase.helper;

import android.os.SystemClock;

import cn.com.garrivik.abdatabase.entity.ServerTime;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.utils.StringUtils;
import cn.com.garrivik.sdk.module.http.AbHttpApimanager;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TimeHelper {
    // 1min 没同步就去同步
    private static final long syncTimeInterval = 60000;

    //默认值，代表着数据不准确，需要重新获取服务端时间
    public static final long INVALID_SERVER_TS = Long.MAX_VALUE;

    /**
     * Null until a pair is set; while it is null, delta is 0 and currentMillis returns
     * INVALID_SERVER_TS.
     */
    private ServerTime time;

    private TimeSyncListener listener;

    public interface TimeSyncListener {
        void needSync(long currentDevice, long currentElapsedRealtime, long serverLct);
    }

    public TimeHelper(ServerTime time, TimeSyncListener listener) {
        this.time = time;
        this.listener = listener;
    }

    public void setTime(ServerTime time) {
        this.time = time;
    }


    public ServerTime getTime(){
        return this.time;
    }

    /**
     * E.g. serverTimestamp 10,500,750 and elapsedRealtime 2,000,000 give delta 8,500,000, so at
     * elapsedRealtime 2,060,000 this returns 8,560,000. A delta of 0 or less is treated as having
     * no usable time.
     */
    public long currentMillis() {
        long delta = this.delta();
        if (delta > 0) {
            return delta + SystemClock.elapsedRealtime();
        }
        return INVALID_SERVER_TS;
    }

    public long delta() {
        if (this.time != null) {
            // Integer division truncates the offset to whole seconds, rounding toward zero for
            // negative values.
            return ((this.time.serverTimestamp - this.time.elapsedRealtime) / 1000) * 1000;
        }
        return 0;
    }

    /**
     * current is a device wall-clock reading. A sync is requested when no pair is held or when at
     * least syncTimeInterval has passed since serverTimestamp; otherwise the listener is not
     * called.
     */
    public void checkServerTime(long current) {

        long currentDevice = current;
        long currentElapsedRealtime;
        long serverLct;
        boolean invoke = false;

        // 需要同步时间
        if (this.time == null) {
            invoke = true;
            currentElapsedRealtime = SystemClock.elapsedRealtime();

            serverLct = 0;
        }
        else if (currentDevice - this.time.serverTimestamp >= syncTimeInterval) {// 每分钟对时
            invoke = true;

            // 本次校对与上次时间的误差
            long lctDelta = (this.time.serverTimestamp - this.time.elapsedRealtime) -
                    (currentDevice - (currentElapsedRealtime = SystemClock.elapsedRealtime()));
            serverLct = (lctDelta / 1000) * 1000;
        } else {
            currentElapsedRealtime = 0;
            serverLct = 0;
        }

        if (invoke && this.listener != null) {
            this.listener.needSync(currentDevice, currentElapsedRealtime, serverLct);
        }
    }

    public interface ServerTimeRequestListener{
        void onDone(Date now);
    }
    /**
     * Blocks on a HEAD request to the configured base URL and runs listener on the calling thread
     * before returning. It reports the date parsed from the first Date header; an empty base URL,
     * a missing header or an IOException reports null.
     */
    public void getTimeFromServer(final ServerTimeRequestListener listener){
        if(StringUtils.isEmpty(AbConfigurationHelper.getInstance().getBaseUrl())){
            listener.onDone(null);
            return;
        }
        //获取服务器时间
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AbConfigurationHelper.getInstance().getBaseUrl())
                .head()
                .build();

        try (Response response = httpClient.newCall(request).execute()) {
            List<String> list = response.headers("date");
            if (list != null && list.size() > 0) {
                Date now = AbHttpApimanager.dateFromHttpDate(list.get(0));
                listener.onDone(now);
            }
            else {
                listener.onDone(null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDone(null);
        }
    }
}

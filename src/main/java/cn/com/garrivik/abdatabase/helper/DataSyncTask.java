package cn.com.garrivik.abdatabase.helper;

import android.content.Context;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;

import java.util.Date;

/**
 * Runs data sync and time sync, each at most once per interval measured from its last finish.
 * Neither ever overlaps with itself.
 */
public class DataSyncTask {
    public static final String log_tag = "DataSyncTask";

    /**
     * The intervals are compared against timeHelper.currentMillis() differences: data every 20000
     * and time every 10000.
     */
    public static long dataSyncInterval = 20000;

    /**
     * Starting at 0 makes the first check due at once.
     */
    private long dataSyncSuccessTs = 0;
    public static long timeSyncInterval = 10000;
    private long timeSyncSuccessTs = 0;
    private Context context;
    private DataLoader dataLoader;
    private TimeHelper timeHelper;
    /**
     * Set before a request starts and cleared in its callback. While set, further calls skip the
     * request.
     */
    private volatile boolean isDataSyncing;
    private boolean isTimeSyncing;
    private volatile boolean stopTask;
    private boolean autoSync;
    private Thread checkThread;

    public DataSyncTask(Context context, DeviceControlDataManager dataManager) {
        this.context = context;
        this.stopTask = false;
        autoSync = false;
        this.isDataSyncing = false;
        this.isTimeSyncing = false;
        this.dataLoader = new DataLoader(dataManager);
        this.timeHelper = dataManager.getTimeHelper();
    }

    /**
     * The loop thread is created once, on the first call with autoSync true. Later calls only
     * toggle autoSync, which the loop reads on every pass. After stop(), no new thread is created,
     * because checkThread stays non-null.
     */
    public void start(Boolean autoSync) {
        this.autoSync = autoSync;
        if (checkThread == null && autoSync) {
            checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls once a second. sync and syncTime decide whether their interval has
                    // passed, so most passes do nothing.
                    while (!stopTask) {
                        if (DataSyncTask.this.autoSync) {
                            sync(null);
                            syncTime();
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            checkThread.start();
        }
    }

    /**
     * Only sets the flag. The loop exits after its current sleep, and a sync already under way
     * still finishes.
     */
    public void stop() {
        stopTask = true;
    }

    public synchronized void sync(DeviceControlManager.DataSyncListener listener) {
        // When sync is not due or already running, the listener is told it is done at once,
        // without a fetch. Synchronized: the loop thread and a caller may ask at once.
        if (isTimeToDataSync() && !isDataSyncing) {
            isDataSyncing = true;
            dataSync(listener);
        } else {
            if (listener != null) {
                listener.syncDone();
            }
        }
    }

    public void syncTime() {
        if (isTimeToSyncServerTime()) {
            if (!isTimeSyncing) {
                isTimeSyncing = true;
                serverTimeSync();
            }
        }
    }

    private boolean isTimeToSyncServerTime() {
        long current = timeHelper.currentMillis();
        return current - timeSyncSuccessTs > timeSyncInterval;
    }

    private boolean isTimeToDataSync() {
        long current = timeHelper.currentMillis();
        return current - dataSyncSuccessTs > dataSyncInterval;
    }

    /**
     * The clock's time to record as a sync's finish; while the clock is invalid (no server time
     * yet) the previous one stays, so the next pass is due at once.
     */
    private long lastSyncTs(long previous) {
        long current = timeHelper.currentMillis();
        return current == TimeHelper.INVALID_SERVER_TS ? previous : current;
    }

    private void startSync(final DataLoader.DataSyncCallback callback) {
        if (this.dataLoader != null) {
            // Each sync builds a fresh NatsHelper.
            NatsHelper natsHelper = new NatsHelper(context);
            this.dataLoader.load(natsHelper, callback);
        } else {
            callback.onError(false);
        }
    }


    private void serverTimeSync() {
        if (this.timeHelper != null) {
            this.timeHelper.getTimeFromServer(new TimeHelper.ServerTimeRequestListener() {
                @Override
                public void onDone(Date serverTime) {
                    if (serverTime != null) {
                        timeHelper.checkServerTime(serverTime.getTime());
                    }
                    isTimeSyncing = false;
                    // Set even when serverTime is null, so a failed request also waits a full
                    // interval; not from an invalid clock, so the next pass retries.
                    timeSyncSuccessTs = lastSyncTs(timeSyncSuccessTs);
                }
            });
        } else {
            isTimeSyncing = false;
        }
    }

    private void dataSync(final DeviceControlManager.DataSyncListener listener) {
        this.startSync(new DataLoader.DataSyncCallback() {
            @Override
            public void onSuccess() {
                isDataSyncing = false;
                dataSyncSuccessTs = lastSyncTs(dataSyncSuccessTs);
                if (listener != null) {
                    listener.syncDone();

                }
            }

            @Override
            public void onError(Boolean fatal) {
                // failures also reset the timestamp so retries wait a full interval
                isDataSyncing = false;
                dataSyncSuccessTs = lastSyncTs(dataSyncSuccessTs);
                if (listener != null) {
                    listener.syncDone();
                }
            }
        });
    }
}

/*
 * Pulls a role's device-control data from the server in a fixed chain: events, then lock-screen
 * plans, then app-store rules. Each step starts from the previous step's callback, so the requests
 * never overlap. Each result is written into the DeviceControlDataManager under the role id that
 * NatsHelper reports at that moment. A non-fatal failure skips to the next step, a fatal one stops
 * the chain, and each branch here ends in a single onSuccess or onError call on the
 * DataSyncCallback.
 */
package cn.com.garrivik.abdatabase.helper;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abdatabase.model.AppRule;
import cn.com.garrivik.abdatabase.model.LockScreenPlan;
import cn.com.garrivik.abdatabase.model.Schedule;

import java.util.ArrayList;
import java.util.Date;

public class DataLoader {
    private DeviceControlDataManager dataManager;

    public interface DataSyncCallback {
        public void onSuccess();

        /**
         * fatal is true when the chain stopped early; from the last step it passes through
         * whatever flag that request reported.
         */
        public void onError(Boolean fatal);
    }

    public DataLoader(DeviceControlDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void load(final NatsHelper natsHelper, DataSyncCallback callback) {
        loadEvent(natsHelper, callback);
    }

    private void loadEvent(final NatsHelper helper, final DataSyncCallback callback) {
        helper.getKidsEvent(new Date(), 7, new NatsHelper.NatsHelperCallback<ArrayList<Schedule>>() {
            @Override
            public void onSuccess(ArrayList<Schedule> newSchedules) {
                int roleId = helper.roleId();
                // An invalid role id skips storing but still moves on to the next step.
                if (roleId != NatsHelper.INVALID_ROLE_ID) {
                    dataManager.updateEvents4Role(roleId, newSchedules);
                }
                DataLoader.this.loadLockScreenPlan(helper, callback);
            }

            @Override
            public void onFailed(boolean fatal) {
                // Only a fatal failure aborts; otherwise the lock-screen step runs as if the
                // events had loaded.
                if (fatal) {
                    callback.onError(true);
                } else {
                    DataLoader.this.loadLockScreenPlan(helper, callback);
                }
            }
        });
    }

    private void loadLockScreenPlan(final NatsHelper helper, final DataSyncCallback callback) {
        helper.getKidLockScreenPlan(new NatsHelper.NatsHelperCallback<ArrayList<LockScreenPlan>>() {
            @Override
            public void onSuccess(ArrayList<LockScreenPlan> lockScreenPlans) {
                if (dataManager != null) {
                    int roleId = helper.roleId();
                    if (roleId != NatsHelper.INVALID_ROLE_ID) {
                        dataManager.updateScreenLockPlan4Role(roleId, lockScreenPlans);
                    }
                }
                DataLoader.this.loadAppStoreRule(helper, callback);
            }

            @Override
            public void onFailed(boolean fatal) {
                if (fatal) {
                    callback.onError(true);
                } else {
                    DataLoader.this.loadAppStoreRule(helper, callback);
                }
            }
        });
    }

    private void loadAppStoreRule(final NatsHelper helper, final DataSyncCallback callback) {
        helper.getAppStoreRule(1, new NatsHelper.NatsHelperCallback<ArrayList<AppRule>>() {
            @Override
            public void onSuccess(ArrayList<AppRule> appRules) {
                if (dataManager != null) {
                    int roleId = helper.roleId();
                    if (roleId != NatsHelper.INVALID_ROLE_ID) {
                        dataManager.updateBlackList4Role(roleId, appRules);
                    }
                }
                // Reached even if earlier steps failed non-fatally, so onSuccess means the chain
                // finished, not that every step loaded.
                callback.onSuccess();
            }

            @Override
            public void onFailed(boolean fatal) {
                // The last step passes the fatal flag through unchanged.
                callback.onError(fatal);
            }
        });
    }
}

/*
 * Supplies the two RxJava schedulers that subclasses pass to subscribeOn and observeOn. A subclass
 * that overrides either method changes where the work runs or where results are delivered.
 */
package cn.com.garrivik.sdk.core.net.retrofit;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the cloud API classes: requests run on the io scheduler and answer on the main thread.
 */
public class AbApi {

    protected Scheduler ioScheduler() {
        return Schedulers.io();
    }

    protected Scheduler uiScheduler() {
        return AndroidSchedulers.mainThread();
    }
}

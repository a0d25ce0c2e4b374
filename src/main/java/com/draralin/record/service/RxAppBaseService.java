/*
 * Base Android service that acts as an RxLifecycle provider. A BehaviorSubject records lifecycle
 * events pushed from the service callbacks, and Rx streams bound through its transformers complete
 * when a matching event arrives. A service has no pause, stop or resume callbacks, so onStart and
 * onDestroy emit those events to mimic an activity's sequence.
 */
package com.draralin.record.service;

import android.app.Service;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;

/**
 *基类服务
 */
public abstract class RxAppBaseService extends Service implements LifecycleProvider<ActivityEvent> {
    /**
     * A BehaviorSubject replays its latest event, so a stream bound after onCreate still knows the
     * current stage when it subscribes.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    public RxAppBaseService() {
    }

    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilActivityEvent(@NonNull ActivityEvent event) {
        // The bound stream completes as soon as the subject emits the given event, for example
        // DESTROY.
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event);
    }

    @CheckResult
    @NonNull
    @Override
    public final Observable<ActivityEvent> lifecycle() {
        // hide() lets callers observe events without casting back to the subject and pushing their
        // own events.
        return this.lifecycleSubject.hide();
    }

    @CheckResult
    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return bindUntilActivityEvent(event);
    }

    /**
     * Bound streams end at the event that closes the current stage, e.g. DESTROY after CREATE.
     */
    @CheckResult
    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // A stream bound after onStart sees RESUME as the latest event, so it ends at the PAUSE
        // that onDestroy emits first.
        return RxLifecycleAndroid.bindActivity(this.lifecycleSubject);
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        // Emitted after super.onCreate, so streams bound during CREATE end at DESTROY.
        this.lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Emits PAUSE, STOP and DESTROY in this order, so streams bound at any stage end before
        // super.onDestroy runs.
        this.lifecycleSubject.onNext(ActivityEvent.PAUSE);
        this.lifecycleSubject.onNext(ActivityEvent.STOP);
        this.lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Service's default onStartCommand calls this onStart, so a subclass that overrides
        // onStartCommand without calling super never emits START or RESUME.
        this.lifecycleSubject.onNext(ActivityEvent.START);
        this.lifecycleSubject.onNext(ActivityEvent.RESUME);
    }
}

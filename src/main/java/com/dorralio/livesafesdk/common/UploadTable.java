/*
 * Base for tables whose rows get uploaded, with four PublishSubjects that subclasses push into for
 * insert, upload start, success and failure, each delivered on the main thread.
 */
package com.dorralio.livesafesdk.common;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public abstract class UploadTable<T> extends Table {

    /**
     * A PublishSubject replays nothing, so a subscriber sees only items pushed after it
     * subscribes; each subject is shared by all subscribers of this table.
     */
    protected PublishSubject<T> uploadSuccessSubject = PublishSubject.create();
    protected PublishSubject<T> uploadFailSubject = PublishSubject.create();
    protected PublishSubject<T> uploadStartSubject = PublishSubject.create();
    protected PublishSubject<T> onInsertSubject = PublishSubject.create();

    protected UploadTable() {}

    public final Observable<T> getInsertObservable() {
        // The insert and start streams subscribe on io and then deliver on the main thread.
        return onInsertSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // The result observables subscribe at once: Tip and Chat subscribe and then start the upload, whose result an
    // io thread's late subscription missed.
    public final Observable<T> getUploadFailObservable() {
        return uploadFailSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<T> getUploadStartObservable() {
        return uploadStartSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<T> getUploadSuccessObservable() {
        return uploadSuccessSubject.observeOn(AndroidSchedulers.mainThread());
    }
}

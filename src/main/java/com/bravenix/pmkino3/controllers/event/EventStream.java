package com.bravenix.pmkino3.controllers.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus. Subscribers only see events emitted after they subscribed.
 */
public final class EventStream {

    // Serialized because events are emitted from OkHttp and Rx worker threads as well.
    private final Subject<Object> events = PublishSubject.create().toSerialized();

    public void emit(Object event) {
        events.onNext(event);
    }

    public <T> Observable<T> only(Class<T> type) {
        return events.ofType(type);
    }
}

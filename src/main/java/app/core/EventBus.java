/*
 * A keyed publish/subscribe hub. observe(key) creates a new PublishSubject and stores it under
 * that key. post(key, data) pushes data to every subject stored under the key, and unregister(key)
 * drops the whole list. Subjects are never completed here, so a subscriber stops receiving only by
 * disposing its own subscription or after its key is unregistered.
 */
package app.core;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static EventBus instance;
    /**
     * Each key maps to a list of subjects, one per observe call; a key with no list yet means
     * nobody has observed it.
     */
    private ConcurrentHashMap<Object,  List<Subject>> subscribers;

    private EventBus() {
        this.subscribers = new ConcurrentHashMap<>();
    }

    /**
     * synchronized makes lazy creation produce a single instance even when threads race on the
     * first call.
     */
    public synchronized static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void unregister(Object obj) {
        // Removing the key leaves existing subjects uncompleted; they just stop receiving posts.
        if (subscribers.get(obj) != null) {
            subscribers.remove(obj);
        }
    }

    public <T> Observable<T> observe(Object obj) {
        List<Subject> subscribers = this.subscribers.get(obj);
        if (subscribers == null) {
            subscribers = new CopyOnWriteArrayList<>();
            // putIfAbsent settles a race between two first observers of the same key: the loser
            // adopts the winner's list, so neither subject is lost.
            List<Subject> earlier = this.subscribers.putIfAbsent(obj, subscribers);
            if (earlier != null)
                subscribers = earlier;
        }

        Subject<T> subject = PublishSubject.create();
        subscribers.add(subject);

        return subject;
    }

    public void post(Object obj, Object data) {
        List<Subject> subscribers = this.subscribers.get(obj);

        if (isNullOrEmpty(subscribers))
            return;

        // CopyOnWriteArrayList iterates over a snapshot, so an observe call during a post neither
        // throws nor receives that event.
        for (Subject subject : subscribers) {
            if (subject == null)
                continue;

            subject.onNext(data);
        }
    }

    public static boolean isNullOrEmpty(Collection collection){
        return collection==null || collection.isEmpty();
    }
}

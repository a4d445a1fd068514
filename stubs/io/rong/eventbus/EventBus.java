// Stand-in for the chat SDK's copy of the greenrobot EventBus 2: hands every call on to the
// served de.greenrobot.event.EventBus, which delivers to the subscribers' onEventMainThread methods.
package io.rong.eventbus;

public class EventBus {
    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus mBus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}

package hu.garvibex.adapter3g.android.events;

/**
 * Base of the EventBus events: carries one optional payload, whose type the event kind decides.
 */
public abstract class BaseEvent {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

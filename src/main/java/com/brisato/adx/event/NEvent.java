package com.brisato.adx.event;

import java.util.HashMap;

/**
 * Typed event with a free-form key/value payload. The setters return this so calls can be chained.
 */
public class NEvent {
    public static final String TYPE_ASYNC_RESULT = "async_result";
    public static final String TYPE_TOUCH_DOWN = "touch_down";

    private String eventType;

    private HashMap<String, Object> objMap = new HashMap<>();

    public String getEventType() {
        return eventType;
    }

    public NEvent setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public NEvent setObjData(String key, Object obj) {
        objMap.put(key, obj);
        return this;
    }

    /**
     * Returns the backing map itself, so caller changes show in the event.
     */
    public HashMap<String, Object> getObjDataMap() {
        return objMap;
    }
}

/*
 * Mutable holder pairing an event id with a selected mode; the one-argument constructor leaves
 * selectedMode at its default of 0.
 */
package com.gartera.massager4.utils;

public class MyEvent {
    //标识事件
    private int eventId;
    private int selectedMode;
    public MyEvent(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Use this form when the receiver needs the chosen mode.
     */
    public MyEvent(int eventId, int selectedMode) {
        this.eventId = eventId;
        this.selectedMode = selectedMode;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
    }

    public int getEventId() {
        return eventId;
    }

}

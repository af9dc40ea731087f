/*
 * Holds an outgoing message with six optional fields; getters exist only for event, show and
 * showTab.
 */
package com.galsatix.smartpark.bean;

/** Message sent to H5 as JSON; only the fields that were set are serialized. */
public class JsEvent {
    /**
     * Boxed types keep unset fields null, which is how set and unset fields are told apart. The
     * setters take primitives and box them.
     */
    private Integer type;
    private String data;
    private String event;
    private String payResult;
    private Boolean show;
    private Boolean showTab;

    /**
     * setType(0) still counts as set, which a primitive default of 0 could not show.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }

    public String getEvent() {
        return event;
    }

    /**
     * Returns null, not false, when setShow was never called, so unboxing the result into a
     * boolean throws NullPointerException.
     */
    public Boolean getShow() {
        return show;
    }

    public Boolean getShowTab() {
        return showTab;
    }
}

/*
 * Event holding a picked road section for H5. It is built empty and filled through setters: a type
 * number plus a nested Data object with the section's id, name and operator.
 */
package com.galsatix.smartpark.event;

/** The picked road section, sent to H5 as {"type":17,"data":{"parkelecid","name","carrieroperator"}}. */
public class RoadsBackEvent {
    private int type;
    private Data data;

    public void setType(int type) { this.type = type; }
    public void setData(Data data) { this.data = data; }

    /**
     * Inner, not static, so each Data needs an enclosing RoadsBackEvent, created as outer.new
     * Data().
     */
    public class Data {
        private String parkelecid;
        private String name;
        private String carrieroperator;

        public void setParkelecid(String parkelecid) { this.parkelecid = parkelecid; }
        public void setName(String name) { this.name = name; }
        public void setCarrieroperator(String carrieroperator) { this.carrieroperator = carrieroperator; }
    }
}

// Stand-in for Play services' app indexing Action (not served): a user action (type, object, status).
package com.google.android.gms.appindexing;

public class Action {
    final String mType;
    final Thing mObject;
    final String mStatus;

    Action(String type, Thing object, String status) {
        mType = type;
        mObject = object;
        mStatus = status;
    }

    public static final class Builder {
        private final String mType;
        private Thing mObject;
        private String mStatus;

        public Builder(String actionType) {
            mType = actionType;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            mStatus = status;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mStatus);
        }
    }
}

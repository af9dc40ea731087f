// Stand-in for LitePal's ClusterQuery: where(...).order(...).limit(...).find(Class).
package org.litepal.crud;

import java.util.List;

/**
 * Unlike LitePal's ClusterQuery, this offers no select or offset.
 */
public class ClusterQuery {
    final String[] mConditions;
    String mOrder;
    int mLimit = -1;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    public ClusterQuery order(String column) {
        mOrder = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, this);
    }
}

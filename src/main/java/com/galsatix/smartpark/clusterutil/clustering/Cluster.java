package com.galsatix.smartpark.clusterutil.clustering;

import java.util.Collection;

/**
 * A group of nearby items shown as one marker.
 */
public interface Cluster<T extends ClusterItem> {
    Collection<T> getItems();

    int getSize();
}

package com.galsatix.smartpark.event;

/** Show the surround map, optionally with recommended parks only. */
public class ShowSurrounFragmentEvent {
    private boolean recommendParking;

    public ShowSurrounFragmentEvent(boolean recommendParking) {
        this.recommendParking = recommendParking;
    }

    public boolean isRecommendParking() {
        return recommendParking;
    }
}

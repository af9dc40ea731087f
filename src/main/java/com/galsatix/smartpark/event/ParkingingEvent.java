package com.galsatix.smartpark.event;

/** Parking started (true) or ended (false). */
public class ParkingingEvent {
    private boolean parking;

    public ParkingingEvent(boolean parking) {
        this.parking = parking;
    }
}

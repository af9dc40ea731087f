package com.galsatix.smartpark.enums;

/** Kind of a parking order: indoor car park or road-side berth. */
public enum ParkingOrderType {
    INDDOR_PARKING,
    ROAD_PARKING
}

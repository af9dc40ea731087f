package com.galsatix.smartpark.event;

/** A parking order has run over its time. */
public class ParkingOverTimeEvent {
}

package com.galsatix.smartpark.event;

/** A WeChat share has finished. */
public class WXShareResultEvent {
}

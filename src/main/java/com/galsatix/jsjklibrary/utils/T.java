package com.galsatix.jsjklibrary.utils;

/** Only used as a type argument (MerchantAdapter); the app's toasts go through smartpark.util.T. */
public class T {
}

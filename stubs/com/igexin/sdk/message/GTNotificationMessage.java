// Stand-in for Getui's GTNotificationMessage (type of the notification callbacks' argument).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}

// Stand-in for Getui's GTCmdMessage (type of GTIntentService.onReceiveCommandResult's argument).
package com.igexin.sdk.message;

public class GTCmdMessage {
}

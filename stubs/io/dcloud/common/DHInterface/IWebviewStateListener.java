// Stand-in for DCloud's IWebviewStateListener: -1 = web view created (arg IWebview), 1 = page loaded.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int type, Object args);
}

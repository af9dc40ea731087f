// Stand-in for DCloud's ISysEventListener: system events the host forwards to the web runtime.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType { onActivityResult }
}

// Stand-in for DCloud's IWebview: a page of a web app; evalJS runs script in it (used by JSUtil).
package io.dcloud.common.DHInterface;

public interface IWebview {
    IApp obtainApp();

    void evalJS(String js);
}

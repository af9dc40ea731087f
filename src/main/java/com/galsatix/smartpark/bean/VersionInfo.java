/*
 * Holds the answer of the version query: the latest version, its download URL, its description and
 * whether the update is mandatory. Each is a plain field behind accessors.
 */
package com.galsatix.smartpark.bean;

/** The latest app version from the version query. */
public class VersionInfo {
    private String appId;
    private String appLatestVersion;
    private String downLoadUrl;
    private String versionDesc;
    /**
     * Primitive boolean, so an answer that never sets it leaves the update optional (false).
     */
    private boolean isMandatory;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppLatestVersion() {
        return appLatestVersion;
    }

    public void setAppLatestVersion(String appLatestVersion) {
        this.appLatestVersion = appLatestVersion;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    /**
     * Paired with setIsMandatory, so both accessors name the property isMandatory.
     */
    public boolean getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }
}

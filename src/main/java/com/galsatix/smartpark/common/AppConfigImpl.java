package com.galsatix.smartpark.common;

/** Per-build app configuration, supplied by the concrete Application. */
public interface AppConfigImpl {
    /** Default top account written at first start. */
    String getTopAccount();

    String getWxAppId();

    /** Package name the FileProvider authority is built from (+ ".provider"). */
    String getRealPackageName();

    /** Alipay callback scheme. */
    String getZfbScheme();

    /** Alipay authorization URL. */
    String getZfbLoginUrl();
}

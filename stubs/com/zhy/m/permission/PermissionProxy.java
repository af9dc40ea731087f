// Stand-in for MPermissions' PermissionProxy: the per-class dispatcher (X$$PermissionProxy) of permission results.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}

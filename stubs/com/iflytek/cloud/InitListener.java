// Stand-in for iFlytek MSC's InitListener: told the recognizer's init result code.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

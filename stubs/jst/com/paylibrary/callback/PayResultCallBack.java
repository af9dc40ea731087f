// Stand-in for the in-house pay module's PayResultCallBack: told the payment's result string.
package jst.com.paylibrary.callback;

public interface PayResultCallBack {
    void payResult(String result);
}

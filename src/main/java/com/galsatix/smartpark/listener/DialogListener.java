package com.galsatix.smartpark.listener;

/** Positive / negative button of a dialog. */
public interface DialogListener {
    void confirm();

    void cancel();
}

// Stand-in for iFlytek MSC's SpeechError (type of RecognizerListener.onError's argument).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}

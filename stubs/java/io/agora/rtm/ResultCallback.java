// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: the outcome of an
// asynchronous call, delivered on the stand-in's background dispatcher thread.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}

// Stand-in for the RongCloud IM SDK (not obtainable here): IRongCallback holds the callback
// interface of RongIM/RongIMClient.sendMessage.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message was saved in the sender's conversation (it now has an id and a sender). */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}

/*
 * Queues XG push callbacks as XGPushMsg records and replays them to an
 * IMSDKXGPushReceiverInterface. A caller pushes a message naming the XGReceiverMethod plus its
 * arguments in the interface's parameter order; execute later calls each recorded method in
 * arrival order and then empties the queue. push and execute both lock the class, so a push from
 * another thread waits for a replay in progress and lands in the next one.
 */
package com.syrotro.gcloud.msdk.pixui.xg.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: keeps the XG push callbacks that arrive while no receiver interface is set and
 * replays them, in arrival order, to the interface once one is set.
 */
public class MSDKXGPushMsgCache {
    private static final String TAG = "MSDKXGPushMsgCache";

    /**
     * Static and shared by every caller; the ArrayList keeps arrival order and is touched only
     * under the class lock.
     */
    private static final List<XGPushMsg> msgList = new ArrayList<XGPushMsg>();

    public static synchronized void push(XGPushMsg msg) {
        msgList.add(msg);
    }

    /**
     * Replays every cached callback to the interface and empties the cache.
     */
    public static synchronized void execute(IMSDKXGPushReceiverInterface receiverInterface) {
        Log.d(TAG, "execute " + msgList.size() + " cached messages");
        for (XGPushMsg msg : msgList) {
            msg.execute(receiverInterface);
        }
        // Cleared only after the loop, so an exception from a receiver call leaves every message,
        // including those already replayed, for the next execute.
        msgList.clear();
    }

    /**
     * One callback of the receiver, named by the method and holding its arguments in their order.
     */
    public enum XGReceiverMethod {
        onRegisterResult,
        onUnregisterResult,
        onSetTagResult,
        onQueryTagsResult,
        onDeleteTagResult,
        onSetAccountResult,
        onDeleteAccountResult,
        onSetAttributeResult,
        onDeleteAttributeResult,
        onTextMessage,
        onNotificationClickedResult,
        onNotificationShowedResult
    }

    public static class XGPushMsg {
        private final XGReceiverMethod method;
        /**
         * Arguments in the interface method's order after the method name; args[0] is always read
         * as the Context.
         */
        private final Object[] args;

        /**
         * Types are not checked here; a wrong argument type shows up as a ClassCastException only
         * at replay.
         */
        public XGPushMsg(XGReceiverMethod method, Object... args) {
            this.method = method;
            this.args = args;
        }

        void execute(IMSDKXGPushReceiverInterface receiver) {
            // Error codes are stored boxed and unboxed by the Integer casts. Example: new
            // XGPushMsg(onSetTagResult, ctx, 0, "vip") replays as onSetTagResult(ctx, 0, "vip").
            Context context = (Context) args[0];
            switch (method) {
                case onRegisterResult:
                    receiver.onRegisterResult(context, (Integer) args[1], (XGPushRegisterResult) args[2]);
                    break;
                case onUnregisterResult:
                    receiver.onUnregisterResult(context, (Integer) args[1]);
                    break;
                case onSetTagResult:
                    receiver.onSetTagResult(context, (Integer) args[1], (String) args[2]);
                    break;
                case onQueryTagsResult:
                    receiver.onQueryTagsResult(context, (Integer) args[1], (String) args[2], (String) args[3]);
                    break;
                case onDeleteTagResult:
                    receiver.onDeleteTagResult(context, (Integer) args[1], (String) args[2]);
                    break;
                case onSetAccountResult:
                    receiver.onSetAccountResult(context, (Integer) args[1], (String) args[2]);
                    break;
                case onDeleteAccountResult:
                    receiver.onDeleteAccountResult(context, (Integer) args[1], (String) args[2]);
                    break;
                case onSetAttributeResult:
                    receiver.onSetAttributeResult(context, (Integer) args[1], (String) args[2]);
                    break;
                case onDeleteAttributeResult:
                    receiver.onDeleteAttributeResult(context, (Integer) args[1], (String) args[2]);
                    break;
                case onTextMessage:
                    receiver.onTextMessage(context, (XGPushTextMessage) args[1]);
                    break;
                case onNotificationClickedResult:
                    receiver.onNotificationClickedResult(context, (XGPushClickedResult) args[1]);
                    break;
                case onNotificationShowedResult:
                    receiver.onNotificationShowedResult(context, (XGPushShowedResult) args[1]);
                    break;
            }
        }
    }
}

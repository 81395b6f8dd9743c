/*
 * Forwards every push-service callback to one static listener, or queues it while no listener is
 * set. Each override follows the same pattern. If msdkXGPushReceiverInterface is non-null, the
 * call goes straight to the listener method of the same name with its arguments unchanged.
 * Otherwise the arguments are packed into an XGPushMsg tagged with the matching XGReceiverMethod
 * and handed to MSDKXGPushMsgCache.push. setIMSDKXGPushReceiverInterface joins the two paths by
 * passing a newly set listener to MSDKXGPushMsgCache.execute. Callbacks that arrive before any
 * listener exists therefore go to the cache instead of being lost at this point.
 */
package com.syrotro.gcloud.msdk.pixui.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * @Description: XG Push receiver.
 */
public class MSDKXGPushReceiver extends XGPushBaseReceiver {

    /**
     * Static, so it is shared by every receiver instance the system creates. While it is null,
     * callbacks are queued rather than delivered.
     */
    private static IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface;

    /**
     * Set MSDKXGPushReceiverInterface and replay the messages cached while none was set.
     */
    public static void setIMSDKXGPushReceiverInterface(IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface) {
        MSDKXGPushReceiver.msdkXGPushReceiverInterface = msdkXGPushReceiverInterface;
        // Passing null only clears the listener: later callbacks go back to the cache, and execute
        // is not called.
        if (MSDKXGPushReceiver.msdkXGPushReceiverInterface != null) {
            MSDKXGPushMsgCache.execute(msdkXGPushReceiverInterface);
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        // The field is read at the moment each callback arrives, so a listener set between two
        // callbacks changes the delivery path for the second one.
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onRegisterResult(context, errorCode, result);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onRegisterResult, context, errorCode, result));
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onUnregisterResult(context, errorCode);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onUnregisterResult, context, errorCode));
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onSetTagResult(context, errorCode, tagName);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetTagResult, context, errorCode, tagName));
    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        // This is the only callback with two string arguments. The queued message stores them in
        // the same order the listener method takes them.
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onQueryTagsResult(context, errorCode, data, operateName);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onQueryTagsResult, context, errorCode, data, operateName));
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onDeleteTagResult(context, errorCode, tagName);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteTagResult, context, errorCode, tagName));
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onSetAccountResult(context, errorCode, account);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAccountResult, context, errorCode, account));
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onDeleteAccountResult(context, errorCode, account);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAccountResult, context, errorCode, account));
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attributeName) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onSetAttributeResult(context, errorCode, attributeName);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAttributeResult, context, errorCode, attributeName));
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attributeName) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onDeleteAttributeResult(context, errorCode, attributeName);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAttributeResult, context, errorCode, attributeName));
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onTextMessage(context, message);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onTextMessage, context, message));
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult result) {
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onNotificationClickedResult(context, result);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationClickedResult, context, result));
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
        // As in the other callbacks, the Context queued with the message is the one passed to this
        // call.
        if (null != msdkXGPushReceiverInterface)
            msdkXGPushReceiverInterface.onNotificationShowedResult(context, result);
        else
            MSDKXGPushMsgCache.push(
                    new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationShowedResult, context, result));

    }

}

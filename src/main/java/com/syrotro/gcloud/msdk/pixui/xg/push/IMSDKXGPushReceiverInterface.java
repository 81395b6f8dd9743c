/*
 * Callback surface for XG push events: one method per event, each given the Context and, for the
 * tag, account, attribute and registration results, an error code plus what the call concerned.
 * MSDKXGPushMsgCache records calls to these methods by name and replays them later, so any
 * signature change here must match the casts in its XGPushMsg.execute.
 */
package com.syrotro.gcloud.msdk.pixui.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * @Description: receives the XG push callbacks that MSDKXGPushReceiver forwards.
 */
public interface IMSDKXGPushReceiverInterface {

    void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    void onUnregisterResult(Context context, int errorCode);

    void onSetTagResult(Context context, int errorCode, String tagName);

    void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    void onDeleteTagResult(Context context, int errorCode, String tagName);

    void onSetAccountResult(Context context, int errorCode, String account);

    void onDeleteAccountResult(Context context, int errorCode, String account);

    void onSetAttributeResult(Context context, int errorCode, String attributeName);

    void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    void onTextMessage(Context context, XGPushTextMessage message);

    void onNotificationClickedResult(Context context, XGPushClickedResult result);

    void onNotificationShowedResult(Context context, XGPushShowedResult result);
}

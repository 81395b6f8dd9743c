/*
 * Checks that MSDKXGPushReceiver passes every push SDK callback on to the static interface with
 * its exact arguments. Callbacks that arrive before any interface is set are queued and replayed
 * in their original order when one is set, and only once. A proxy records each call as its method
 * name followed by its arguments, and the test compares that list with the expected one.
 */
package com.syrotro.gcloud.msdk.pixui.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The push SDK calls the receiver; the game's interface records what reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MSDKXGPushReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final XGPushRegisterResult registered = new XGPushRegisterResult();
    private final XGPushTextMessage text = new XGPushTextMessage();
    private final XGPushClickedResult clicked = new XGPushClickedResult();
    private final XGPushShowedResult showed = new XGPushShowedResult();
    /**
     * One entry per call: the method name first, then the arguments exactly as passed.
     */
    private final List<List<Object>> calls = new ArrayList<>();

    private IMSDKXGPushReceiverInterface recorder() {
        return (IMSDKXGPushReceiverInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMSDKXGPushReceiverInterface.class}, (proxy, method, args) -> {
                    // Copying the argument array into a new list lets the method name be put in
                    // front of it.
                    List<Object> call = new ArrayList<>(Arrays.asList(args));
                    call.add(0, method.getName());
                    calls.add(call);
                    // Every method of the interface returns void, so null serves as the return
                    // value.
                    return null;
                });
    }

    /**
     * Each result callback gets a distinct code from 0 to 8, so a mix-up in order or routing shows
     * up in the comparison.
     */
    private void pushEveryCallback(MSDKXGPushReceiver receiver) {
        receiver.onRegisterResult(context, 0, registered);
        receiver.onUnregisterResult(context, 1);
        receiver.onSetTagResult(context, 2, "tag");
        receiver.onQueryTagsResult(context, 3, "tagA,tagB", "query");
        receiver.onDeleteTagResult(context, 4, "tag");
        receiver.onSetAccountResult(context, 5, "account");
        receiver.onDeleteAccountResult(context, 6, "account");
        receiver.onSetAttributeResult(context, 7, "attr");
        receiver.onDeleteAttributeResult(context, 8, "attr");
        receiver.onTextMessage(context, text);
        receiver.onNotificationClickedResult(context, clicked);
        receiver.onNotificationShowedResult(context, showed);
    }

    /**
     * The same arguments in the same order, as the receiver should forward them.
     */
    private List<List<Object>> expected() {
        return Arrays.asList(
                Arrays.asList("onRegisterResult", context, 0, registered),
                Arrays.asList("onUnregisterResult", context, 1),
                Arrays.asList("onSetTagResult", context, 2, "tag"),
                Arrays.asList("onQueryTagsResult", context, 3, "tagA,tagB", "query"),
                Arrays.asList("onDeleteTagResult", context, 4, "tag"),
                Arrays.asList("onSetAccountResult", context, 5, "account"),
                Arrays.asList("onDeleteAccountResult", context, 6, "account"),
                Arrays.asList("onSetAttributeResult", context, 7, "attr"),
                Arrays.asList("onDeleteAttributeResult", context, 8, "attr"),
                Arrays.asList("onTextMessage", context, text),
                Arrays.asList("onNotificationClickedResult", context, clicked),
                Arrays.asList("onNotificationShowedResult", context, showed));
    }

    @After
    public void tearDown() {
        // The interface is static and outlives the test, so it is cleared to stop it from catching
        // the next test's callbacks.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
    }

    @Test
    public void callbacksGoStraightToASetInterface() {
        // Once an interface is set, each callback reaches it at the moment it happens.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(recorder());
        pushEveryCallback(new MSDKXGPushReceiver());
        assertEquals(expected(), calls);
    }

    @Test
    public void callbacksBeforeAnInterfaceAreReplayedInOrderOnce() {
        // No interface yet, so these are held and then replayed, in order, when one is set.
        pushEveryCallback(new MSDKXGPushReceiver());
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(recorder());
        assertEquals(expected(), calls);

        calls.clear();
        // Unsetting and setting again replays nothing, because the queue was emptied by the first
        // replay.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(recorder());
        assertEquals(new ArrayList<>(), calls);
    }
}

/*
 * Checks the bridge that reaches the phone's game service through GameManager: how it connects and
 * hands the chain on, and how each game value or phone report becomes messages or host callbacks.
 * The test plays the host by setting callbacks and successors. It plays the phone by reading what
 * the bridge stored on the GameManager object and by calling the callBack kept there. setUp starts
 * the main activity before any bridge call, so the app context the bridges use exists. Each test
 * then runs checkVendorServer first and compares the JSON strings or host lines it gets.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;

import com.belmeno.mgpa.vendor.GameKey;
import com.huawei.game.gamekit.GameManager;
import com.tencent.fifamobile.FifaMainActivity;
import com.tencent.fifamobile.MainRecording;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host SDK (builds the chain, sets the callback) and, through the GameManager
 * stand-in, the Huawei phone. The game is started first, as the bridges take its app context.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiGameKitBridgeTest {

    private final GameManager phone = GameManager.getGameManager();
    private final RecordingCallback host = new RecordingCallback();
    private final HuaweiGameKitBridge huawei = new HuaweiGameKitBridge();

    @Before
    public void setUp() {
        // A phone that the engine library loads on (Robolectric's default ABI is armeabi-v7a).
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        // MainRecording is created and registered as the answer to a bindService on its component,
        // so a bind to it during activity startup receives this service's binder.
        ServiceController<MainRecording> recording = Robolectric.buildService(MainRecording.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MainRecording.class), recording.get().onBind(null));
        Robolectric.buildActivity(FifaMainActivity.class).setup();
        // GameManager state is reset for each test: the game kit is reported as supported and no
        // messages are sent, so a value from an earlier test can't reach the assertions.
        phone.supported = true;
        phone.gameAppInfos.clear();
        huawei.callback = host;
    }

    @Test
    public void checkVendorServerConnectsThenChecksTheVivoBridges() {
        VivoKogBinderBridge binder = new VivoKogBinderBridge();
        VivoSocketBridge socket = new VivoSocketBridge();
        binder.callback = host;
        socket.callback = host;
        huawei.successor = binder;
        binder.successor = socket;

        // Connecting reports one success for this bridge and hands the app's package name and
        // context to GameManager. It still passes the check down the chain: both successors log
        // that they are unavailable.
        huawei.checkVendorServer();

        assertEquals(Collections.singletonList("connect huawei"), host.calls);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), phone.packageName);
        assertSame(RuntimeEnvironment.getApplication(), phone.context);
        assertTrue(logged("vivo kog binder is not available. err: -2"));
        assertTrue(logged("vivo_socket socket is not available. err: -3"));
    }

    @Test
    public void unsupportedGameKitHandsOnAndSendsNothing() {
        // With the kit unsupported, the bridge reports no connection and passes the check to its
        // successor. It also drops later game values, so nothing reaches GameManager.
        phone.supported = false;
        huawei.successor = new VivoSocketBridge();

        huawei.checkVendorServer();
        huawei.updateGameInfo(GameKey.FPS.getKey(), "60");

        assertEquals(Collections.emptyList(), host.calls);
        assertTrue(logged("vivo_socket socket is not available. err: -3"));
        assertEquals(Collections.emptyList(), phone.gameAppInfos);
    }

    @Test
    public void updateGameInfoSendsTheKeyAndStatusOnPlayingChanges() {
        huawei.checkVendorServer();

        huawei.updateGameInfo(GameKey.MODEL_LEVEL.getKey(), "3");
        // Key 57 belongs to no category here, so it is sent as a bare key/value object without a
        // MessageType.
        huawei.updateGameInfo(57, "x");
        huawei.updateGameInfo(GameKey.SCENE.getKey(), "3");
        huawei.updateGameInfo(GameKey.SCENE.getKey(), "3");
        huawei.updateGameInfo(GameKey.SCENE.getKey(), "1");
        huawei.updateGameInfo(GameKey.SCENE.getKey(), "2");

        // A scene message is sent every time, even when repeated. A Status message appears only
        // when the scene changes the playing state: the first scene 3 adds Status 1 after its
        // SceneID, scene 1 adds none, and scene 2 adds Status 0 before its SceneID.
        assertEquals(Arrays.asList(
                "{\"PictureQualityCurLevel\":\"3\",\"MessageType\":1}",
                "{\"57\":\"x\"}",
                "{\"SceneID\":\"3\",\"MessageType\":3}",
                "{\"Status\":1,\"MessageType\":2}",
                "{\"SceneID\":\"3\",\"MessageType\":3}",
                "{\"SceneID\":\"1\",\"MessageType\":3}",
                "{\"Status\":0,\"MessageType\":2}",
                "{\"SceneID\":\"2\",\"MessageType\":3}"), phone.gameAppInfos);
    }

    @Test
    public void updateGameInfoMapSendsOneMessagePerCategory() throws Exception {
        huawei.checkVendorServer();
        HashMap<Integer, String> info = new HashMap<>();
        info.put(GameKey.MODEL_LEVEL.getKey(), "3");
        info.put(GameKey.SHADOW.getKey(), "1");
        info.put(GameKey.FPS.getKey(), "60");
        // Key 57 is in the map too, but the expected list holds only two messages. So the map form
        // sends nothing for an uncategorised key, unlike the single-key form.
        info.put(57, "x");

        huawei.updateGameInfo(info);

        // Key order inside a message and message order follow HashMaps: compare sorted.
        List<String> messages = new ArrayList<>();
        // getString turns the numeric MessageType into text, so message types compare as strings
        // such as 1 and 3.
        for (String json : phone.gameAppInfos) {
            JSONObject message = new JSONObject(json);
            TreeMap<String, String> fields = new TreeMap<>();
            for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, message.getString(key));
            }
            messages.add(fields.toString());
        }
        Collections.sort(messages);
        assertEquals(Arrays.asList(
                "{CurrentFps=60, MessageType=3}",
                "{MessageType=1, PictureQualityCurLevel=3, Shadow=1}"), messages);
    }

    @Test
    public void phoneInfoIsRelayedWholePartlyOrPerKey() {
        huawei.checkVendorServer();
        // Drops the connect record so only the relayed phone info is compared.
        host.calls.clear();

        // Calls go through the callback the bridge stored on GameManager during checkVendorServer,
        // as the phone would.
        phone.callBack.onPhoneInfoUpdated("{\"IsSupport\":1}");
        phone.callBack.onPhoneInfoUpdated("{\"TempCurLevel\":\"2\",\"DeviceTemp\":\"40\"}");
        phone.callBack.onPhoneInfoUpdated("{\"DeviceTemp\":\"41\",\"Fan\":\"on\"}");
        phone.callBack.onPhoneInfoUpdated("not json");

        // An IsSupport report is passed whole as STRATEGY_SUPPORT. A report with TempCurLevel
        // gives only TEMPERATURE_LEVEL and leaves its DeviceTemp 40 unreported. Other reports go
        // per key, known keys as VendorKey and unknown ones raw, and text that is not JSON gives
        // nothing.
        assertEquals(Arrays.asList(
                "STRATEGY_SUPPORT={\"IsSupport\":1}",
                "TEMPERATURE_LEVEL=2",
                "DEVICE_TEMP=41",
                "raw Fan=on"), host.calls);
    }

    /**
     * Looks for an exact match among the messages Robolectric logged under the MGPA-Vendor tag.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MGPA-Vendor")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}

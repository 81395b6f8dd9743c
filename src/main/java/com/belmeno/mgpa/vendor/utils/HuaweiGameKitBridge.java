/*
 * Connects the game to the Huawei GameKit service in both directions. isAvailable registers with
 * GameManager and installs a callback that turns incoming JSON phone-info messages into VendorKey
 * updates, and its result sets gameKitAvailable, which every outbound update checks first.
 * Outbound values arrive as integer GameKey codes. GameInfoKey translates them into JSON key
 * names, and the DataCategory's MessageType is added as a tag. The single-string updateGameInfo is
 * the only place that calls updateGameAppInfo. Scene updates also drive the Status field, and
 * playingSent remembers the last status sent so each change goes out once.
 */
package com.belmeno.mgpa.vendor.utils;

import com.huawei.game.gamekit.GameManager;
import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.GameSceneID;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiGameKitBridge extends VendorBridge {

    /**
     * Each constant's messageType is the number written as the "MessageType" field of outbound
     * JSON; NO_DEFINITION (-1) is the value the category lookups start from and means a code has
     * no mapping.
     */
    public enum DataCategory {
        NO_DEFINITION(-1),

        // 业务SDK->gamekit SDK：业务SDK端上报的消息
        GAME_GLOBAL_DATA(0),
        GAME_SETTING_DATA(1),
        GAME_PLAYING_STSTUS(2),
        GAME_SCENE_DATA(3),
        GAME_TOUCH_DATA(4),
        GAME_NET_DATA(5),

        STRATEGY_SUPPORT(10001),

        PHONE_RESOURCE__INFO(20002);

        public final int messageType;

        DataCategory(int messageType) {
            this.messageType = messageType;
        }

    }

    /**
     * Maps an integer GameKey code to the JSON key name sent to GameKit and to the category that
     * decides its MessageType. Lookups scan values() in declaration order and stop at the first
     * match, so a GameKey listed twice would only ever use its first entry.
     */
    public enum GameInfoKey {
        APPVERSION("AppVersion", GameKey.MAIN_VERCODE, DataCategory.GAME_GLOBAL_DATA),
        RESOURCEVERSION("ResourceVersion", GameKey.SUB_VERCODE, DataCategory.GAME_GLOBAL_DATA),
        HDMODE("HDMode", GameKey.HD_MODEL, DataCategory.GAME_SETTING_DATA),
        PICTUREQUALITYCURLEVEL("PictureQualityCurLevel", GameKey.MODEL_LEVEL, DataCategory.GAME_SETTING_DATA),
        ANTIALIASING("AntiAliasing", GameKey.ANTIALIASING, DataCategory.GAME_SETTING_DATA),
        SHADOW("Shadow", GameKey.SHADOW, DataCategory.GAME_SETTING_DATA),
        /**
         * STATUS has no GameKey, so the integer lookups never match it; it is written only by the
         * scene handling in updateGameInfo(int, String).
         */
        STATUS("Status", null, DataCategory.GAME_PLAYING_STSTUS),// 此项为设置为独立项
        SCENEID("SceneID", GameKey.SCENE, DataCategory.GAME_SCENE_DATA),
        CURRENTFPS("CurrentFps", GameKey.FPS, DataCategory.GAME_SCENE_DATA),
        MAXFPS("MaxFps", GameKey.FPS_TARGET, DataCategory.GAME_SCENE_DATA),
        PEOPLENUM("PeopleNum", GameKey.USERS_COUNT, DataCategory.GAME_SCENE_DATA),
        KEYTHREAD("KeyThread", GameKey.THREAD_TID, DataCategory.GAME_SCENE_DATA),
        RECOMMENDCPULEVEL("RecommendCpuLevel", GameKey.SPA_CPU_LEVEL, DataCategory.GAME_SCENE_DATA),
        RECOMMENDGPULEVEL("RecommendGpuLevel", GameKey.SPA_GPU_LEVEL, DataCategory.GAME_SCENE_DATA),
        RECOMMENDFPS("RecommendFps", GameKey.SPA_TARGET_FPS, DataCategory.GAME_SCENE_DATA),
        IMPORTANTLEVEL("ImportantLevel", GameKey.SCENE_IMPORTANCE, DataCategory.GAME_SCENE_DATA),
        SPECIALEFFECT("SpecialEffect", GameKey.BROADCAST_TYPE, DataCategory.GAME_SCENE_DATA),
        NETLATENCY("NetLatency", GameKey.NET_LATENCY, DataCategory.GAME_NET_DATA),
        NETSERVERIP("NetServerIP", GameKey.SERVER_IP, DataCategory.GAME_NET_DATA);

        public final DataCategory category;
        public final String keyName;
        public final GameKey gameKey;

        GameInfoKey(String keyName, GameKey gameKey, DataCategory category) {
            this.keyName = keyName;
            this.gameKey = gameKey;
            this.category = category;
        }
    }

    /**
     * Set by isAvailable; while false, every updateGameInfo overload returns without sending
     * anything.
     */
    public boolean gameKitAvailable = false;
    /**
     * True after "Status":1 has been sent and not yet followed by "Status":0; it keeps repeated
     * PLAYING scene updates from resending the status.
     */
    public boolean playingSent = false;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.HUAWEI;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final boolean isSSPAvailable() {
        return false;
    }

    @Override
    public final VendorErrCode isAvailable() {
        // The callback checks markers in order. An IsSupport field forwards the whole message as
        // STRATEGY_SUPPORT; failing that, TempCurLevel alone is forwarded as TEMPERATURE_LEVEL;
        // failing that, each field goes out under its VendorKey, or under its raw name when
        // unknown. A message holding both IsSupport and TempCurLevel is therefore only reported as
        // strategy support.
        GameManager.GameCallBack gameCallBack = new GameManager.GameCallBack() {

            @Override
            public void onPhoneInfoUpdated(String message) {
                try {
                    LogUtil.debug("huawei gamekit callback: %s", message);
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("IsSupport")) {
                        callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, message);
                    } else if (jsonObject.has("TempCurLevel")) {
                        String tempLevel = jsonObject.getString("TempCurLevel");
                        callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, tempLevel);
                    } else {
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            VendorKey vendorKey = VendorKey.getVendorKey(key);
                            if (vendorKey != VendorKey.UNKNOWN) {
                                callback.onUpdatePhoneInfo(vendorKey, jsonObject.getString(key));
                            } else {
                                callback.onUpdatePhoneInfo(key, jsonObject.getString(key));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("huawei gamekit callback data parse exception!");
                }
            }
        };
        // Each call registers a new callback with GameManager, and the registerGame result alone
        // decides availability.
        if (!GameManager.getGameManager().registerGame(AppUtil.getGamePackageName(), gameCallBack, AppUtil.getAppContext())) {
            gameKitAvailable = false;
            return VendorErrCode.HUAWEI_GAMEKIT_NOT_SUPPORT;
        }
        gameKitAvailable = true;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public final void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("huawei gamekit sdk is available.");
            callback.onConnectSuccess(this);
        } else {
            LogUtil.debug("huawei gamekit sdk is not available.");
        }
        // Runs on both outcomes, after any onConnectSuccess.
        checkSuccessor();
    }

    @Override
    public final void updateGameInfo(String jsonStr) {

        // A length of 2 or less covers an empty object such as "{}" (length 2), which has nothing
        // to send.
        if (!gameKitAvailable || jsonStr == null || jsonStr.length() <= 2) {
            return;
        }
        LogUtil.debug("huawei update game json:  %s", jsonStr);
        GameManager.getGameManager().updateGameAppInfo(jsonStr);

    }

    /**
     * Both SSP entry points reuse the GameKit path, since this bridge reports no SSP support.
     */
    @Override
    public final void updateGameInfoToSSP(int gameKey, String value) {
        updateGameInfo(gameKey, value);
    }

    @Override
    public final void updateGameInfo(int gameKey, String value) {

        if (!gameKitAvailable) {
            return;
        }

        // Finds the JSON name for the code; entries with a null GameKey (only STATUS) are skipped.
        String keyName = null;
        for (GameInfoKey infoKey : GameInfoKey.values()) {
            if (infoKey.gameKey != null && infoKey.gameKey.getKey() == gameKey) {
                keyName = infoKey.keyName;
                break;
            }
        }

        if (keyName != null) {
            // Key names are distinct, so this second scan lands on the same entry and yields its
            // category. Example: the FPS code with value "60" builds
            // {"CurrentFps":"60","MessageType":3}.
            DataCategory category = DataCategory.NO_DEFINITION;
            for (GameInfoKey infoKey : GameInfoKey.values()) {
                if (infoKey.keyName.equals(keyName)) {
                    category = infoKey.category;
                    break;
                }
            }

            if (category != DataCategory.NO_DEFINITION) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(String.format(Locale.ENGLISH, "{\"%s\":\"%s\",\"%s\":%d}", keyName, value, "MessageType", category.messageType));
                updateGameInfo(buffer.toString());
            }
        } else {
            // An unmapped code is still forwarded, keyed by its decimal number and with no
            // MessageType field, e.g. {"999":"1"} for code 999 and value "1".
            StringBuilder buffer = new StringBuilder();
            buffer.append(String.format(Locale.ENGLISH, "{\"%s\":\"%s\"}", gameKey, value));
            updateGameInfo(buffer.toString());
        }

        // A scene update is followed by a separate Status message when the play state changes; the
        // scene value itself has already been sent above.
        if (gameKey == GameKey.SCENE.getKey()) {
            StringBuilder buffer = new StringBuilder();
            // The buffer holds only "{" (length 1) unless a status entry is appended, so the
            // length check below sends nothing when the state is unchanged.
            buffer.append("{");

            GameSceneID sceneId = GameSceneID.getSceneById(value);
            switch (sceneId) {
                case PLAYING:
                    // 正在游戏
                    if (!playingSent) {
                        buffer.append(String.format(Locale.ENGLISH, "\"%s\":1,", GameInfoKey.STATUS.keyName));
                        playingSent = true;
                    }
                    break;
                case MAIN_UI:
                    // 以下状态不属于游戏中
                case SCENE_LOAD:
                case DEFAULT:
                    if (playingSent) {
                        buffer.append(String.format(Locale.ENGLISH, "\"%s\":0,", GameInfoKey.STATUS.keyName));
                        playingSent = false;
                    }
                    break;
                default:
                    // 新增场景，未知状态，理应不改变正在游戏
            }

            if (buffer.length() > 2) {
                // Completes e.g. {"Status":1,"MessageType":2}; the trailing comma written with the
                // status entry separates it from this MessageType field.
                buffer.append(String.format(Locale.ENGLISH, "\"%s\":%d}", "MessageType", GameInfoKey.STATUS.category.messageType));
                updateGameInfo(buffer.toString());
            }
        }
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
        updateGameInfo(infoMap);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> infoMap) {

        if (!gameKitAvailable) {
            return;
        }

        // Groups values by category so each category goes out as one JSON message. Unlike the
        // single-value overload, codes with no GameInfoKey entry are dropped here, and no Status
        // message is derived even for a scene code.
        HashMap<DataCategory, HashMap<Integer, String>> categoryHashMap = new HashMap<>();
        for (Map.Entry<Integer, String> entry : infoMap.entrySet()) {
            int gameKey = entry.getKey();

            DataCategory category = DataCategory.NO_DEFINITION;
            for (GameInfoKey infoKey : GameInfoKey.values()) {
                if (infoKey.gameKey != null && infoKey.gameKey.getKey() == gameKey) {
                    category = infoKey.category;
                    break;
                }
            }

            if (category == DataCategory.NO_DEFINITION) {
                continue;
            }

            if (!categoryHashMap.containsKey(category)) {
                categoryHashMap.put(category, new HashMap<Integer, String>());
            }
            categoryHashMap.get(category).put(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<DataCategory, HashMap<Integer, String>> entry : categoryHashMap.entrySet()) {
            DataCategory category = entry.getKey();
            HashMap<Integer, String> categoryInfo = entry.getValue();
            StringBuilder buffer = new StringBuilder();
            buffer.append("{");
            // Field order follows HashMap iteration and is not defined.
            for (Map.Entry<Integer, String> infoEntry : categoryInfo.entrySet()) {
                int gameKey = infoEntry.getKey();
                String value = infoEntry.getValue();
                String keyName = null;
                for (GameInfoKey infoKey : GameInfoKey.values()) {
                    if (infoKey.gameKey != null && infoKey.gameKey.getKey() == gameKey) {
                        keyName = infoKey.keyName;
                        break;
                    }
                }
                // keyName is never null here, because codes without a mapping were filtered out
                // while grouping.
                if (keyName != null) {
                    buffer.append(String.format(Locale.ENGLISH, "\"%s\":\"%s\",", keyName, value));
                }
            }
            // Example: the FPS and SCENE codes with "60" and "3" produce one message holding
            // "CurrentFps":"60" and "SceneID":"3", ending in "MessageType":3.
            buffer.append(String.format(Locale.ENGLISH, "\"%s\":%d}", "MessageType", category.messageType));
            updateGameInfo(buffer.toString());
        }
    }
}

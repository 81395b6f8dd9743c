package com.belmeno.mgpa.vendor;

/**
 * The game state keys the game reports to the vendor bridges, each with its own number.
 */
public enum GameKey {
    MAIN_VERCODE(1),
    SUB_VERCODE(2),
    HD_MODEL(3),
    MODEL_LEVEL(4),
    ANTIALIASING(5),
    SHADOW(6),
    SCENE(7),
    FPS(8),
    FPS_TARGET(9),
    USERS_COUNT(10),
    THREAD_TID(11),
    SPA_CPU_LEVEL(12),
    SPA_GPU_LEVEL(13),
    SPA_TARGET_FPS(14),
    SCENE_IMPORTANCE(15),
    BROADCAST_TYPE(16),
    NET_LATENCY(17),
    SERVER_IP(18);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}

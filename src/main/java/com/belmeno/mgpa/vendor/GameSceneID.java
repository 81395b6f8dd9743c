package com.belmeno.mgpa.vendor;

/**
 * The scene ids the game sends as the SCENE value.
 */
public enum GameSceneID {
    DEFAULT("0"),
    MAIN_UI("1"),
    SCENE_LOAD("2"),
    PLAYING("3");

    private final String id;

    GameSceneID(String id) {
        this.id = id;
    }

    /**
     * An unknown id gives DEFAULT.
     */
    public static GameSceneID getSceneById(String id) {
        for (GameSceneID scene : values()) {
            if (scene.id.equals(id)) {
                return scene;
            }
        }
        return DEFAULT;
    }
}

package com.tencent.fifamobile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the engine stand-in (stubs/engine/engine.c) wrote: one line "engine: Method(args)"
 * per call, appended to the file that the ENGINE_LOG environment variable names.
 */
public final class EngineLog {
    private EngineLog() {}

    private static Path file() {
        return Paths.get(System.getenv("ENGINE_LOG"));
    }

    /** Forgets the calls so far. */
    public static void clear() {
        try {
            Files.deleteIfExists(file());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The calls since the last clear, without the "engine: " prefix. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        try {
            if (Files.exists(file())) {
                for (String line : Files.readAllLines(file(), StandardCharsets.UTF_8)) {
                    calls.add(line.substring("engine: ".length()));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return calls;
    }
}

/*
 * Stand-in for the C++ game: the shadows of the classes with native callbacks record here, in
 * order, each callback with its arguments, so that a run can read what the game was told. It
 * decides nothing and answers nothing.
 */
package game;

import java.util.ArrayList;
import java.util.List;

public final class Game {
    private static final List<String> calls = new ArrayList<>();

    public static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
    }
}

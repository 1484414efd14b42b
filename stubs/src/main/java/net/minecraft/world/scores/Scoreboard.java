// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the vanilla 32-bit scoreboard.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Scoreboard {

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    /**
     * Holders keep the order in which they were first scored, so getTrackedPlayers follows that
     * order, unlike Minecraft, which keeps them in a plain hash map.
     */
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();

    @Nullable
    public Objective m_83477_(String name) {
        return objectives.get(name);
    }

    public Objective addObjective(String name) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    public int getObjectiveCount() {
        return objectives.size();
    }

    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(holder, h -> new HashMap<>()).computeIfAbsent(objective, o -> new Score());
    }

    /** The holder's score, or null when it has none in the objective. */
    @Nullable
    public Score getScore(String holder, Objective objective) {
        Map<Objective, Score> byObjective = scores.get(holder);
        return byObjective == null ? null : byObjective.get(objective);
    }

    public Collection<String> getTrackedPlayers() {
        return scores.keySet();
    }
}

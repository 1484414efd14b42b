// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a vanilla scoreboard objective.
package net.minecraft.world.scores;

public class Objective {

    private final String name;
    private final String criteria;

    public Objective(String name, String criteria) {
        this.name = name;
        this.criteria = criteria;
    }

    public String getName() {
        return name;
    }

    public String getCriteria() {
        return criteria;
    }
}

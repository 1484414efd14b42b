// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a vanilla scoreboard objective.
package net.minecraft.world.scores;

public class Objective {

    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

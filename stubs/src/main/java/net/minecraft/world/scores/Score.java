// Stand-in for Minecraft 1.20.1 (the game cannot be had here): one holder's 32-bit score in an objective.
package net.minecraft.world.scores;

public class Score {

    private int score;

    public void m_83402_(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}

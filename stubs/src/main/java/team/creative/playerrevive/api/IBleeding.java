// Stand-in for PlayerRevive's bleeding state of a player.
package team.creative.playerrevive.api;

public interface IBleeding {
    boolean isBleeding();

    int timeLeft();
}

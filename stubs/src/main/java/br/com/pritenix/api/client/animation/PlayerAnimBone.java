// Stand-in for the base mod's PlayerAnimBone: the player model bones a pose can move (not the real code).
package br.com.pritenix.api.client.animation;

public enum PlayerAnimBone {
    TORSO,
    RIGHT_ARM,
    LEFT_ARM;

    // The same bone on the other side of the body.
    public PlayerAnimBone mirrored() {
        return switch (this) {
            case RIGHT_ARM -> LEFT_ARM;
            case LEFT_ARM -> RIGHT_ARM;
            default -> this;
        };
    }
}

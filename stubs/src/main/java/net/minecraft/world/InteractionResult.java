// Stand-in for Minecraft's InteractionResult: the outcome of using an item, block or entity (not the real code).
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(true);
    /**
     * Equal to SUCCESS here; Minecraft marks which side swings.
     */
    Success SUCCESS_SERVER = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    record Success(boolean swingHand) implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}

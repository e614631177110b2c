package br.com.pritenix.industrialized.machine.arcane;

/**
 * Outcome returned when a crafter is asked to start an autocraft request.
 */
public enum ArcaneCraftRequestResult {
    /**
     * ACCEPTED is the only success value; every other constant is a reason the request was
     * refused.
     */
    ACCEPTED,
    INVALID_AMOUNT,
    INVALID_PATTERN,
    NO_INGREDIENTS,
    CYCLIC_DEPENDENCY,
    PLAN_TOO_COMPLEX,
    BUSY,
    UNAVAILABLE
}

package br.com.pritenix.industrialized.machine;

/** Tuning values for the Arcane Container. */
public final class ArcaneContainerTuning {
  /** Five rows of nine slots. */
  public static final int SLOT_COUNT = 45;
  /** Maximum number of items held per slot. */
  public static final int SLOT_CAPACITY = 2048;
  /** Duration of the opening animation. */
  public static final int OPEN_TICKS = 12;
  /** Duration of the closing animation. */
  public static final int CLOSE_TICKS = 10;
  /** Lift of the floating part when fully open, in body-model units. */
  public static final float LIFT_UNITS = 5.0F;

  /**
   * Holds only static tuning values and is never instantiated.
   */
  private ArcaneContainerTuning() {}

  /**
   * The lift curve for opening lives in ArcaneContainerOpeningData and is exposed here beside the
   * other container values.
   */
  public static float openingLiftUnits(float progress) {
    return ArcaneContainerOpeningData.openingLiftUnits(progress);
  }

  public static float closingLiftUnits(float progress) {
    return ArcaneContainerOpeningData.closingLiftUnits(progress);
  }
}

// Stand-in for JEI's IFocusGroup: the ingredients the player is looking up (the stand-in has none) (not the real code).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}

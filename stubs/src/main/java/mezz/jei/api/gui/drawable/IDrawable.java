// Stand-in for JEI's IDrawable: something JEI can draw (not the real code).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}

// Stand-in for JEI's IJeiHelpers: JEI's helpers for plug-ins (not the real code).
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}

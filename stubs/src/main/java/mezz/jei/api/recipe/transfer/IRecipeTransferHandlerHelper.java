// Stand-in for JEI's IRecipeTransferHandlerHelper: makes common transfer errors (not the real code).
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage);
}

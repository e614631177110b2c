// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (mirrorable) crafted into a result (not the real code).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * MAP_CODEC here only decodes: encoding a recipe returns an error, while Minecraft's shaped recipe
 * codec can also write a recipe back out.
 */
public class ShapedRecipe implements CraftingRecipe {
    /** JSON: group, key {char: ingredient}, pattern [rows], result, show_notification; " " is an empty cell. */
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.<Raw>mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(Raw::commonInfo),
            Codec.STRING.optionalFieldOf("group", "").forGetter(Raw::group),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(Raw::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Raw::pattern),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(Raw::result)
    ).apply(instance, Raw::new)).flatXmap(Raw::toRecipe, recipe -> DataResult.error(() -> "Shaped recipes are not written back"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buffer, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buffer, recipe.commonInfo);
                ByteBufCodecs.STRING_UTF8.encode(buffer, recipe.group);
                buffer.writeVarInt(recipe.width);
                buffer.writeVarInt(recipe.height);
                for (Optional<Ingredient> cell : recipe.cells) {
                    Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.encode(buffer, cell);
                }
                ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result);
            },
            buffer -> {
                Recipe.CommonInfo commonInfo = Recipe.CommonInfo.STREAM_CODEC.decode(buffer);
                String group = ByteBufCodecs.STRING_UTF8.decode(buffer);
                int width = buffer.readVarInt();
                int height = buffer.readVarInt();
                List<Optional<Ingredient>> cells = new ArrayList<>();
                for (int i = 0; i < width * height; i++) {
                    cells.add(Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.decode(buffer));
                }
                return new ShapedRecipe(commonInfo, group, width, height, cells, ItemStackTemplate.STREAM_CODEC.decode(buffer));
            });

    private final Recipe.CommonInfo commonInfo;
    private final String group;
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> cells;
    private final ItemStackTemplate result;

    public ShapedRecipe(Recipe.CommonInfo commonInfo, String group, int width, int height,
            List<Optional<Ingredient>> cells, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.group = group;
        this.width = width;
        this.height = height;
        this.cells = List.copyOf(cells);
        this.result = result;
    }

    private record Raw(Recipe.CommonInfo commonInfo, String group, Map<String, Ingredient> key, List<String> pattern,
            ItemStackTemplate result) {
        /**
         * The pattern is used exactly as written. Edge rows and columns of spaces stay in the
         * recipe, so ["A  "] stays 3 wide and matches only a 3-wide input, where Minecraft shrinks
         * it to 1 by 1. Key entries the pattern never uses, or with keys longer than one
         * character, also pass here, while Minecraft rejects them.
         */
        DataResult<ShapedRecipe> toRecipe() {
            if (pattern.isEmpty() || pattern.size() > 3) {
                return DataResult.error(() -> "Pattern must have 1 to 3 rows");
            }
            int width = pattern.get(0).length();
            if (width == 0 || width > 3 || pattern.stream().anyMatch(row -> row.length() != width)) {
                return DataResult.error(() -> "Pattern rows must have the same width of 1 to 3");
            }
            List<Optional<Ingredient>> cells = new ArrayList<>();
            for (String row : pattern) {
                for (char symbol : row.toCharArray()) {
                    if (symbol == ' ') {
                        cells.add(Optional.empty());
                        continue;
                    }
                    Ingredient ingredient = key.get(String.valueOf(symbol));
                    if (ingredient == null) {
                        return DataResult.error(() -> "Pattern references undefined symbol '" + symbol + "'");
                    }
                    cells.add(Optional.of(ingredient));
                }
            }
            return DataResult.success(new ShapedRecipe(commonInfo, group, width, pattern.size(), cells, result));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height || input.ingredientCount() != countFilled()) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private int countFilled() {
        return (int) cells.stream().filter(Optional::isPresent).count();
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = cells.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(cells);
    }
}

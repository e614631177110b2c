// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result with experience and time (not the real code).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    private final CookingBookInfo bookInfo;
    private final float experience;
    private final int cookingTime;

    public AbstractCookingRecipe(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input,
            ItemStackTemplate result, float experience, int cookingTime) {
        super(commonInfo, input, result);
        this.bookInfo = bookInfo;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @FunctionalInterface
    public interface Factory<T extends AbstractCookingRecipe> {
        T create(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input, ItemStackTemplate result,
                float experience, int cookingTime);
    }

    /** JSON: category, group, ingredient, result, experience, cookingtime (with a default). */
    public static <T extends AbstractCookingRecipe> RecipeSerializer<T> serializer(Factory<T> factory, int defaultCookingTime) {
        MapCodec<T> codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Recipe.CommonInfo.MAP_CODEC.forGetter(AbstractCookingRecipe::commonInfo),
                CookingBookInfo.MAP_CODEC.forGetter(recipe -> new CookingBookInfo(recipe.category(), recipe.group())),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(AbstractCookingRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(AbstractCookingRecipe::result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime).forGetter(AbstractCookingRecipe::cookingTime)
        ).apply(instance, factory::create));
        StreamCodec<RegistryFriendlyByteBuf, T> streamCodec = StreamCodec.of(
                (buffer, recipe) -> {
                    Recipe.CommonInfo.STREAM_CODEC.encode(buffer, recipe.commonInfo());
                    buffer.writeVarInt(recipe.category().ordinal());
                    ByteBufCodecs.STRING_UTF8.encode(buffer, recipe.group());
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.input());
                    ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result());
                    buffer.writeFloat(recipe.experience());
                    buffer.writeVarInt(recipe.cookingTime());
                },
                buffer -> factory.create(
                        Recipe.CommonInfo.STREAM_CODEC.decode(buffer),
                        new CookingBookInfo(CookingBookCategory.values()[buffer.readVarInt()], ByteBufCodecs.STRING_UTF8.decode(buffer)),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
                        ItemStackTemplate.STREAM_CODEC.decode(buffer),
                        buffer.readFloat(),
                        buffer.readVarInt()));
        return new RecipeSerializer<>(codec, streamCodec);
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    public CookingBookCategory category() {
        return bookInfo.category();
    }

    @Override
    public String group() {
        return bookInfo.group();
    }

    @Override
    public abstract RecipeSerializer<? extends AbstractCookingRecipe> getSerializer();

    @Override
    public abstract RecipeType<? extends AbstractCookingRecipe> getType();

    public record CookingBookInfo(CookingBookCategory category, String group) {
        public static final MapCodec<CookingBookInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                CookingBookCategory.CODEC.optionalFieldOf("category", CookingBookCategory.MISC).forGetter(CookingBookInfo::category),
                Codec.STRING.optionalFieldOf("group", "").forGetter(CookingBookInfo::group)
        ).apply(instance, CookingBookInfo::new));
    }
}

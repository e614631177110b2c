// Stand-in only (no real counterpart): the client side of the stand-in game: fires the client registration events, keeps what they register, and plays the client's part (recipe sync, ticks, log-out, payloads to the server).
package net.neoforged.neoforge.client;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class StandInClient {
    private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> MENU_SCREENS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> BLOCK_ENTITY_RENDERERS =
            new LinkedHashMap<>();
    private static final Map<Identifier, MapCodec<? extends ItemTintSource>> ITEM_TINT_SOURCES = new LinkedHashMap<>();
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> SPECIAL_MODEL_RENDERERS =
            new LinkedHashMap<>();
    private static final Map<Item, List<IItemDecorator>> ITEM_DECORATIONS = new LinkedHashMap<>();
    private static @Nullable Player connectedPlayer;

    private StandInClient() {
    }

    // One stage per client registration event, in the order they are fired; each posts its event on a mod bus.
    public static List<Consumer<IEventBus>> registrationStages() {
        return List.of(
                bus -> bus.post(new RegisterMenuScreensEvent(MENU_SCREENS)),
                bus -> bus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS, BLOCK_ENTITY_RENDERERS)),
                bus -> bus.post(new RegisterColorHandlersEvent.ItemTintSources(ITEM_TINT_SOURCES)),
                bus -> bus.post(new RegisterSpecialModelRendererEvent(SPECIAL_MODEL_RENDERERS)),
                bus -> bus.post(new RegisterItemDecorationsEvent(ITEM_DECORATIONS)));
    }

    public static Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens() {
        return Collections.unmodifiableMap(MENU_SCREENS);
    }

    public static Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() {
        return Collections.unmodifiableMap(ENTITY_RENDERERS);
    }

    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers() {
        return Collections.unmodifiableMap(BLOCK_ENTITY_RENDERERS);
    }

    public static Map<Identifier, MapCodec<? extends ItemTintSource>> itemTintSources() {
        return Collections.unmodifiableMap(ITEM_TINT_SOURCES);
    }

    public static Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> specialModelRenderers() {
        return Collections.unmodifiableMap(SPECIAL_MODEL_RENDERERS);
    }

    // The special model renderer an item's client definition (assets/<namespace>/items/<path>.json) chooses: a
    // "model" of type minecraft:special names a registered special model type, whose codec reads the inner "model"
    // as the game does when it loads the definition. Null when the item has no definition or no special model.
    public static @Nullable Identifier specialItemRenderer(Identifier item) {
        JsonObject model;
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(item.withPath("items/" + item.getPath() + ".json")).openAsReader()) {
            model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
        } catch (FileNotFoundException missing) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!Identifier.parse(model.get("type").getAsString()).equals(Identifier.withDefaultNamespace("special"))) {
            return null;
        }
        JsonObject special = model.getAsJsonObject("model");
        Identifier type = Identifier.parse(special.get("type").getAsString());
        MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = SPECIAL_MODEL_RENDERERS.get(type);
        if (codec == null) {
            throw new IllegalStateException("No special model renderer " + type + " for item " + item);
        }
        codec.codec().parse(JsonOps.INSTANCE, special).getOrThrow();
        return type;
    }

    public static Map<Item, List<IItemDecorator>> itemDecorations() {
        return Collections.unmodifiableMap(ITEM_DECORATIONS);
    }

    // The screen registered for the menu's type, as the game opens it when the server opens the menu.
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen createScreen(M menu, Inventory inventory, Component title) {
        MenuScreens.ScreenConstructor<M, ?> factory = (MenuScreens.ScreenConstructor<M, ?>) MENU_SCREENS.get(menu.getType());
        if (factory == null) {
            throw new IllegalStateException("No screen registered for menu type " + menu.getType());
        }
        return factory.create(menu, inventory, title);
    }

    public static BlockEntityRenderer<?, ?> createBlockEntityRenderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = BLOCK_ENTITY_RENDERERS.get(type);
        if (provider == null) {
            throw new IllegalStateException("No renderer registered for block entity type " + type);
        }
        // The context is built from an ItemModelResolver alone; the game's context also carries
        // the model set, font and other dispatchers.
        return provider.create(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
    }

    public static EntityRenderer<?, ?> createEntityRenderer(EntityType<?> type) {
        EntityRendererProvider<?> provider = ENTITY_RENDERERS.get(type);
        if (provider == null) {
            throw new IllegalStateException("No renderer registered for entity type " + type);
        }
        return provider.create(new EntityRendererProvider.Context(new ItemModelResolver()));
    }

    // Joins a server as this server-side player: payloads the client sends arrive as coming from it, and the
    // local player takes its entity id, as at log-in. Menus the server opens for it open on the client too
    // (see openMatchingMenu).
    public static void connect(Player serverSidePlayer) {
        connectedPlayer = serverSidePlayer;
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) {
            local.setId(serverSidePlayer.getId());
        }
        if (serverSidePlayer instanceof ServerPlayer serverPlayer) {
            serverPlayer.setInProcessClient(StandInClient::openMatchingMenu);
        }
    }

    // The player a client-bound payload for this server-side player is handled as: the local player when this
    // client is connected as it, otherwise the server-side player itself (no client joined for it).
    public static Player receivingPlayer(Player serverSidePlayer) {
        LocalPlayer local = Minecraft.getInstance().player;
        return serverSidePlayer == connectedPlayer && local != null ? local : serverSidePlayer;
    }

    // The server opened a menu for the connected player: the client makes its own from the menu's type with the
    // same container id, and from then on the server menu's slot, carried and data changes reach it.
    private static void openMatchingMenu(AbstractContainerMenu serverMenu) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, player.getInventory());
        player.containerMenu = clientMenu;
        // Changes reach the client menu by direct calls, with no packets and no state ids, unlike
        // the game, which sends them over the connection.
        serverMenu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                if (player.containerMenu == clientMenu) {
                    clientMenu.getSlot(slot).set(stack.copy());
                }
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                if (player.containerMenu == clientMenu) {
                    clientMenu.setCarried(stack.copy());
                }
            }

            @Override
            public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
                if (player.containerMenu == clientMenu) {
                    clientMenu.setData(id, value);
                }
            }
        });
    }

    // A slot packet the server sent the connected player: the local player's open menu takes the stack when its
    // container id matches, as the game's client packet listener does.
    public static void setSlot(ClientboundContainerSetSlotPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu.containerId == packet.containerId()) {
            // The packet's state id is not read; the game's listener passes it along with the
            // stack when it sets the slot.
            player.containerMenu.getSlot(packet.slot()).set(packet.itemStack().copy());
        }
    }

    // The server-side player of the connection, or null when not connected.
    public static @Nullable Player connectedPlayerOrNull() {
        return connectedPlayer;
    }

    public static Player connectedPlayer() {
        if (connectedPlayer == null) {
            throw new IllegalStateException("The stand-in client is not connected to a server");
        }
        return connectedPlayer;
    }

    // What the client receives on a data pack sync: the recipes of the sent types, announced on the game bus.
    public static RecipesReceivedEvent receiveRecipes(Set<RecipeType<?>> types, RecipeMap serverRecipes) {
        List<RecipeHolder<?>> sent = new ArrayList<>();
        for (RecipeType<?> type : types) {
            addRecipesOfType(sent, serverRecipes, type);
        }
        return NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(types, RecipeMap.create(sent)));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addRecipesOfType(List<RecipeHolder<?>> out, RecipeMap recipes, RecipeType<?> type) {
        out.addAll((Collection<RecipeHolder<?>>) (Collection) recipes.byType((RecipeType) type));
    }

    // One client tick: the level (when there is one) ticks between the pre and post events.
    public static void tick() {
        // Only the level and the open screen tick between the two events; the game's client tick
        // also runs the connection, input, sound and more.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            minecraft.level.tick();
        }
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // What a frame submitted: the render type and the vertex positions as the renderer wrote them under its pose.
    public record SubmittedGeometry(RenderType renderType, List<Vector3f> vertices) {
    }

    // One frame of the level, when there is one: its render state is extracted (the camera at the camera entity's
    // eyes), then custom geometry is submitted. Nothing is drawn; the submitted geometry is returned.
    public static List<SubmittedGeometry> frame() {
        Minecraft minecraft = Minecraft.getInstance();
        Entity cameraEntity = minecraft.getCameraEntity();
        List<SubmittedGeometry> submitted = new ArrayList<>();
        if (minecraft.level == null || cameraEntity == null) {
            return submitted;
        }
        Camera camera = new Camera();
        camera.setPosition(cameraEntity.getEyePosition());
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = camera.position();
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(state, camera));
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(), (poseStack, renderType, renderer) -> {
            List<Vector3f> vertices = new ArrayList<>();
            renderer.render(poseStack.last(), new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    vertices.add(pose.pose().transformPosition(new Vector3f(x, y, z)));
                    return this;
                }

                // Colour, UV, overlay, light, normal and line width are dropped, and only
                // positions are kept, unlike a game vertex consumer, which writes them to its
                // buffer.
                @Override
                public VertexConsumer setColor(int color) {
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                    return this;
                }

                @Override
                public VertexConsumer setLineWidth(float width) {
                    return this;
                }
            });
            submitted.add(new SubmittedGeometry(renderType, vertices));
        }));
        return submitted;
    }
}

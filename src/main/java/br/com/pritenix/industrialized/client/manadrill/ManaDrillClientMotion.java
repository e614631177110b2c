package br.com.pritenix.industrialized.client.manadrill;

import br.com.pritenix.api.client.animation.PlayerAnimBone;
import br.com.pritenix.api.client.animation.PlayerAnimationApi;
import br.com.pritenix.api.client.animation.PlayerClip;
import br.com.pritenix.api.client.animation.PlayerPose;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.client.render.manadrill.ManaDrillRenderer;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillContent;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillMotion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Postura e animacao player-anim da Mana Drill, aplicadas via um canal do
 * {@link PlayerAnimationApi}.
 *
 * <p>A cada tick do client ({@link ClientTickEvent.Post}) varre os players do
 * nivel e mantem um {@link ManaDrillMotion} por holder, alimentado pelo
 * estado de canalizacao; blocos perfurados e arremessos chegam por
 * {@link #onBlockDrilled} e {@link #onThrow}. O {@link ManaDrillRenderer} le
 * o mesmo estado via {@link #renderState} para rotor e recuo.
 *
 * <p>A pose so e aplicada fora da primeira pessoa do proprio player.
 */
public final class ManaDrillClientMotion {
	/**
	 * Channels are ordered by this priority inside PlayerAnimationApi; changing it changes which
	 * other channels override or are overridden by the drill pose.
	 */
	private static final int CHANNEL_PRIORITY = 1780;
	private static final Identifier CHANNEL_BRACE =
			IndustrializedContentIds.id("animation.mana_drill.channel_brace");
	private static final Identifier CHANNEL_STANCE =
			IndustrializedContentIds.id("animation.mana_drill.channel_stance");
	private static final Identifier CATACLYSM_THROW =
			IndustrializedContentIds.id("animation.mana_drill.cataclysm_throw");

	private static final float ARM_REST_X = 5.0F;      // offset horizontal dos ombros (modelo humanoide)
	private static final float KICK_ARM_RAISE = 0.10F; // rad de levantada por unidade de kick (fixo)
	private static final float KICK_TORSO_LEAN = 0.04F;
	private static final float THROW_FADE_TICKS = 3.0F;

	/**
	 * Keyed by entity id and only touched from client-thread paths; ids are reused across levels,
	 * so the map is cleared whenever no level is loaded.
	 */
	private static final Map<Integer, ManaDrillMotion> STATES = new HashMap<>();
	private static boolean initialized;

	private ManaDrillClientMotion() {
	}

	/** Registra o canal e o tick client. Idempotente. */
	public static synchronized void initialize() {
		// A second call would register the channel and tick listener twice and advance every
		// motion twice per tick.
		if (initialized) return;
		initialized = true;
		PlayerAnimationApi.registerChannel(CHANNEL_PRIORITY, ManaDrillClientMotion::applyPose);
		NeoForge.EVENT_BUS.addListener(ManaDrillClientMotion::tick);
	}

	/** Um bloco foi quebrado por {@code entityId} — dispara o clique de recuo. */
	public static void onBlockDrilled(int entityId) {
		ManaDrillMotion motion = motionForHolder(entityId);
		if (motion != null) motion.onBlockDrilled();
	}

	/** {@code entityId} disparou o arremesso Resonance Cataclysm. */
	public static void onThrow(int entityId) {
		ManaDrillMotion motion = motionForHolder(entityId);
		if (motion != null) motion.onThrow();
	}

	/**
	 * Estado da maquina de estados para o render da Drill: rotacao do rotor,
	 * offset de recuo e shake.
	 */
	public static ManaDrillRenderer.State renderState(ItemStack stack) {
		boolean deployed = stack.has(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get());
		Minecraft client = Minecraft.getInstance();
		Player holder = holderOf(client, stack);
		ManaDrillMotion motion = holder == null ? null : STATES.get(holder.getId());
		if (motion == null) {
			// With no tracked holder, the rotor still spins from wall-clock time: 1200 ms wraps to
			// 360 degrees at 0.3 degrees per millisecond.
			return ManaDrillRenderer.State.idle(deployed, (Util.getMillis() % 1_200L) * 0.3F);
		}
		float pt = partialTick(client);
		// Shake do rotor, com fase em ticks do holder.
		float[] shake = new float[3];
		// Phase uses the holder's tickCount plus the partial tick so the shake stays continuous
		// between frames.
		motion.shake(holder.tickCount + pt, pt, shake);
		return new ManaDrillRenderer.State(
				deployed, motion.rotorDegrees(pt), motion.recoilPixels(pt), shake[0], shake[1], shake[2]);
	}

	/** Tick client: atualiza a maquina de estados de cada holder visivel. */
	private static void tick(ClientTickEvent.Post event) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			// Leaving a world drops every state so stale ids do not carry into the next level.
			STATES.clear();
			return;
		}
		Set<Integer> holders = new HashSet<>();
		for (AbstractClientPlayer player : client.level.players()) {
			if (!holdsDrill(player)) continue;
			holders.add(player.getId());
			STATES.computeIfAbsent(player.getId(), id -> new ManaDrillMotion())
					.tick(channeling(player));
		}
		// Players who stopped holding the drill or left view lose their state, so it restarts
		// fresh when they pick it up again.
		STATES.keySet().retainAll(holders);
	}

	/** Pose do canal: brace de 2 maos + stance de canalizacao, ou o throw. */
	private static void applyPose(Avatar avatar, float ageInTicks, float partialTick, PlayerPose pose) {
		// Re-checks the held item because the pose can be applied between ticks, after the item
		// changed.
		if (!(avatar instanceof Player player) || !holdsDrill(player)) return;
		ManaDrillMotion motion = STATES.get(player.getId());
		if (motion == null) return;
		// 3ª pessoa apenas.
		if (firstPersonView(player)) return;

		boolean mirrored = player.getMainArm() == HumanoidArm.LEFT;
		PlayerAnimBone mainArm = mirrored ? PlayerAnimBone.LEFT_ARM : PlayerAnimBone.RIGHT_ARM;
		PlayerAnimBone offArm = mainArm.mirrored();

		// Throw: substitui a pose de canalizacao.
		float throwTicks = motion.throwTicks(partialTick);
		// A negative value means no throw is in progress; a throw takes over from the channel pose
		// entirely.
		if (throwTicks >= 0.0F) {
			PlayerClip clip = PlayerAnimationApi.clip(CATACLYSM_THROW);
			if (clip == null) return;
			// Fade-out nos ultimos ticks do clip.
			float fade = Math.min(1.0F, (clip.lengthTicks() - throwTicks) / THROW_FADE_TICKS);
			if (fade > 0.0F && pose.evaluate(clip, throwTicks, PlayerClip.Mode.PLAY_ONCE, mirrored, fade)) {
				aim(pose, player, partialTick, mainArm);
				attachArmsToTorso(pose);
			}
			return;
		}

		float channelWeight = motion.channelBlend(partialTick);
		PlayerClip brace = PlayerAnimationApi.clip(CHANNEL_BRACE);
		// Weights near zero are skipped so a finished blend does not keep overwriting the bone
		// transforms.
		if (channelWeight <= 0.001F || brace == null) return;

		// Ambos os bracos acompanham a mira.
		pose.evaluate(brace, ageInTicks, PlayerClip.Mode.LOOP, mirrored, channelWeight);
		aim(pose, player, partialTick, mainArm);
		aim(pose, player, partialTick, offArm);

		// Recuo da perfuracao: kick fixo (rad por unidade).
		float kick = motion.kick(partialTick);
		// Subtracting from xRot raises the arm; kick is scaled so that one unit of kick is 0.10
		// rad.
		adjust(pose, mainArm, transform -> transform.xRot -= KICK_ARM_RAISE * kick);
		adjust(pose, offArm, transform -> transform.xRot -= KICK_ARM_RAISE * kick);
		adjust(pose, PlayerAnimBone.TORSO, transform -> transform.xRot -= KICK_TORSO_LEAN * kick);

		// Runs after aim and kick so the arms follow the final torso yaw, and before the stance so
		// the stance layers on top.
		attachArmsToTorso(pose);

		// Caminhar atenua a stance de canalizacao.
		float walking = Mth.clamp(player.walkAnimation.speed(partialTick) * 4.0F, 0.0F, 1.0F);
		PlayerClip stance = PlayerAnimationApi.clip(CHANNEL_STANCE);
		float stanceWeight = channelWeight * (1.0F - walking);
		if (stance != null && stanceWeight > 0.001F) {
			pose.evaluate(stance, ageInTicks, PlayerClip.Mode.LOOP, mirrored, stanceWeight);
		}
	}

	/** Aponta o braco para a direcao da cabeca (pitch e yaw relativo ao corpo). */
	private static void aim(PlayerPose pose, Player player, float partialTick, PlayerAnimBone arm) {
		float pitch = player.getViewXRot(partialTick) * Mth.DEG_TO_RAD;
		// Head yaw is taken relative to the body and wrapped to [-180, 180) so arms do not spin
		// the long way round at the wrap.
		float headYaw = Mth.wrapDegrees(Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot)
				- Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot)) * Mth.DEG_TO_RAD;
		adjust(pose, arm, transform -> {
			transform.xRot += pitch;
			transform.yRot += headYaw;
		});
	}

	/**
	 * Mantem os bracos presos aos ombros quando o torso gira no eixo Y:
	 * orbita cada braco ao redor do centro do torso (raio {@link #ARM_REST_X})
	 * e soma o mesmo yaw.
	 */
	private static void attachArmsToTorso(PlayerPose pose) {
		PlayerPose.BoneTransform torso = pose.transform(PlayerAnimBone.TORSO);
		// No yaw means nothing to correct, and skipping avoids needless adds on every frame.
		if (torso == null || torso.yRot == 0.0F) return;
		float yaw = torso.yRot;
		float sin = Mth.sin(yaw);
		float cos = Mth.cos(yaw);
		adjust(pose, PlayerAnimBone.RIGHT_ARM, transform -> {
			// The arms orbit in opposite directions: at yaw 90 degrees the right arm moves x by +5
			// and z by +5, and the left arm by -5 and -5.
			transform.x += ARM_REST_X - ARM_REST_X * cos;
			transform.z += ARM_REST_X * sin;
			transform.yRot += yaw;
		});
		adjust(pose, PlayerAnimBone.LEFT_ARM, transform -> {
			transform.x += ARM_REST_X * cos - ARM_REST_X;
			transform.z -= ARM_REST_X * sin;
			transform.yRot += yaw;
		});
	}

	private static void adjust(PlayerPose pose, PlayerAnimBone bone, Consumer<PlayerPose.BoneTransform> change) {
		PlayerPose.BoneTransform transform = pose.transform(bone);
		if (transform != null) change.accept(transform);
	}

	// ── helpers de holder/estado ──

	private static ManaDrillMotion motionForHolder(int entityId) {
		Minecraft client = Minecraft.getInstance();
		if (client.level != null && client.level.getEntity(entityId) instanceof Player player
				&& holdsDrill(player)) {
			// Creates state on demand so a drill event arriving before the first tick still
			// triggers the recoil.
			return STATES.computeIfAbsent(entityId, id -> new ManaDrillMotion());
		}
		return null;
	}

	/**
	 * Dono do stack renderizado: o player que carrega exatamente aquele stack
	 * na mao principal, ou o player local se ele segura uma drill.
	 */
	private static Player holderOf(Minecraft client, ItemStack stack) {
		if (client.level == null || !stack.is(ManaDrillContent.MANA_DRILL.get())) return null;
		for (AbstractClientPlayer player : client.level.players()) {
			// Compared by reference so that the owning player is found, not just any player
			// holding an equal stack.
			if (player.getMainHandItem() == stack) return player;
		}
		Player local = client.player;
		// Fallback for stacks rendered outside a player's hand, such as GUI copies, which use the
		// local player's state.
		return local != null && holdsDrill(local) ? local : null;
	}

	private static boolean holdsDrill(Player player) {
		return player.getMainHandItem().is(ManaDrillContent.MANA_DRILL.get());
	}

	private static boolean channeling(Player player) {
		return player.isUsingItem() && player.getUseItem().is(ManaDrillContent.MANA_DRILL.get());
	}

	private static boolean firstPersonView(Player player) {
		Minecraft client = Minecraft.getInstance();
		// First person counts only when the camera is this player; another player seen from your
		// own first-person view still gets the pose.
		return client.options.getCameraType().isFirstPerson() && client.getCameraEntity() == player;
	}

	private static float partialTick(Minecraft client) {
		return client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
	}
}

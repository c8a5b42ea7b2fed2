/*
 * Keeps up to six large blast effects on the client and drives each one from three entry points:
 * start records a burst, the client tick plays its delayed sound and rechecks line of sight, and
 * the level render draws fireball, stem, cap and ground-ring sprites from the burst's age. All
 * three first call reset, so bursts from a previous level are dropped before any list access. The
 * shared Burst list is mutated by start and tick and only read by render.
 */
package me.lanralio.missiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.effects.AirburstProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientNuclearEffects
{
	private static final RenderType FIRE = RenderType.m_234338_(ResourceLocation.fromNamespaceAndPath("missiles", "textures/particle/explosion_fireball.png"));
	private static final RenderType SMOKE = RenderType.m_234338_(ResourceLocation.fromNamespaceAndPath("missiles", "textures/particle/explosion_smoke.png"));

	/**
	 * Ordered oldest first, since start evicts index 0 when the list is full.
	 */
	private static final List<Burst> BURSTS = new ArrayList<>();
	/**
	 * Level the bursts belong to; compared by identity in reset.
	 */
	private static ClientLevel world;

	private ClientNuclearEffects()
	{
	}

	/**
	 * Clearing on a level change stops bursts timed against the old level's clock from being drawn
	 * or heard in the new one.
	 */
	private static void reset()
	{
		var current = Minecraft.m_91087_().f_91073_;
		if (world != current)
		{
			world = current;
			BURSTS.clear();
		}
	}

	public static void start(Vec3 position, long seed)
	{
		reset();
		var client = Minecraft.m_91087_();

		// The distance check compares a squared distance, so 4,194,304 is 2048 blocks; non-finite
		// positions are dropped before any maths uses them.
		if (world == null || client.f_91074_ == null || !Double.isFinite(position.m_82556_()) || position.m_82557_(client.f_91074_.m_20182_()) > 4_194_304.0)
			return;

		if (BURSTS.size() >= 6)
			BURSTS.remove(0);

		// The birth time is the level game time, so age is counted in ticks; the sound delay comes
		// from the player's distance at start and is not recomputed later.
		BURSTS.add(new Burst(position, seed, world.m_46467_(), AirburstProfile.soundDelay(position.m_82554_(client.f_91074_.m_20182_()))));

		// Screen flash plus camera shake toward the burst.
		ClientCameraEffects.flash(position);
		ClientCameraEffects.impulse(position, 4.0F, 100, 900.0, seed);
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event)
	{
		// Runs once per tick; the START phase would double every timer.
		if (event.phase != TickEvent.Phase.END)
			return;

		reset();
		var client = Minecraft.m_91087_();

		if (world == null || client.f_91074_ == null || client.m_91104_())
			return;

		long time = world.m_46467_();

		// After 600 ticks the smoke alpha in render has already reached zero.
		BURSTS.removeIf(b -> time - b.born > 600L);

		for (Burst b : BURSTS)
		{
			long age = time - b.born;

			// sounded makes the sound play once even though age stays at or above delay on later
			// ticks.
			if (!b.sounded && age >= b.delay)
			{
				b.sounded = true;
				double distance = b.position.m_82554_(client.f_91074_.m_20182_());
				net.minecraft.sounds.SoundEvent sound = distance > 80.0
						? MissilesMod.DISTANT_EXPLOSION_SOUND.get()
						: MissilesMod.CLOSE_EXPLOSION_3_SOUND.get();
				// Volume falls off with distance, for example 500 blocks gives 1.3 / 2 = 0.65;
				// with no attenuation that formula alone sets loudness.
				client.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), SoundSource.BLOCKS, (float)(1.3 / (1.0 + distance / 500.0)), 0.65F, RandomSource.m_216335_(b.seed), false, 0, SoundInstance.Attenuation.NONE, b.position.f_82479_, b.position.f_82480_, b.position.f_82481_, false));
			}

			// Every 10 ticks: if blocks cut the line from the camera to the
			// cloud, hide the fire and smoke of this burst.
			if (age % 10L == 0L)
				b.visible = world.m_45547_(new ClipContext(client.f_91063_.m_109153_().m_90583_(), b.position.m_82520_(0.0, Math.max(4.0, Math.min(age * 0.38, 100.0)), 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_)).m_6662_() == HitResult.Type.MISS;
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event)
	{
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;

		reset();
		if (world == null || BURSTS.isEmpty())
			return;

		var buffers = Minecraft.m_91087_().m_91269_().m_110104_();
		Vec3 camera = event.getCamera().m_90583_();
		// Adding the partial tick makes sizes and fades change smoothly between ticks.
		double time = world.m_46467_() + event.getPartialTick();

		for (Burst b : BURSTS)
		{
			float age = (float)(time - b.born);
			// A negative age can occur if the level clock went back after the burst was recorded.
			if (age < 0.0F || !b.visible)
				continue;
			var stack = event.getPoseStack();

			if (age >= 2.0F && age < 70.0F)
			{
				var vc = buffers.m_6299_(FIRE);
				// Grows from 5 towards 32 with a 12-tick time constant, for example about 22 at
				// age 14.
				float fire = 5.0F + 27.0F * (1.0F - (float)Math.exp(-(age - 2.0F) / 12.0F));
				// Fully opaque until age 45, then linear fade to zero at 70, for example half at
				// 57.5.
				int alpha = (int)(255.0F * Mth.m_14036_((70.0F - age) / 25.0F, 0.0F, 1.0F));
				sprite(vc, stack, event, b.position.m_82520_(0.0, fire * 0.6, 0.0).m_82546_(camera), fire, alpha, 255, 235, 180);
				for (int i = 0; i < 6; i++)
				{
					// Six puffs spaced 60 degrees apart around the core.
					double a = i * Math.PI / 3.0;
					Vec3 p = b.position.m_82520_(Math.cos(a) * fire * 0.45, fire * 0.45, Math.sin(a) * fire * 0.45);
					sprite(vc, stack, event, p.m_82546_(camera), fire * 0.65F, alpha, 255, 175, 65);
				}
				buffers.m_109912_(FIRE);
			}

			var vc = buffers.m_6299_(SMOKE);
			// Fades in over ages 10 to 35 and out over 420 to 600, peaking at 190.
			int alpha = (int)(190.0F * Mth.m_14036_((600.0F - age) / 180.0F, 0.0F, 1.0F) * Mth.m_14036_((age - 10.0F) / 25.0F, 0.0F, 1.0F));
			float height = Math.min(age * 0.38F, 100.0F), capRadius = 12.0F + Math.min(age * 0.13F, 42.0F);
			for (int i = 0; i < 10; i++)
			{
				double y = height * i / 10.0F;
				// b.phase shifts the stem wobble per burst so bursts with different seeds do not
				// look identical.
				sprite(vc, stack, event, b.position.m_82520_(Math.sin(i + b.phase) * 3.0, y, Math.cos(i + b.phase) * 3.0).m_82546_(camera), 8.0F + height * 0.075F, alpha, 125 + i * 4, 120 + i * 4, 113 + i * 4);
			}
			// Cap: a ring of puffs at the top of the stem, every third one pulled inward.
			for (int i = 0; i < 24; i++)
			{
				double a = i * Math.PI / 12.0; double ring = i % 3 == 0 ? 0.45 : 1.0;
				Vec3 p = b.position.m_82520_(Math.cos(a) * capRadius * ring, height + Math.sin(i * 2.4) * capRadius * 0.16, Math.sin(a) * capRadius * ring);
				sprite(vc, stack, event, p.m_82546_(camera), capRadius * 0.48F, alpha, 165 + i % 4 * 12, 158 + i % 4 * 12, 147 + i % 4 * 12);
			}

			// Expanding two-row ring of smoke near the ground.
			if (age > 8.0F && age < 300.0F)
			{
				// Radius grows 3.2 blocks per tick from age 8 and stops at 256 by age 88; puff
				// size tracks the radius with a floor of 5.
				float radius = Math.min((age - 8.0F) * 3.2F, 256.0F), size = Math.max(5.0F, radius * 0.14F);
				int wallAlpha = (int)(165.0F * Mth.m_14036_((300.0F - age) / 160.0F, 0.0F, 1.0F) * Mth.m_14036_((age - 8.0F) / 8.0F, 0.0F, 1.0F));
				for (int i = 0; i < 40; i++)
				{
					for (int row = 0; row < 2; row++)
					{
						double a = i * Math.PI / 20.0; Vec3 p = b.position.m_82520_(Math.cos(a) * radius, size * (0.65 + row * 1.2), Math.sin(a) * radius);
						sprite(vc, stack, event, p.m_82546_(camera), size, wallAlpha, 168 + row * 12, 159 + row * 12, 142 + row * 12);
					}
				}
			}
			buffers.m_109912_(SMOKE);
		}
	}

	/**
	 * Each sprite is a camera-facing quad centred on a position already made relative to the
	 * camera.
	 */
	private static void sprite(VertexConsumer vertices, PoseStack stack, RenderLevelStageEvent event, Vec3 relative, float size, int alpha, int r, int g, int b)
	{
		// A position almost on the camera is skipped because the size ratio below would divide by
		// its near-zero length.
		if (alpha <= 0 || size <= 0.0F || relative.m_82556_() < 0.001)
			return;

		// Scale the sprite by the same factor the projection moved its position.
		Vec3 projected = AirburstProfile.project(relative, 48.0);
		// For example, if projection halves the distance, the sprite is drawn half as large,
		// keeping its angular size.
		float apparent = size * (float)(projected.m_82553_() / relative.m_82553_());

		// Push and pop must stay paired, or later sprites inherit this translation and rotation.
		stack.m_85836_();
		stack.m_85837_(projected.f_82479_, projected.f_82480_, projected.f_82481_);
		stack.m_252781_(event.getCamera().m_253121_());
		vertex(vertices, stack.m_85850_(), -apparent, -apparent, 0.0F, 1.0F, r, g, b, alpha);
		vertex(vertices, stack.m_85850_(), apparent, -apparent, 1.0F, 1.0F, r, g, b, alpha);
		vertex(vertices, stack.m_85850_(), apparent, apparent, 1.0F, 0.0F, r, g, b, alpha);
		vertex(vertices, stack.m_85850_(), -apparent, apparent, 0.0F, 0.0F, r, g, b, alpha);
		stack.m_85849_();
	}

	private static void vertex(VertexConsumer v, PoseStack.Pose pose, float x, float y, float u, float textureV, int r, int g, int b, int alpha)
	{
		// 0xF000F0 is maximum packed light, so the sprites are lit the same regardless of
		// surroundings.
		v.m_252986_(pose.m_252922_(), x, y, 0.0F).m_6122_(r, g, b, alpha).m_7421_(u, textureV)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(pose.m_252943_(), 0, 0, 1).m_5752_();
	}

	private static final class Burst
	{
		final Vec3 position;
		final long seed, born;
		final int delay;
		final double phase;
		boolean sounded;
		boolean visible = true;

		Burst(Vec3 position, long seed, long born, int delay)
		{
			this.position = position;
			this.seed = seed;
			this.born = born;
			this.delay = delay;
			// Uses the low 8 bits of the seed, giving 0 to 25.5.
			this.phase = (seed & 255L) * 0.1;
		}
	}
}

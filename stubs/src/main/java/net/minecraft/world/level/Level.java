// Stand-in for Minecraft 1.20.1, the host: Level, only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * A plain world: block states in a map (flat layers, else air, where unset), block entities by
 * position, entities in a list, and lists of what a player would hear and see.
 */
public abstract class Level implements BlockGetter {
  public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

  /** OVERWORLD */
  public static final ResourceKey<Level> f_46428_ =
      ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

  public record SoundRecord(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}
  public record ParticleRecord(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz, int count) {}
  public record Drop(BlockPos pos, ItemStack stack) {}

  /** What a level holds. */
  protected static final class World {
    final Map<BlockPos, BlockState> blocks = new HashMap<>();
    final Map<Integer, BlockState> layers = new HashMap<>();
    final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    final List<Entity> entities = new ArrayList<>();
    final WorldBorder border = new WorldBorder();
    long gameTime;
  }

  /** isClientSide */
  public final boolean f_46443_;
  /** random */
  public final RandomSource f_46441_ = RandomSource.m_216327_();
  private final ResourceKey<Level> dimension;
  protected final World world;

  public final List<SoundRecord> sounds = new ArrayList<>();
  public final List<ParticleRecord> particles = new ArrayList<>();
  public final List<Explosion> explosions = new ArrayList<>();
  public final List<Drop> drops = new ArrayList<>();
  /** Positions passed to sendBlockUpdated, in order. */
  public final List<BlockPos> blockUpdates = new ArrayList<>();

  protected Level(ResourceKey<Level> dimension, boolean clientSide) { this(dimension, clientSide, null); }

  /** A level that starts with the flat layers of another (a client's copy of the server's level). */
  protected Level(ResourceKey<Level> dimension, boolean clientSide, Level copyOf) {
    this.dimension = dimension;
    this.f_46443_ = clientSide;
    this.world = new World();
    if (copyOf != null) world.layers.putAll(copyOf.world.layers);
  }

  /** dimension */
  public ResourceKey<Level> m_46472_() { return dimension; }

  /** getServer: none unless this is a server level. */
  public MinecraftServer m_7654_() { return null; }

  /** getGameTime */
  public long m_46467_() { return world.gameTime; }

  /** getMinBuildHeight */
  public int m_141937_() { return -64; }

  /** getMaxBuildHeight */
  public int m_151558_() { return 320; }

  /** isOutsideBuildHeight */
  public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

  /** isLoaded: the whole world is loaded. */
  public boolean m_46805_(BlockPos pos) { return true; }

  /** hasChunksAt */
  public boolean m_46832_(BlockPos from, BlockPos to) { return true; }

  /** getChunkAt */
  public LevelChunk m_46745_(BlockPos pos) { return new LevelChunk(this, new ChunkPos(pos)); }

  /** getWorldBorder */
  public WorldBorder m_6857_() { return world.border; }

  /** Makes every unset position with minY <= y <= maxY hold the state: a flat world's layers. */
  public void setFlat(int minY, int maxY, BlockState state) {
    for (int y = minY; y <= maxY; y++) world.layers.put(y, state);
  }

  // ---- blocks ----

  @Override public BlockState m_8055_(BlockPos pos) {
    BlockState state = world.blocks.get(pos);
    if (state != null) return state;
    return world.layers.getOrDefault(pos.m_123342_(), Blocks.f_50016_.m_49966_());
  }

  @Override public BlockEntity m_7702_(BlockPos pos) {
    BlockEntity entity = world.blockEntities.get(pos);
    return entity == null || entity.m_58901_() ? null : entity;
  }

  /** Every block entity still in the world, in the order placed (the client draws them each frame). */
  public List<BlockEntity> blockEntities() {
    return world.blockEntities.values().stream().filter(entity -> !entity.m_58901_()).toList();
  }

  /**
   * setBlock: replaces the state, calls the old block's onRemove, creates the new block's block
   * entity (EntityBlock.newBlockEntity) and, with flag 1, tells the six neighbours.
   */
  public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
    if (m_151570_(pos)) return false;
    pos = pos.m_7949_();
    BlockState old = m_8055_(pos);
    if (old == state) return false;
    if (state.m_60795_() && !world.layers.containsKey(pos.m_123342_())) world.blocks.remove(pos);
    else world.blocks.put(pos, state);
    // Only the old block's onRemove runs here; vanilla also calls the new block's onPlace and
    // updates the neighbours' shapes.
    old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
    BlockEntity existing = m_7702_(pos);
    if (existing != null && existing.m_58903_().m_155262_(state)) {
      existing.m_155250_(state);
    } else if (state.m_60734_() instanceof EntityBlock block && m_8055_(pos) == state) {
      BlockEntity created = block.m_142194_(pos, state);
      if (created != null) m_151523_(created);
    }
    if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
    if ((flags & 1) != 0) m_46672_(pos, state.m_60734_());
    return true;
  }

  /** setBlockAndUpdate */
  public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

  /** removeBlock */
  public boolean m_7471_(BlockPos pos, boolean moving) {
    return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
  }

  /** destroyBlock: removes the block; with drop its item goes into the drops list. */
  public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
    BlockState state = m_8055_(pos);
    if (state.m_60795_()) return false;
    // Vanilla also plays the break sound and particles and drops through the loot table; here only
    // the block's own item is recorded.
    if (drop && !f_46443_ && state.m_60734_().dropsItself()) {
      ItemStack stack = new ItemStack(state.m_60734_());
      if (!stack.m_41619_()) drops.add(new Drop(pos.m_7949_(), stack));
    }
    return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
  }

  /** A player breaks a block: playerWillDestroy, then the block goes with its drop. */
  public boolean playerBreak(Player player, BlockPos pos) {
    BlockState state = m_8055_(pos);
    if (state.m_60795_()) return false;
    state.m_60734_().m_5707_(this, pos, state, player);
    return m_46953_(pos, !player.m_150110_().f_35937_, player);
  }

  /** setBlockEntity */
  public void m_151523_(BlockEntity entity) {
    BlockPos pos = entity.m_58899_().m_7949_();
    entity.m_142339_(this);
    entity.m_6339_();
    BlockEntity old = world.blockEntities.put(pos, entity);
    if (old != null && old != entity) old.m_7651_();
  }

  /** removeBlockEntity */
  public void m_46747_(BlockPos pos) {
    BlockEntity entity = world.blockEntities.remove(pos);
    if (entity != null) entity.m_7651_();
  }

  /** sendBlockUpdated: recorded (a server level also tells its client). */
  public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) { blockUpdates.add(pos.m_7949_()); }

  /** updateNeighborsAt: each of the six neighbours gets neighborChanged. */
  public void m_46672_(BlockPos pos, Block source) {
    // Neighbours go in Direction.values() order here; vanilla notifies west, east, down, up,
    // north, then south.
    for (Direction direction : Direction.values()) m_46586_(neighbour(pos, direction), source, pos);
  }

  /** neighborChanged(pos, source block, source pos) */
  public void m_46586_(BlockPos pos, Block source, BlockPos sourcePos) {
    BlockState state = m_8055_(pos);
    state.m_60734_().m_6861_(state, this, pos, source, sourcePos, false);
  }

  /** getBestNeighborSignal: the strongest power a neighbour gives this position. */
  public int m_46755_(BlockPos pos) {
    int best = 0;
    // Only each neighbour's own signal counts here; vanilla also counts power passed through solid
    // blocks.
    for (Direction direction : Direction.values()) {
      BlockState state = m_8055_(neighbour(pos, direction));
      best = Math.max(best, state.m_60734_().signal(state));
    }
    return best;
  }

  /** hasNeighborSignal */
  public boolean m_276867_(BlockPos pos) { return m_46755_(pos) > 0; }

  private static BlockPos neighbour(BlockPos pos, Direction direction) {
    return pos.m_7918_(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
  }

  // ---- entities ----

  /** addFreshEntity */
  public boolean m_7967_(Entity entity) {
    if (entity == null || entity.m_213877_() || world.entities.contains(entity)) return false;
    world.entities.add(entity);
    return true;
  }

  /** Every entity still in the world, in the order added. */
  public List<Entity> entities() {
    return world.entities.stream().filter(entity -> !entity.m_213877_()).toList();
  }

  /** getEntity(id) */
  public Entity m_6815_(int id) {
    for (Entity entity : world.entities) if (entity.m_19879_() == id && !entity.m_213877_()) return entity;
    return null;
  }

  /** players */
  public List<? extends Player> m_6907_() {
    return world.entities.stream().filter(entity -> entity instanceof Player && !entity.m_213877_()).map(entity -> (Player) entity).toList();
  }

  /** getEntities(except, box, filter) */
  public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
    List<Entity> found = new ArrayList<>();
    for (Entity entity : world.entities) {
      if (entity != except && !entity.m_213877_() && overlaps(entity.m_20191_(), box) && filter.test(entity)) found.add(entity);
    }
    return found;
  }

  /** getEntitiesOfClass(type, box, filter) */
  public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
    List<T> found = new ArrayList<>();
    for (Entity entity : world.entities) {
      if (type.isInstance(entity) && !entity.m_213877_() && overlaps(entity.m_20191_(), box) && filter.test(type.cast(entity))) {
        found.add(type.cast(entity));
      }
    }
    return found;
  }


  /** getNearestPlayer(entity, distance): the closest player within the distance (any if negative). */
  public Player m_45930_(Entity from, double distance) {
    Player nearest = null;
    double best = Double.MAX_VALUE;
    // Spectators count here; vanilla skips them.
    for (Player player : m_6907_()) {
      double d = player.m_20275_(from.m_20185_(), from.m_20186_(), from.m_20189_());
      if ((distance < 0 || d < distance * distance) && d < best) {
        best = d;
        nearest = player;
      }
    }
    return nearest;
  }

  /** getEntityCollisions: the boxes of collidable entities the box touches. */
  public List<VoxelShape> m_183134_(Entity entity, AABB box) {
    List<VoxelShape> shapes = new ArrayList<>();
    for (Entity other : m_6249_(entity, box.m_82400_(1.0E-7), Entity::m_5829_)) {
      if (entity != null && (other.m_20202_() == entity || entity.m_20202_() == other)) continue;
      AABB b = other.m_20191_();
      shapes.add(Shapes.m_83048_(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_));
    }
    return shapes;
  }

  /** getBlockCollisions: the block collision boxes (in world coordinates) the box touches. */
  public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
    List<VoxelShape> shapes = new ArrayList<>();
    CollisionContext context = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    int x0 = (int) Math.floor(box.f_82288_) - 1, x1 = (int) Math.floor(box.f_82291_) + 1;
    int y0 = (int) Math.floor(box.f_82289_) - 1, y1 = (int) Math.floor(box.f_82292_) + 1;
    int z0 = (int) Math.floor(box.f_82290_) - 1, z1 = (int) Math.floor(box.f_82293_) + 1;
    for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
      BlockPos pos = new BlockPos(x, y, z);
      BlockState state = m_8055_(pos);
      if (state.m_60795_()) continue;
      for (AABB local : state.m_60742_(this, pos, context).m_83299_()) {
        AABB world = new AABB(local.f_82288_ + x, local.f_82289_ + y, local.f_82290_ + z, local.f_82291_ + x, local.f_82292_ + y, local.f_82293_ + z);
        if (overlaps(world, box)) shapes.add(Shapes.m_83048_(world.f_82288_, world.f_82289_, world.f_82290_, world.f_82291_, world.f_82292_, world.f_82293_));
      }
    }
    return shapes;
  }

  /** noCollision(entity, box): no block and no collidable entity in the box. */
  public boolean m_45756_(Entity entity, AABB box) {
    return !m_186434_(entity, box).iterator().hasNext() && m_183134_(entity, box).isEmpty();
  }

  static boolean overlaps(AABB a, AABB b) {
    return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
        && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
  }

  // ---- sounds, particles, explosions: recorded ----

  /** playSound(player, pos, ...) */
  public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
  }

  /** playSound(player, x, y, z, ...) */
  public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    sounds.add(new SoundRecord(sound, source, x, y, z, volume, pitch));
  }

  /** playLocalSound: a client-side sound. */
  public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    sounds.add(new SoundRecord(sound, source, x, y, z, volume, pitch));
  }

  /** addParticle */
  public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
    particles.add(new ParticleRecord(type, x, y, z, dx, dy, dz, 1));
  }

  /** addParticle(type, alwaysShow, ...) */
  public void m_6493_(ParticleOptions type, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
    m_7106_(type, x, y, z, dx, dy, dz);
  }

  /**
   * explode: finds what the blast reaches, records it, posts ExplosionEvent.Detonate (whose
   * listeners may change the block list), then breaks the blocks. Entities are not damaged here.
   */
  public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
    // No ExplosionEvent.Start is posted, so nothing can cancel the blast; Forge posts it before
    // explode.
    Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction);
    explosion.m_46061_();
    explosions.add(explosion);
    if (!f_46443_) MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, explosion.affectedEntities()));
    explosion.m_46075_(true);
    return explosion;
  }

  // ---- tick ----

  /** One tick: the clock, then block entity tickers, then entities. */
  public void tick() {
    world.gameTime++;
    // Block entities tick before entities here; vanilla's server level ticks entities first.
    tickBlockEntities();
    tickEntities();
  }

  /** Runs the ticker each block entity's block gives (EntityBlock.getTicker) for this side. */
  public void tickBlockEntities() {
    for (BlockEntity entity : new ArrayList<>(world.blockEntities.values())) {
      if (entity.m_58901_()) continue;
      BlockState state = m_8055_(entity.m_58899_());
      if (state.m_60734_() instanceof EntityBlock block && entity.m_58903_().m_155262_(state)) tickOne(block, state, entity);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void tickOne(EntityBlock block, BlockState state, BlockEntity entity) {
    BlockEntityTicker ticker = block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) entity.m_58903_());
    if (ticker != null) ticker.m_155252_(this, entity.m_58899_(), state, entity);
  }

  /** Ticks each entity not riding another, then its passengers (each placed by its vehicle); drops removed entities. */
  public void tickEntities() {
    for (Entity entity : new ArrayList<>(world.entities)) {
      if (entity.m_213877_() || entity.m_20202_() != null) continue;
      entity.m_8119_();
      tickPassengers(entity);
    }
    world.entities.removeIf(Entity::m_213877_);
  }

  private void tickPassengers(Entity vehicle) {
    for (Entity passenger : new ArrayList<>(vehicle.m_20197_())) {
      if (passenger.m_213877_() || passenger.m_20202_() != vehicle) continue;
      // Passengers get a plain tick here; vanilla calls rideTick, which first zeroes their motion.
      passenger.m_8119_();
      vehicle.m_7332_(passenger);
      tickPassengers(passenger);
    }
  }
}

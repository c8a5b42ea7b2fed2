// Stand-in for Forge 47, the mod loader host: the start. Loads the mod as Forge would, makes a flat world with one player, runs ticks.
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;

public final class Launcher {
  /** Top of the stone floor; the player stands at y = FLOOR + 1. */
  public static final int FLOOR = 63;
  /** What loading found: the @Mod instance and the @Mod.EventBusSubscriber classes registered. */
  public static Object mod;
  public static String modId;
  public static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
  private static Launcher current;

  public final ServerLevel level = new ServerLevel();
  public final ServerPlayer player = new ServerPlayer(level);
  public final Minecraft client;
  public int ticks;

  private Launcher() {
    level.setFlat(level.m_141937_(), FLOOR, Blocks.f_50069_.m_49966_());
    player.m_6034_(0.5, FLOOR + 1, 0.5);
    level.m_7967_(player);
    SimpleChannel.player = player;
    client = Minecraft.start(level, player);
  }

  public static void main(String[] args) {
    Launcher host = boot();
    host.tick(args.length > 0 ? Integer.parseInt(args[0]) : 100);
    System.out.print(host.report());
    host.stop();
  }

  /** Loads the mod once per process, then starts a fresh flat world with one player (stopping the last one). */
  public static synchronized Launcher boot() {
    if (mod == null) load();
    if (current != null) current.stop();
    return current = new Launcher();
  }

  /** One game tick: the server's levels, then the client between its tick events, then one drawn frame. */
  public void tick() {
    // In the game, the integrated server ticks on its own thread. Here the server and client tick
    // in turn on one thread, so each client tick sees exactly the server tick that ran before it.
    level.m_7654_().tick();
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
    client.tick();
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    ForgeHooksClient.renderFrame(0.0F);
    ticks++;
  }

  public void tick(int count) {
    for (int i = 0; i < count; i++) tick();
  }

  /** Leaving the world: the server stops, the connection goes, and the client ticks once with no level. */
  public void stop() {
    // Only ServerStoppedEvent is posted here, while Forge posts ServerStoppingEvent before it.
    MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    client.f_91073_ = null;
    client.f_91074_ = null;
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    SimpleChannel.player = null;
    SimpleChannel.DELIVERED.clear();
    ForgeChunkManager.TICKETS.clear();
    if (current == this) current = null;
  }

  private static void load() {
    List<Class<?>> classes = modClasses();
    Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
        .orElseThrow(() -> new IllegalStateException("No @Mod class on the class path"));
    modId = modClass.getAnnotation(Mod.class).value();
    IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    try {
      mod = modClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot construct " + modClass, e);
    }
    for (Class<?> c : classes) {
      Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
      if (s == null || !Arrays.asList(s.value()).contains(FMLEnvironment.dist)) continue;
      if (!s.modid().isEmpty() && !s.modid().equals(modId)) continue;
      (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
      SUBSCRIBERS.add(c);
    }
    // The register step: blocks, then items (their suppliers read blocks), then the rest.
    Set<ResourceKey<?>> order = new LinkedHashSet<>(List.of(Registries.f_256747_, Registries.f_256913_));
    order.addAll(DeferredRegister.KEYS);
    // Forge fires RegisterEvent for every registry. Here only blocks, items and the registries
    // some DeferredRegister was created for get one, so a listener waiting on any other registry
    // never runs.
    order.forEach(key -> modBus.post(new RegisterEvent(key)));
    setup(modBus, new FMLCommonSetupEvent());
    if (FMLEnvironment.dist.isClient()) {
      setup(modBus, new FMLClientSetupEvent());
      modBus.post(new RegisterKeyMappingsEvent());
      modBus.post(new RegisterParticleProvidersEvent());
      modBus.post(new RegisterGuiOverlaysEvent(modId));
    }
  }

  private static void setup(IEventBus bus, ParallelDispatchEvent event) {
    // Forge hands these setup events to mods on worker threads. Here the listeners run on the
    // calling thread, and the queued work runs straight after them.
    bus.post(event);
    event.runEnqueuedWork();
  }

  /** The mod's classes: those under the class path roots that hold META-INF/mods.toml, else every directory root. */
  private static List<Class<?>> modClasses() {
    List<Path> roots = new ArrayList<>();
    try {
      Enumeration<URL> tomls = Launcher.class.getClassLoader().getResources("META-INF/mods.toml");
      while (tomls.hasMoreElements()) {
        URI uri = tomls.nextElement().toURI();
        if (uri.getScheme().equals("jar")) {
          FileSystem jar = FileSystems.newFileSystem(URI.create(uri.toString().split("!")[0]), Map.of());
          roots.add(jar.getPath("/"));
        } else {
          roots.add(Paths.get(uri).getParent().getParent());
        }
      }
      if (roots.isEmpty()) {
        Enumeration<URL> dirs = Launcher.class.getClassLoader().getResources("");
        while (dirs.hasMoreElements()) roots.add(Paths.get(dirs.nextElement().toURI()));
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator))
          if (Files.isDirectory(Paths.get(entry)) && !roots.contains(Paths.get(entry).toAbsolutePath())) roots.add(Paths.get(entry).toAbsolutePath());
      }
      Set<Class<?>> classes = new LinkedHashSet<>(); // a root may be listed twice
      for (Path root : roots) {
        try (Stream<Path> files = Files.walk(root)) {
          for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
            String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
            try {
              classes.add(Class.forName(name.substring(0, name.length() - 6), false, Launcher.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError skipped) {
              // not loadable here: not part of the mod
            }
          }
        }
      }
      return new ArrayList<>(classes);
    } catch (IOException | java.net.URISyntaxException e) {
      throw new IllegalStateException("Cannot scan the mod's classes", e);
    }
  }

  /** What the mod registered and what the world holds now. */
  public String report() {
    StringBuilder out = new StringBuilder("Loaded mod " + modId + " (" + mod.getClass().getName() + ")\n");
    DeferredRegister.REGISTERED.forEach((key, entries) -> {
      out.append(String.format("  %3d %-18s", entries.size(), key.m_135782_().m_135815_()));
      entries.keySet().forEach(id -> out.append(' ').append(id.m_135815_()));
      out.append('\n');
    });
    Map<ResourceLocation, Object> tabs = DeferredRegister.REGISTERED.getOrDefault(Registries.f_279569_, Map.of());
    tabs.forEach((id, tab) -> out.append("  creative tab ").append(id).append(": ")
        .append(((CreativeModeTab) tab).displayItems().size()).append(" entries\n"));
    out.append("  network: ").append(SimpleChannel.CHANNELS.stream().mapToInt(SimpleChannel::messages).sum()).append(" messages\n");
    out.append(String.format("  client: %d block entity renderers, %d entity renderers, %d screens, %d key mappings, "
        + "%d particle providers, %d HUD overlays%n", BlockEntityRenderers.PROVIDERS.size(), EntityRenderers.PROVIDERS.size(),
        MenuScreens.FACTORIES.size(), RegisterKeyMappingsEvent.KEYS.size(), RegisterParticleProvidersEvent.TYPES.size(),
        RegisterGuiOverlaysEvent.OVERLAYS.size()));
    out.append("  event subscribers:");
    SUBSCRIBERS.forEach(c -> out.append(' ').append(c.getSimpleName()));
    out.append(String.format("%nWorld: stone floor up to y=%d, player at %s, %d ticks run, game time %d%n",
        FLOOR, player.m_20182_(), ticks, level.m_46467_()));
    out.append(String.format("  %d entities, %d sounds, %d particles, %d explosions, %d messages delivered, %d chunk tickets%n",
        level.entities().size(), level.sounds.size(), level.particles.size(), level.explosions.size(),
        SimpleChannel.DELIVERED.size(), ForgeChunkManager.TICKETS.size()));
    return out.toString();
  }
}

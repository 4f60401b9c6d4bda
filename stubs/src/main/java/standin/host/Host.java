// Stand-in host: loads the mod as Forge would and runs an integrated server and one client in this JVM.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import org.joml.Matrix4f;
import xaero.common.server.MineraftServerDataInitializer;

public class Host {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private static Host current;
    private static boolean modsConstructed;
    private static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private final Path gameDir;
    private MinecraftServer server;
    private final Minecraft minecraft = new Minecraft(WIDTH, HEIGHT);
    private ServerPlayer local;
    private final Queue<Runnable> serverWork = new ArrayDeque<>();
    private final Queue<Runnable> clientWork = new ArrayDeque<>();
    private final Map<UUID, List<Object>> inboxes = new HashMap<>();
    private final Map<UUID, Integer> pings = new HashMap<>();
    private int mouseX;
    private int mouseY;

    private Host(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static Host get() {
        return current;
    }

    /**
     * Starts the host in gameDir (config/ and world/ below it) with the given optional mods present,
     * constructing the mods on the first start in this JVM.
     */
    public static Host start(Path gameDir, String... optionalMods) {
        Host host = new Host(gameDir);
        current = host;
        FMLEnvironment.dist = Dist.CLIENT;
        for (String modId : optionalMods) ModList.get().setLoaded(modId, true);
        // Mods are built once per JVM; a later start in the same JVM only reloads configs and
        // keeps the listeners, key mappings and overlays already registered.
        if (!modsConstructed) {
            modsConstructed = true;
            host.constructMods();
        } else {
            host.loadConfigs();
        }
        host.startServer();
        return host;
    }

    // ------------------------------------------------------------------ mod loading

    private void constructMods() {
        List<Class<?>> classes = modClasses();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().setLoaded(mod.value(), true);
            ModLoadingContext.activeModId = mod.value();
            loadLanguage(mod.value());
            for (Class<?> subscriber : classes) {
                Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                // An empty modid matches each @Mod class here, so with two mods in the scan such a
                // subscriber is registered twice; Forge ties it to the mod of its own file.
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(mod.value()))) continue;
                if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
            try {
                type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
            }
        }
        loadConfigs();
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        modBus.post(new RegisterGuiOverlaysEvent(OVERLAYS));
    }

    private void loadConfigs() {
        for (Set<ModConfig> configs : ConfigTracker.INSTANCE.configSets().values()) {
            for (ModConfig config : configs) config.load(gameDir.resolve("config"));
        }
    }

    private static void loadLanguage(String modId) {
        // Only en_us is read; the real client loads the selected language on top of it.
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in != null) MutableComponent.LANGUAGE.putAll(Json.parseStringMap(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Every class beside a META-INF/mods.toml on the class path, as Forge scans a mod file; the mixin
     * configs the mod file declares are applied first.
     */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<String> names = new ArrayList<>();
                List<String> mixinConfigs = new ArrayList<>();
                if (toml.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) names.add(entry.getName());
                        String declared = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("MixinConfigs");
                        if (declared != null) mixinConfigs.addAll(Arrays.asList(declared.split(",")));
                    }
                } else {
                    Path root = Paths.get(toml.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                    // An unpacked mod has no manifest: its mixin configs stand at the folder's root.
                    names.stream().filter(n -> !n.contains("/") && n.endsWith(".mixins.json")).forEach(mixinConfigs::add);
                }
                for (String config : mixinConfigs) Mixins.load(Host.class.getClassLoader(), config.trim());
                for (String name : names) {
                    // Only top-level classes and their direct member classes are found, and member
                    // interfaces are kept; Forge's scan reads every class file, nested ones at any
                    // depth.
                    if (!name.endsWith(".class") || name.contains("$")) continue;
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Host.class.getClassLoader());
                    if (!Modifier.isInterface(type.getModifiers())) classes.add(type);
                    for (Class<?> inner : type.getDeclaredClasses()) classes.add(inner);
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mod", e);
        }
        return classes;
    }

    // ------------------------------------------------------------------ server

    private void startServer() {
        server = new MinecraftServer(gameDir.resolve("world"));
        FTBTeamsAPI.api().getManager().setServer(server);
        if (ModList.get().isLoaded("xaerominimap")) new MineraftServerDataInitializer().init(server, null);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Saves the world and stops the server; every player leaves first. */
    public void stopServer() {
        // The server object stays: tick() still ticks it after this, until restartServer builds a
        // new one from the world folder.
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) leave(player);
        server.saveAll();
    }

    /** Stops the server and starts it again from the world folder. */
    public void restartServer() {
        stopServer();
        startServer();
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The local client's player joins. */
    public ServerPlayer joinLocal(String name) {
        ServerPlayer player = server.addPlayer(new GameProfile(offlineId(name), name));
        local = player;
        minecraft.setConnection(new ClientPacketListener());
        syncClientWorld();
        return login(player);
    }

    /** Another player, with a client of its own elsewhere, joins. */
    public ServerPlayer join(String name) {
        return login(server.addPlayer(new GameProfile(offlineId(name), name)));
    }

    private ServerPlayer login(ServerPlayer player) {
        syncClientWorld();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (ModList.get().isLoaded("ftbteams")) FTBTeamsAPI.api().getManager().playerLoggedIn(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.removePlayer(player);
        if (player == local) {
            local = null;
            minecraft.f_91074_ = null;
            minecraft.f_91073_ = null;
            minecraft.m_91152_(null);
            minecraft.setConnection(null);
        }
        syncClientWorld();
    }

    public ServerPlayer localServerPlayer() {
        return local;
    }

    public boolean isLocal(ServerPlayer player) {
        return player != null && player == local;
    }

    /** Moves a player on the server, to another dimension too. */
    public void moveTo(ServerPlayer player, ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot) {
        player.m_8999_(server.getLevel(dimension), x, y, z, yRot, xRot);
    }

    public void setPing(ServerPlayer player, int ping) {
        pings.put(player.m_20148_(), ping);
    }

    // ------------------------------------------------------------------ network

    public void enqueue(boolean serverSide, Runnable work) {
        (serverSide ? serverWork : clientWork).add(work);
    }

    /** Messages sent to a player that is not the local one. */
    public List<Object> inbox(ServerPlayer player) {
        return inboxes.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>());
    }

    /** A client-to-server message from the given player's own client. */
    public void sendAs(SimpleChannel channel, ServerPlayer sender, Object msg) {
        channel.deliverAs(sender, msg);
    }

    // ------------------------------------------------------------------ ticks and frames

    public void tick() {
        // Server and client take turns on one thread: work the server queues for the client during
        // this tick runs at the client step of the same tick, where the real client has its own
        // thread.
        drain(serverWork);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tickLevels();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));

        drain(clientWork);
        syncClientWorld();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private static void drain(Queue<Runnable> work) {
        // The count is taken first, so work queued while draining waits for the next tick;
        // Minecraft's own task queue keeps running until it is empty.
        for (int n = work.size(); n > 0; n--) work.poll().run();
    }

    /** Mirrors what the client would receive from the server: its level, the players in it and the tab list. */
    private void syncClientWorld() {
        if (local == null) return;
        ResourceKey<Level> dimension = local.level().m_46472_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || level.m_46472_() != dimension) {
            level = new ClientLevel(dimension);
            minecraft.f_91073_ = level;
            LocalPlayer previous = minecraft.f_91074_;
            minecraft.f_91074_ = new LocalPlayer(level, local.m_36316_());
            if (previous != null) minecraft.f_91074_.chatLines().addAll(previous.chatLines());
            minecraft.f_91074_.placeAt(local.m_20185_(), local.m_20186_(), local.m_20189_());
        }
        level.setGameTime(local.m_284548_().m_46467_());
        minecraft.f_91074_.copyStateFrom(local);
        List<AbstractClientPlayer> players = level.players();
        players.removeIf(p -> !(p instanceof LocalPlayer) && !inDimension(p.m_20148_(), dimension));
        if (!players.contains(minecraft.f_91074_)) players.add(minecraft.f_91074_);
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (sp == local || sp.level().m_46472_() != dimension) continue;
            AbstractClientPlayer copy = (AbstractClientPlayer) level.m_46003_(sp.m_20148_());
            if (copy == null) {
                copy = new AbstractClientPlayer(level, sp.m_36316_());
                copy.placeAt(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                players.add(copy);
            }
            copy.copyStateFrom(sp);
        }
        Map<UUID, PlayerInfo> tab = minecraft.m_91403_().playerInfoMap();
        tab.keySet().removeIf(id -> server.m_6846_().m_11259_(id) == null);
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            tab.computeIfAbsent(sp.m_20148_(), id -> new PlayerInfo(sp.m_36316_(), 0)).setLatency(pings.getOrDefault(sp.m_20148_(), 0));
        }
    }

    private boolean inDimension(UUID id, ResourceKey<Level> dimension) {
        ServerPlayer sp = server.m_6846_().m_11259_(id);
        return sp != null && sp.level().m_46472_() == dimension;
    }

    /** Renders one frame: the level stage, the HUD overlays, RenderGuiEvent.Post, then the open screen. */
    public List<GuiGraphics.Draw> frame() {
        List<GuiGraphics.Draw> draws = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics(draws);
        // Fixed at 1, so anything interpolated by partialTick lands on the current tick's
        // position; the real client passes the fraction of a tick elapsed.
        float partialTick = 1.0f;
        if (minecraft.f_91074_ != null) {
            LocalPlayer player = minecraft.f_91074_;
            // The camera sits at the standing eye height of 1.62 whatever the player's pose, and
            // the projection below uses a fixed 70-degree field of view rather than the player's
            // setting.
            minecraft.f_91063_.m_109153_().setup(new Vec3(player.m_20185_(), player.m_20186_() + 1.62, player.m_20189_()),
                    player.m_146908_(), player.m_146909_());
            PoseStack view = new PoseStack();
            view.m_85850_().m_252922_()
                    .rotateX((float) Math.toRadians(player.m_146909_()))
                    .rotateY((float) Math.toRadians(player.m_146908_() + 180.0f));
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), (float) WIDTH / HEIGHT, 0.05f, 1024.0f);
            // Only this one stage is posted per frame; the real renderer posts each stage in turn.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, view, projection));
            ForgeGui gui = new ForgeGui();
            for (IGuiOverlay overlay : OVERLAYS.values()) overlay.render(gui, graphics, partialTick, WIDTH, HEIGHT);
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, partialTick));
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        return draws;
    }

    /** The text a frame drew, in draw order. */
    public static List<String> texts(List<GuiGraphics.Draw> draws) {
        return draws.stream().filter(d -> d.text() != null).map(GuiGraphics.Draw::text).toList();
    }

    // ------------------------------------------------------------------ input

    /** A key press: to the open screen, or a click on every key mapping bound to the key. */
    public void press(int key) {
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(key, 0, 0);
            return;
        }
        for (KeyMapping mapping : KeyMapping.ALL) {
            if (mapping.getKey() == key) mapping.click();
        }
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (minecraft.f_91080_ != null) minecraft.f_91080_.m_5534_(c, 0);
        }
    }

    public void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Presses and releases a mouse button (0 left, 1 right) at a screen position. */
    public void click(int x, int y, int button) {
        moveMouse(x, y);
        if (minecraft.f_91080_ == null) return;
        minecraft.f_91080_.m_6375_(x, y, button);
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_6348_(x, y, button);
    }

    public void click(int x, int y) {
        click(x, y, 0);
    }

    public void drag(int x, int y, int toX, int toY) {
        moveMouse(x, y);
        if (minecraft.f_91080_ == null) return;
        minecraft.f_91080_.m_6375_(x, y, 0);
        // The whole drag is one mouseDragged call with the full delta, e.g. 10,10 to 50,30 gives
        // 40 and 20; a real client sends one call per mouse movement.
        minecraft.f_91080_.m_7979_(toX, toY, 0, toX - x, toY - y);
        minecraft.f_91080_.m_6348_(toX, toY, 0);
        moveMouse(toX, toY);
    }

    public void scroll(int x, int y, double delta) {
        moveMouse(x, y);
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_6050_(x, y, delta);
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public Path gameDir() {
        return gameDir;
    }
}

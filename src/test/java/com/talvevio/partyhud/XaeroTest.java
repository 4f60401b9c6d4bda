package com.talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvevio.partyhud.compat.xaero.PartyHudSyncedPlayerTrackerSystem;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import com.talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.host.Host;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.radar.tracker.SyncedPlayerTrackerSystemManager;

/** Job 22: the partyhud tracker system on Xaero's radar, and the mixin that registers it. */
class XaeroTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.start("xaerominimap");
    }

    private static void send(ServerPlayer sender, Object msg) {
        host.sendAs(PartyHudNetwork.CHANNEL, sender, msg);
        host.tick();
    }

    @Test
    void partyMembersSeeEachOtherOnTheRadarAndNobodyElse() {
        // What the mixin does at the end of Xaero's init; this host applies no mixins.
        SyncedPlayerTrackerSystemManager radar = ((IMinecraftServer) host.server()).getXaeroMinimapServerData().getSyncedPlayerTrackerSystemManager();
        radar.register("partyhud", new PartyHudSyncedPlayerTrackerSystem());

        ServerPlayer ann = host.join("Ann");
        ServerPlayer bo = host.join("Bo");
        ServerPlayer cy = host.join("Cy");
        send(ann, new CreatePartyC2SPacket("Scouts"));
        send(ann, new InviteToPartyC2SPacket(bo.m_20148_()));
        send(bo, new AcceptInviteC2SPacket(ann.m_20148_()));
        send(cy, new CreatePartyC2SPacket("Others"));

        assertEquals(2, radar.getTrackingLevel(ann, bo));
        assertEquals(2, radar.getTrackingLevel(bo, ann));
        assertEquals(2, radar.getTrackingLevel(cy, cy));
        assertEquals(0, radar.getTrackingLevel(ann, cy));
        assertEquals(0, radar.getTrackingLevel(cy, bo));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theMixinIsDeclaredAndFitsXaerosInit() throws Exception {
        JsonObject config;
        try (InputStream in = XaeroTest.class.getClassLoader().getResourceAsStream("partyhud.mixins.json")) {
            config = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String name = config.get("package").getAsString() + "." + config.getAsJsonArray("mixins").get(0).getAsString();
        Class<?> mixin = Class.forName(name);

        // @Mixin is kept in the class file only, so its target is read from there.
        ClassNode node = new ClassNode();
        try (InputStream in = XaeroTest.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        AnnotationNode mixinAnnotation = node.invisibleAnnotations.stream()
                .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
        Type target = ((List<Type>) mixinAnnotation.values.get(mixinAnnotation.values.indexOf("value") + 1)).get(0);
        Class<?> xaeroClass = Class.forName(target.getClassName());
        assertEquals("xaero.common.server.MineraftServerDataInitializer", xaeroClass.getName());

        Method handler = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.isAnnotationPresent(Inject.class)).findFirst().orElseThrow();
        Class<?>[] params = handler.getParameterTypes();
        assertEquals(CallbackInfo.class, params[params.length - 1]);
        assertArrayEquals(new String[] {"init"}, handler.getAnnotation(Inject.class).method());
        assertEquals(void.class, xaeroClass.getMethod("init", Arrays.copyOf(params, params.length - 1)).getReturnType());

        assertTrue(Files.readString(Path.of("pom.xml")).contains("<MixinConfigs>partyhud.mixins.json</MixinConfigs>"),
                "the jar manifest names the mixin config");
    }
}

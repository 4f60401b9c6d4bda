// Stand-in for Forge's SimpleChannel: every message is encoded to bytes and decoded on the other side before its handler runs.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.host.Host;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              NetworkDirection direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        Message<?> existing = byId.get(id);
        if (existing != null && existing.type() != type) {
            throw new IllegalStateException(name + ": id " + id + " is already taken by " + existing.type().getName());
        }
        Message<M> message = new Message<>(id, type, encoder, decoder, handler, direction.orElse(null));
        byType.put(type, message);
        byId.put(id, message);
    }

    /**
     * The handler runs before this returns, with the local player as sender; Forge sends it and
     * the server handles it later on its network thread.
     */
    public <M> void sendToServer(M msg) {
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, Host.get().localServerPlayer());
    }

    /**
     * Nothing goes over a network: for the local player the handler runs inside this call, and for
     * others the decoded message is only stored in the host's inbox, so no handler runs for them.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        for (ServerPlayer player : target.players()) {
            if (Host.get().isLocal(player)) {
                deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                Host.get().inbox(player).add(transfer(msg, NetworkDirection.PLAY_TO_CLIENT));
            }
        }
    }

    /** Host side: a client-to-server message handled as if the given player's client had sent it. */
    public <M> void deliverAs(ServerPlayer sender, M msg) {
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    private <M> void deliver(M msg, NetworkDirection direction, ServerPlayer sender) {
        Object decoded = transfer(msg, direction);
        @SuppressWarnings("unchecked")
        Message<Object> message = (Message<Object>) byType.get(decoded.getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        message.handler().accept(decoded, () -> context);
    }

    /** Encodes the message into bytes and decodes a fresh object from them, checking its direction. */
    @SuppressWarnings("unchecked")
    private <M> Object transfer(M msg, NetworkDirection direction) {
        Message<M> message = (Message<M>) byType.get(msg.getClass());
        if (message == null) throw new IllegalArgumentException(name + ": unregistered message " + msg.getClass().getName());
        if (message.direction() != null && message.direction() != direction) {
            throw new IllegalStateException(name + ": " + msg.getClass().getSimpleName() + " may not travel " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(message.id());
        message.encoder().accept(msg, buf);
        Message<?> received = byId.get(buf.m_130242_());
        Object decoded = received.decoder().apply(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(name + ": " + buf.readableBytes() + " bytes left after decoding " + msg.getClass().getSimpleName());
        }
        return decoded;
    }
}

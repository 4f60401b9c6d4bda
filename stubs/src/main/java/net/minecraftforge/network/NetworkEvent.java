// Stand-in for Forge's NetworkEvent.Context: the sender of a message and the work queue of the side that handles it.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import standin.host.Host;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public void enqueueWork(Runnable work) {
            Host.get().enqueue(direction == NetworkDirection.PLAY_TO_SERVER, work);
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}

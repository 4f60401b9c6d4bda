/*
 * Builds and draws a two-column party screen. The left column lists other known players with
 * favorite and invite buttons: favorites come first, then the rest, each sorted alphabetically and
 * filtered by the search text. The right column lists party members with kick, leader and teleport
 * buttons. m_7856_ rebuilds both row lists and every button from PartyHudPlayerRegistry,
 * PartyHudFavoritesClient and PartyHudClientState, while m_88315_ only draws the stored Row
 * positions. Button actions send packets through PartyHudNetwork.CHANNEL, and m_86600_ triggers a
 * rebuild while a search is typed or the party size no longer matches the drawn rows.
 */
package com.talvevio.partyhud.client;

import com.talvevio.partyhud.client.hud.HudCommon;
import com.talvevio.partyhud.client.hud.HudStyleButton;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.config.ClientConfig;
import com.talvevio.partyhud.config.CommonConfig;
import com.talvevio.partyhud.network.DelegateLeaderC2SPacket;
import com.talvevio.partyhud.network.InviteToPartyC2SPacket;
import com.talvevio.partyhud.network.KickFromPartyC2SPacket;
import com.talvevio.partyhud.network.MarkFavoriteC2SPacket;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.PlayerEntry;
import com.talvevio.partyhud.network.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PartyHudPlayersScreen extends Screen {

    /**
     * Screen position and identity of one drawn player row, filled during a rebuild and read by
     * drawPlayerRow; the row's buttons are created separately at the same y.
     */
    private static class Row {
        UUID uuid;
        String name;
        int x;
        int y;
    }

    /**
     * Rows for the left column in draw order, cleared and refilled on each rebuild.
     */
    private final List<Row> onlineRows = new ArrayList<>();
    /**
     * Its size is compared against the party member count in m_86600_ to detect a changed party.
     */
    private final List<Row> partyRows  = new ArrayList<>();

    /**
     * These layout values are reset to the same numbers at every rebuild, so changing them here
     * alone has no effect.
     */
    private int colWidth  = 150;
    private int gapCols   = 40;
    private int startY    = 30;
    private int rowHeight = 22;
    /**
     * Computed from the screen width in m_7856_; both stay 0 until the first rebuild.
     */
    private int leftX;
    private int rightX;

    /**
     * Replaced by a new EditBox on every rebuild; the old one is read first so the typed text
     * survives.
     */
    private EditBox searchBox;

    private static final ResourceLocation ICONS_TEX =
            new ResourceLocation("minecraft", "textures/gui/icons.png");

    public PartyHudPlayersScreen() {
        super(Component.m_237115_("partyhud.screen.title"));
    }

    public void refresh() {
        this.m_7856_();
    }

    @Override
    protected void m_7856_() {
        // Each call starts from empty row lists, so repeated rebuilds do not duplicate rows.
        this.m_169413_();
        onlineRows.clear();
        partyRows.clear();

        Minecraft mc = Minecraft.m_91087_();
        // Without a local player nothing else is built, leaving no rows, buttons or search box.
        if (mc.f_91074_ == null) return;

        SkinCache.updateAllSkins();

        int maxTracked = ClientConfig.MAX_TRACKED_PLAYERS.get();
        UUID localId = mc.f_91074_.m_20148_();

        // Example: with a width of 400, center is 200, leftX is 200 - 150 - 20 = 30 and rightX is
        // 220, so the two columns sit 40 px apart around the middle.
        int center = this.f_96543_ / 2;
        colWidth   = 150;
        gapCols    = 40;
        startY     = 30;
        rowHeight  = 22;

        leftX      = center - colWidth - gapCols / 2;
        rightX     = center + gapCols / 2;

        int styleBtnSize = 16;
        // Places the 16 px style button 8 px from the top right corner.
        int styleX = this.f_96543_ - styleBtnSize - 8;
        int styleY = 8;
        this.m_142416_(new HudStyleButton(styleX, styleY));

        // The local player is excluded here, and the merge function keeps the first entry when the
        // registry holds the same UUID twice instead of throwing.
        Map<UUID, PlayerEntry> allById = PartyHudPlayerRegistry.getPlayers().stream()
                .filter(e -> !e.uuid().equals(localId))
                .collect(Collectors.toMap(PlayerEntry::uuid, e -> e, (a, b) -> a));

        List<PlayerEntry> onlinePlayers = allById.values().stream()
                .sorted(Comparator.comparing(PlayerEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList();

        // A LinkedHashSet copy, so removing the local player leaves the favorites source
        // untouched.
        Set<UUID> favoriteUuids = new LinkedHashSet<>(PartyHudFavoritesClient.getFavorites());
        favoriteUuids.remove(localId);

        List<PlayerEntry> favoriteOnline = onlinePlayers.stream()
                .filter(e -> favoriteUuids.contains(e.uuid()))
                .toList();
        List<PlayerEntry> nonFavoriteOnline = onlinePlayers.stream()
                .filter(e -> !favoriteUuids.contains(e.uuid()))
                .toList();

        // Both stay empty before the first rebuild, so the first pass lists every player; typed
        // keeps its case for restoring the box, while currentFilter is lower-cased for matching.
        String currentFilter = "";
        String typed = "";
        if (searchBox != null) {
            typed = searchBox.m_94155_();
            currentFilter = typed.toLowerCase(Locale.ROOT);
        }

        int yLeft = startY;
        // Favorites are laid out first, and the second pass continues from the y where they ended,
        // so both lists share one column without overlap.
        yLeft = buildOnlineColumnForList(favoriteOnline, favoriteUuids, currentFilter, leftX, yLeft, maxTracked);
        yLeft = buildOnlineColumnForList(nonFavoriteOnline, favoriteUuids, currentFilter, leftX, yLeft, maxTracked);

        int yRight = startY;

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // With no party state the right column stays empty and the local player is not added.
        List<UUID> partyUuids = (state != null) ? new ArrayList<>(state.members()) : new ArrayList<>();
        Map<UUID, String> partyNames = (state != null) ? state.names() : new HashMap<>();

        // The local player is put on top when the server's member list does not already include
        // them.
        if (!partyUuids.contains(localId) && state != null) {
            partyUuids.add(0, localId);
        }

        for (UUID id : partyUuids) {
            String name;
            // The local name comes from the client's own profile; for others, the party state's
            // name wins, then the registry entry, then the translated unknown label.
            if (id.equals(localId)) {
                name = mc.f_91074_.m_36316_().getName();
            } else {
                name = partyNames.getOrDefault(
                        id,
                        allById.containsKey(id)
                                ? allById.get(id).name()
                                : Component.m_237115_("partyhud.player.unknown").getString()
                );
            }

            Row row = new Row();
            row.uuid = id;
            row.name = name;
            row.x    = rightX;
            row.y    = yRight;
            partyRows.add(row);

            int btnSize = 16;
            // Action buttons start 4 px right of the row box; with rightX 220, the kick, leader
            // and teleport buttons sit at x 374, 392 and 410.
            int baseX   = rightX + colWidth + 4;
            int baseY   = yRight + 2;

            boolean isSelf = id.equals(localId);

            Button kickBtn = Button.m_253074_(Component.m_237113_("X"), b -> {
                        PartyHudNetwork.CHANNEL.sendToServer(new KickFromPartyC2SPacket(id));
                        // Rebuilds right after sending, but the row only disappears once the party
                        // state from the server changes.
                        this.m_7856_();
                    })
                    .m_252987_(baseX, baseY, btnSize, btnSize)
                    .m_253136_();
            // The local player's own row never gets a usable kick button.
            kickBtn.f_93623_ = !isSelf;
            this.m_142416_(kickBtn);

            int leaderX = baseX + btnSize + 2;
            Button leaderBtn = Button.m_253074_(Component.m_237113_("\uD83D\uDC51"), b -> {
                        PartyHudNetwork.CHANNEL.sendToServer(new DelegateLeaderC2SPacket(id));
                        this.m_7856_();
                    })
                    .m_252987_(leaderX, baseY, btnSize, btnSize)
                    .m_253136_();
            // Leader handoff is offered only when the local player is currently leader, and never
            // on their own row.
            leaderBtn.f_93623_ = !isSelf && PartyHudClientState.isLocalLeader();
            this.m_142416_(leaderBtn);

            int tpX = leaderX + btnSize + 2;
            // Unlike kick and leader, teleport does not rebuild the screen after sending.
            Button tpBtn = Button.m_253074_(Component.m_237113_("TP"), b -> {
                        PartyHudNetwork.CHANNEL.sendToServer(new TeleportToPartyMemberC2SPacket(id));
                    })
                    .m_252987_(tpX, baseY, btnSize, btnSize)
                    .m_253136_();

            boolean isOp = (mc.f_91074_ != null && mc.f_91074_.m_20310_(2));
            // Teleport is allowed on other members' rows when the config does not restrict it to
            // ops, or when the local player passes the server's m_20310_(2) check.
            boolean allowAll = !CommonConfig.TP_ONLY_OPS.get();

            tpBtn.f_93623_ = !isSelf && (allowAll || isOp);

            this.m_142416_(tpBtn);

            yRight += rowHeight;
        }

        int searchBoxWidth  = colWidth;
        int searchBoxHeight = 20;
        int searchX         = leftX;
        int searchY         = this.f_96544_ - 40;

        searchBox = new EditBox(
                this.f_96547_,
                searchX,
                searchY,
                searchBoxWidth,
                searchBoxHeight,
                Component.m_237115_("partyhud.search.placeholder")
        );
        searchBox.m_94199_(32);
        // Restores the text read from the previous box before it was replaced, so a rebuild keeps
        // the search.
        searchBox.m_94144_(typed);
        searchBox.m_94182_(true);
        searchBox.m_94194_(true);
        searchBox.m_94202_(0xFFFFFF);
        // Each edit rebuilds the whole screen, which re-runs the filter with the new text.
        searchBox.m_94151_(s -> this.m_7856_());
        this.m_142416_(searchBox);
        // Focus moves to the new box so typing continues after a rebuild has replaced the old one.
        this.m_7522_(searchBox);
        searchBox.m_93692_(true);

        int leaveButtonWidth  = colWidth;
        int leaveButtonHeight = 20;
        int leaveX            = rightX;
        int leaveY            = this.f_96544_ - 40;

        this.m_142416_(
                Button.m_253074_(
                                Component.m_237115_("partyhud.button.leave_party"),
                                b -> {
                                    Minecraft mc3 = Minecraft.m_91087_();
                                    if (mc3.f_91074_ != null) {
                                        // Leaving goes through the chat command "partyhud leave"
                                        // rather than a packet, and nothing is sent when no local
                                        // player exists.
                                        mc3.f_91074_.f_108617_.m_246623_("partyhud leave");
                                    }
                                }
                        )
                        .m_252987_(leaveX, leaveY, leaveButtonWidth, leaveButtonHeight)
                        .m_253136_()
        );
    }

    /**
     * Adds one row with star and invite buttons for each entry whose lower-cased name contains the
     * filter, and returns the y just below the last added row; an empty filter keeps every entry.
     * Example: three matches starting at y 30 return 30 + 3 * 22 = 96.
     */
    private int buildOnlineColumnForList(
            List<PlayerEntry> list,
            Set<UUID> favoriteUuids,
            String filter,
            int baseX,
            int startY,
            int maxTracked
    ) {
        int y = startY;
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        int partySize = (state != null) ? state.members().size() : 0;
        // The count comes from the current party state, or 0 when there is none; at 6 or more
        // members, invites are disabled.
        boolean partyFull = partySize >= 6;

        for (PlayerEntry e : list) {
            String nameLower = e.name().toLowerCase(Locale.ROOT);
            if (!filter.isEmpty() && !nameLower.contains(filter)) {
                continue;
            }

            Row row = new Row();
            row.uuid = e.uuid();
            row.name = e.name();
            row.x    = baseX;
            row.y    = y;
            onlineRows.add(row);

            int starSize = 16;
            int starX    = baseX + colWidth + 4;
            int starY    = y + 2;

            boolean isFav = favoriteUuids.contains(e.uuid());
            String starLabel = isFav ? "★" : "☆";

            Button starBtn = Button.m_253074_(Component.m_237113_(starLabel), b -> {
                        // Sends the inverted state; the star label only changes when the screen is
                        // next rebuilt.
                        boolean newValue = !isFav;
                        PartyHudNetwork.CHANNEL.sendToServer(
                                new MarkFavoriteC2SPacket(e.uuid(), newValue));
                    })
                    .m_252987_(starX, starY, starSize, starSize)
                    .m_253136_();

            this.m_142416_(starBtn);

            int partyBtnSize = 16;
            int partyBtnX    = starX + starSize + 2;

            Button partyBtn = Button.m_253074_(Component.m_237113_("P"), b -> {
                        // Checked again inside the handler, so a press on a full party sends
                        // nothing and shows no chat message.
                        if (!partyFull) {
                            PartyHudNetwork.CHANNEL.sendToServer(new InviteToPartyC2SPacket(e.uuid()));
                            Minecraft mc2 = Minecraft.m_91087_();
                            if (mc2.f_91074_ != null) {
                                // The confirmation is shown locally as soon as the packet is sent,
                                // not after a server reply.
                                mc2.f_91074_.m_213846_(
                                        Component.m_237110_("partyhud.chat.invite_sent", e.name())
                                );
                            }
                        }
                    })
                    .m_252987_(partyBtnX, starY, partyBtnSize, partyBtnSize)
                    .m_253136_();

            partyBtn.f_93623_ = !partyFull;
            if (partyFull) {
                // The red label marks the disabled invite button of a full party.
                partyBtn.m_93666_(Component.m_237113_("P").m_130940_(ChatFormatting.RED));
            }
            this.m_142416_(partyBtn);

            y += rowHeight;
        }
        return y;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // The background is drawn before super, so widgets appear above it; headers and rows are
        // drawn afterwards, on top of the widgets.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTicks);

        int titleY = 15;
        int color  = 0xFFFFFF;

        // Column headers are centred over each 150 px column at y 15.
        g.m_280137_(
                this.f_96547_,
                Component.m_237115_("partyhud.label.online_players").getString(),
                leftX + colWidth / 2,
                titleY,
                color
        );
        g.m_280137_(
                this.f_96547_,
                Component.m_237115_("partyhud.label.party").getString(),
                rightX + colWidth / 2,
                titleY,
                color
        );

        for (Row row : onlineRows) {
            drawPlayerRow(g, row);
        }
        for (Row row : partyRows) {
            drawPlayerRow(g, row);
        }
    }

    /**
     * Draws a 150x20 translucent dark box at the row's stored position, then the player head or a
     * grey placeholder, the name, and either a ping icon or an "(offline)" tag.
     */
    private void drawPlayerRow(GuiGraphics g, Row row) {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.m_91403_();

        int x = row.x;
        int y = row.y;
        int width = colWidth;
        int height = 20;

        g.m_280509_(x, y, x + width, y + height, 0x80000000);

        // A missing PlayerInfo for this UUID, or no connection at all, is what marks the row as
        // offline.
        PlayerInfo info = (connection != null) ? connection.m_104949_(row.uuid) : null;

        int headSize = 16;
        int headX = x + 2;
        int headY = y + 2;

        ResourceLocation skin = SkinCache.getSkin(row.uuid);
        if (skin != null) {
            HudCommon.renderHead(g, skin, headX, headY, headSize);
        } else {
            HudCommon.fillRect(g, headX, headY, headSize, headSize, 0xFF444444);
        }

        String nameToDraw = row.name;

        int nameX = headX + headSize + 4;
        int nameY = y + 6;
        g.m_280056_(mc.f_91062_, nameToDraw, nameX, nameY, 0xFFFFFF, false);

        if (info != null) {
            // Map latency to the vanilla ping icon row (more bars = better connection)
            int ping = info.m_105330_();
            int bars;
            // Example: ping 200 gives 4 bars, so v = 184 at u = 0 (the icons are stacked 8 px
            // apart, five bars first), and a 10x8 region is drawn at the row's right edge.
            if (ping < 0) bars = 0;
            else if (ping < 150) bars = 5;
            else if (ping < 300) bars = 4;
            else if (ping < 600) bars = 3;
            else if (ping < 1000) bars = 2;
            else bars = 1;

            // Right-aligns the 10 px wide icon 2 px inside the row's right edge.
            int pingX = x + width - 2 - 10;
            int pingY = y + 2;
            int u = 0;
            int v = 176 + (5 - bars) * 8;
            g.m_280218_(ICONS_TEX, pingX, pingY, u, v, 10, 8);
        } else {
            // Placed directly after the name by measuring the name's drawn width.
            g.m_280056_(mc.f_91062_, "(offline)", nameX + mc.f_91062_.m_92895_(nameToDraw), nameY, 0x888888, false);
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // The search box gets each character first; only characters it does not consume reach the
        // screen.
        if (searchBox != null && searchBox.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key presses follow the same order, so keys the box consumes never reach the screen's own
        // handling.
        if (searchBox != null && searchBox.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // Rebuilds every tick while the search field has text; otherwise it rebuilds only when the
        // party member count differs from the number of drawn party rows.
        boolean needsRefresh =
                (searchBox != null && !searchBox.m_94155_().isEmpty())
                        || (state != null && state.members().size() != partyRows.size());

        if (needsRefresh) {
            refresh();
        }
    }
}

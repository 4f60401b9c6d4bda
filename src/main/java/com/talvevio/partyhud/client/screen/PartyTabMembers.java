/*
 * Shows the party's members as a scrollable list inside PartyHudPlayersScreen, with a right-click
 * menu that sends favorite, teleport and kick requests to the server. rebuild() turns the party
 * state, the favorites set and the player registry into sorted Row objects; the screen calls it on
 * init, on open and on every tick, so render and the mouse handlers always read the rows from the
 * latest rebuild. The screen's leftPos()/topPos() place everything, and the same row geometry is
 * recomputed in renderRows and mouseClicked, so the two must stay in step. The open ContextMenu
 * and the scroll state are fields shared across frames and survive rebuilds.
 */
package com.talvevio.partyhud.client.screen;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.client.hud.HudCommon;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.PlayerEntry;
import com.talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import com.talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import com.talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PartyTabMembers {

    private static final ResourceLocation ICONS_TEX = new ResourceLocation("minecraft", "textures/gui/icons.png");

    /**
     * Row layout relative to the screen's top-left corner; 8 rows of 14 px give the 112 px list
     * area that the scrollbar track also spans.
     */
    private static final int ROW_X = 8;
    private static final int ROW_Y = 34;
    private static final int ROW_W = 155;
    private static final int ROW_H = 14;
    private static final int VISIBLE_ROWS = 8;

    private final PartyHudPlayersScreen parent;
    /**
     * Replaced wholesale by every rebuild, so Row objects are short-lived and are matched across
     * rebuilds by uuid only.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Set by a click on the scrollbar track and cleared by any mouse release; while set, drags
     * move the scroll position.
     */
    private boolean draggingScroll = false;
    /**
     * Index of the first visible row, from 0 to getMaxScroll().
     */
    private int scrollOffset = 0;
    private ContextMenu contextMenu = null;

    /**
     * A snapshot of one member taken during a rebuild; its flags are not refreshed later.
     */
    private static class Row {
        UUID uuid;
        String name;
        boolean online;
        boolean favorite;
        boolean self;
        boolean leader;
    }

    private enum ContextAction {
        ADD_FAVORITE("partyhud.members.action.add_favorite"),
        REMOVE_FAVORITE("partyhud.members.action.remove_favorite"),
        TELEPORT("partyhud.members.action.teleport"),
        KICK("partyhud.members.action.kick");

        private final String langKey;

        ContextAction(String langKey) {
            this.langKey = langKey;
        }

        public Component text() {
            return Component.m_237115_(langKey);
        }
    }

    /**
     * Holds the Row it was opened for, so its flags stay as they were when it opened even though
     * rebuilds make new Row objects. Its height is always options.size() * optionH.
     */
    private static class ContextMenu {
        Row row;
        int x;
        int y;
        int w = 128;
        int optionH = 14;
        List<ContextAction> options = new ArrayList<>();
    }

    public PartyTabMembers(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    public void init(PartyHudPlayersScreen screen) {
        rebuild();
    }

    public void onOpened() {
        rebuild();
    }

    /**
     * Returns with no rows and no menu when there is no local player or the party is empty, so the
     * tab then shows nothing clickable.
     */
    public void rebuild() {
        Minecraft mc = parent.getMinecraft();
        rows.clear();

        if (mc.f_91074_ == null) {
            contextMenu = null;
            return;
        }

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null || state.members() == null || state.members().isEmpty()) {
            contextMenu = null;
            return;
        }

        UUID selfId = mc.f_91074_.m_20148_();
        UUID leaderId = state.leaderId();
        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();

        // Registry players keyed by uuid; the merge keeps the first entry on duplicate uuids,
        // where toMap without a merge function would throw.
        Map<UUID, PlayerEntry> onlineMap = PartyHudPlayerRegistry.getPlayers().stream()
                .collect(Collectors.toMap(PlayerEntry::uuid, e -> e, (a, b) -> a));

        Map<UUID, String> stateNames = state.names();

        for (UUID id : state.members()) {
            Row row = new Row();
            row.uuid = id;
            row.self = id.equals(selfId);
            row.leader = id.equals(leaderId);
            row.favorite = favorites.contains(id);
            // The local player always counts as online, even if the registry does not list them.
            row.online = row.self || onlineMap.containsKey(id);

            // Name sources in order: the local player's own entry, the party state's name map, a
            // non-blank registry name, then the unknown-player text.
            if (row.self) {
                row.name = mc.f_91074_.m_36316_().getName();
            } else if (stateNames != null && stateNames.containsKey(id)) {
                row.name = stateNames.get(id);
            } else if (onlineMap.containsKey(id)
                    && onlineMap.get(id).name() != null
                    && !onlineMap.get(id).name().isBlank()) {
                row.name = onlineMap.get(id).name();
            } else {
                row.name = Component.m_237115_("partyhud.player.unknown").getString();
            }

            // The state's name map may hold a null or blank value for the uuid, so the result is
            // checked once more.
            if (row.name == null || row.name.isBlank()) {
                row.name = Component.m_237115_("partyhud.player.unknown").getString();
            }

            rows.add(row);
        }

        // Local player first, then the leader, then online before offline, then by lower-cased
        // name. Example: self "Zed", offline leader "bob", online "Amy", offline "cara" sort as
        // Zed, bob, Amy, cara.
        rows.sort(Comparator
                .comparingInt((Row r) -> r.self ? 0 : 1)
                .thenComparingInt(r -> r.leader ? 0 : 1)
                .thenComparingInt(r -> r.online ? 0 : 1)
                .thenComparing(r -> r.name.toLowerCase())
        );

        // The list may have shrunk since the last rebuild, so the offset is brought back against
        // the new maximum.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, getMaxScroll());

        if (contextMenu != null) {
            // The menu stays open across rebuilds while its member is still in the party, and
            // closes once they leave.
            boolean stillExists = rows.stream().anyMatch(r -> r.uuid.equals(contextMenu.row.uuid));
            if (!stillExists) contextMenu = null;
        }
    }

    /**
     * Rebuilding every tick keeps online state, favorites and names current without any change
     * notifications.
     */
    public void tick() {
        rebuild();
    }

    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos();
        int top = parent.topPos();
        int centerX = left + 88;

        gfx.m_280653_(parent.getMinecraft().f_91062_, Component.m_237115_("partyhud.members.title"), centerX, top + 8, 0xFFFFFF);

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // The empty case reads the party state directly, matching rebuild's early return, so no
        // rows or menu are drawn then.
        if (state == null || state.members() == null || state.members().isEmpty()) {
            gfx.m_280653_(parent.getMinecraft().f_91062_,
                    Component.m_237115_("partyhud.members.none"),
                    centerX,
                    top + 76,
                    0xAAAAAA);
            return;
        }

        gfx.m_280653_(parent.getMinecraft().f_91062_,
                Component.m_237110_("partyhud.members.total", state.members().size()),
                centerX,
                top + 20,
                0xD0D0D0);

        renderRows(gfx, mouseX, mouseY);
        renderScrollbar(gfx);

        if (contextMenu != null) {
            renderContextMenu(gfx, mouseX, mouseY);
        }
    }

    /**
     * Draws at most VISIBLE_ROWS rows starting at scrollOffset; row i sits (i - scrollOffset) * 14
     * px below the list top.
     */
    private void renderRows(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = parent.leftPos() + ROW_X;
        int y = parent.topPos() + ROW_Y;

        int start = scrollOffset;
        int end = Math.min(rows.size(), start + VISIBLE_ROWS);

        for (int i = start; i < end; i++) {
            Row row = rows.get(i);
            int ry = y + (i - start) * ROW_H;

            boolean hovered = inside(mouseX, mouseY, x, ry, ROW_W, ROW_H);
            // The row whose menu is open stays highlighted even when the mouse leaves it.
            boolean selected = contextMenu != null
                    && contextMenu.row != null
                    && contextMenu.row.uuid.equals(row.uuid);

            drawRow(gfx, x, ry, row, hovered || selected);
        }
    }

    private void drawRow(GuiGraphics gfx, int x, int y, Row row, boolean highlighted) {
        // Green fills mark online members and grey fills offline ones, each with a lighter shade
        // when highlighted.
        int bg = row.online
                ? (highlighted ? 0xFF3E6E47 : 0xFF2F5D36)
                : (highlighted ? 0xFF36393F : 0xFF2B2D30);

        gfx.m_280509_(x, y, x + ROW_W, y + ROW_H, bg);

        // Light top and left edges with dark right and bottom edges give the row a raised bevel.
        gfx.m_280509_(x, y, x + ROW_W, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + ROW_H, 0xFFB8B8B8);
        gfx.m_280509_(x + ROW_W - 1, y, x + ROW_W, y + ROW_H, 0xFF101010);
        gfx.m_280509_(x, y + ROW_H - 1, x + ROW_W, y + ROW_H, 0xFF101010);

        // Without a cached skin a plain grey square takes the head's 10x10 place.
        ResourceLocation skin = SkinCache.getSkin(row.uuid);
        if (skin != null) {
            HudCommon.renderHead(gfx, skin, x + 2, y + 2, 10);
        } else {
            HudCommon.fillRect(gfx, x + 2, y + 2, 10, 10, 0xFF444444);
        }

        Font font = parent.getMinecraft().f_91062_;

        int textColor = row.online ? 0xFFFFFF : 0x888888;

        int nameX = x + 16;
        int textY = y + 3;

        String name = row.name;
        // A name whose measure exceeds 95 is cut against 95 less the measure of "..." and the dots
        // are appended, keeping the name clear of the ping icon.
        int maxNameWidth = 95;
        if (font.m_92895_(name) > maxNameWidth) {
            name = font.m_92834_(name, maxNameWidth - font.m_92895_("...")) + "...";
        }

        gfx.m_280056_(font, name, nameX, textY, textColor, false);

        // Starts 4 px after the drawn name, so the leader text follows even a shortened name.
        int currentX = nameX + font.m_92895_(name) + 4;

        // Leader-Text hinter dem Namen, ohne Rahmen und ohne Iconfont
        if (row.leader) {
            String roleStr = Component.m_237115_("partyhud.role.leader").getString();
            gfx.m_280056_(font, roleStr, currentX, textY, 0xFFFFD54A, false);
            currentX += font.m_92895_(roleStr) + 2;
        }

        // Favorite-Stern rechtsbündig in der Zeile
        if (row.favorite) {
            String favStr = Component.m_237115_("partyhud.favorite.star").getString();
            int favWidth = font.m_92895_(favStr);
            // Right-aligned with 4 px of padding from the row's right edge.
            int favX = x + ROW_W - 4 - favWidth;

            gfx.m_280056_(font, favStr, favX, textY, 0xFFFFD54A, false);
        }

        renderPing(gfx, row, x, y);
    }

    private void renderPing(GuiGraphics gfx, Row row, int x, int y) {
        // Offline members get no ping icon, and none is drawn when the connection or the member's
        // player info is missing.
        if (!row.online) return;

        ClientPacketListener connection = parent.getMinecraft().m_91403_();
        if (connection == null) return;

        PlayerInfo info = connection.m_104949_(row.uuid);
        if (info == null) return;

        int ping = info.m_105330_();

        int bars;
        // Negative latency gives 0 bars. Otherwise lower latency gives more bars, so 200 ms gives
        // 4 bars and v = 184. The sheet stacks the icons 8 px apart, five bars first and the
        // no-connection icon last.
        if (ping < 0) bars = 0;
        else if (ping < 150) bars = 5;
        else if (ping < 300) bars = 4;
        else if (ping < 600) bars = 3;
        else if (ping < 1000) bars = 2;
        else bars = 1;

        int v = 176 + (5 - bars) * 8;

        // The 10x8 icon sits at x + 132, between the name area and the right-aligned star.
        gfx.m_280218_(ICONS_TEX, x + ROW_W - 23, y + 3, 0, v, 10, 8);
    }

    /**
     * Drawn only when there are more rows than fit, matching the condition under which
     * mouseClicked accepts clicks on the track.
     */
    private void renderScrollbar(GuiGraphics gfx) {
        if (rows.size() <= VISIBLE_ROWS) return;

        int x = parent.leftPos() + 165;
        int y = parent.topPos() + ROW_Y;
        int h = VISIBLE_ROWS * ROW_H;

        gfx.m_280509_(x, y, x + 5, y + h, 0xFF1E1F22);
        gfx.m_280509_(x, y, x + 5, y + 1, 0xFF9B9B9B);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFF9B9B9B);
        gfx.m_280509_(x + 4, y, x + 5, y + h, 0xFF0C0C0C);
        gfx.m_280509_(x, y + h - 1, x + 5, y + h, 0xFF0C0C0C);

        int thumbH = getThumbHeight();
        // Example: 12 rows at offset 2 give a 74 px thumb placed 19 px below the track top.
        int thumbY = getThumbY();

        gfx.m_280509_(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFF68707A);
    }

    private void renderContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        // Its height grows by 14 px per option, and options are hit-tested at those same 14 px
        // steps in mouseClicked.
        if (contextMenu == null) return;

        int x = contextMenu.x;
        int y = contextMenu.y;
        int w = contextMenu.w;
        int h = contextMenu.options.size() * contextMenu.optionH;

        gfx.m_280509_(x, y, x + w, y + h, 0xEE1E1E1E);

        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);

        for (int i = 0; i < contextMenu.options.size(); i++) {
            int oy = y + i * contextMenu.optionH;
            boolean hovered = inside(mouseX, mouseY, x, oy, w, contextMenu.optionH);

            if (hovered) {
                gfx.m_280509_(x + 1, oy, x + w - 1, oy + contextMenu.optionH, 0x553A3A3A);
            }

            gfx.m_280614_(parent.getMinecraft().f_91062_,
                    contextMenu.options.get(i).text(),
                    x + 4,
                    oy + 3,
                    0xFFFFFF,
                    false);
        }
    }

    /**
     * Handles clicks in priority order: the open menu, then the visible rows, then the scrollbar
     * track. A return of true tells the screen the click was used.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (contextMenu != null) {
            int x = contextMenu.x;
            int y = contextMenu.y;
            int w = contextMenu.w;
            int h = contextMenu.options.size() * contextMenu.optionH;

            if (inside(mouseX, mouseY, x, y, w, h)) {
                // Example: a click 20 px below the menu top gives index 1. A click exactly on the
                // bottom edge counts as inside but gives index options.size(), so it falls through
                // to closing the menu.
                int idx = (int) ((mouseY - y) / contextMenu.optionH);

                if (idx >= 0 && idx < contextMenu.options.size()) {
                    ContextAction action = contextMenu.options.get(idx);
                    Row row = contextMenu.row;

                    switch (action) {
                        case KICK:
                            PartyHudNetwork.CHANNEL.sendToServer(new KickFromPartyC2SPacket(row.uuid));
                            break;

                        case ADD_FAVORITE:
                            PartyHudNetwork.CHANNEL.sendToServer(new MarkFavoriteC2SPacket(row.uuid, true));
                            break;

                        case REMOVE_FAVORITE:
                            PartyHudNetwork.CHANNEL.sendToServer(new MarkFavoriteC2SPacket(row.uuid, false));
                            break;

                        case TELEPORT:
                            // The menu's row is a snapshot, so teleport is sent only if that
                            // snapshot was online.
                            if (row.online) {
                                PartyHudNetwork.CHANNEL.sendToServer(new TeleportToPartyMemberC2SPacket(row.uuid));
                            }
                            break;
                    }

                    contextMenu = null;
                    return true;
                }
            }

            // Any left or right click outside the options closes the menu and is consumed, so it
            // does not also act on a row underneath. Other buttons go on to the rows.
            if (button == 0 || button == 1) {
                contextMenu = null;
                return true;
            }
        }

        int left = parent.leftPos() + ROW_X;
        int top = parent.topPos() + ROW_Y;

        int start = scrollOffset;
        int end = Math.min(rows.size(), start + VISIBLE_ROWS);

        // The hit test is inclusive on all edges, so a point on the edge shared by two rows goes
        // to the upper one, the first checked.
        for (int i = start; i < end; i++) {
            int ry = top + (i - start) * ROW_H;

            if (inside(mouseX, mouseY, left, ry, ROW_W, ROW_H)) {
                Row row = rows.get(i);

                // Right-clicking your own row is consumed but opens no menu. The menu opens just
                // below the clicked row, at the mouse's x position.
                if (button == 1) {
                    if (!row.self) {
                        openContextMenu(row, (int) mouseX, ry + ROW_H);
                    }

                    return true;
                }

                if (button == 0) {
                    contextMenu = null;
                    return true;
                }
            }
        }

        int scrollX = parent.leftPos() + 165;
        int scrollY = parent.topPos() + ROW_Y;
        int scrollH = VISIBLE_ROWS * ROW_H;

        // The track is 5 px wide at leftPos + 165 and works only when the list can scroll. The
        // first click jumps the thumb to the cursor at once.
        if (inside(mouseX, mouseY, scrollX, scrollY, 5, scrollH) && rows.size() > VISIBLE_ROWS) {
            contextMenu = null;
            draggingScroll = true;
            setScrollFromMouse(mouseY);
            return true;
        }

        // A click that hits nothing closes the menu but returns false, so the screen can still
        // handle it.
        if (button == 0 || button == 1) {
            contextMenu = null;
        }

        return false;
    }

    private void openContextMenu(Row row, int mouseX, int mouseY) {
        Minecraft mc = parent.getMinecraft();

        if (mc.f_91074_ == null) return;

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // The local player is leader only when their uuid matches the state's leaderId, which also
        // decides whether kick is offered.
        boolean isLeader = state != null && mc.f_91074_.m_20148_().equals(state.leaderId());
        contextMenu = new ContextMenu();
        contextMenu.row = row;
        contextMenu.x = mouseX;
        contextMenu.y = mouseY;
        // Exactly one favorite option is always added, chosen by the row's current favorite flag.
        contextMenu.options.add(row.favorite
                ? ContextAction.REMOVE_FAVORITE
                : ContextAction.ADD_FAVORITE);

        if (row.online) {
            contextMenu.options.add(ContextAction.TELEPORT);
        }

        // Only the leader gets a kick option, and never on the leader's own row.
        if (isLeader && !row.leader) {
            contextMenu.options.add(ContextAction.KICK);
        }

        if (contextMenu.options.isEmpty()) {
            contextMenu = null;
            return;
        }

        // Keeps the menu at least 6 px inside the background's right and bottom edges, and its top
        // at least 20 px below the screen top, below the title.
        int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - contextMenu.w - 6;
        int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - contextMenu.options.size() * contextMenu.optionH - 6;

        contextMenu.x = Mth.m_14045_(contextMenu.x, parent.leftPos() + 6, maxX);
        contextMenu.y = Mth.m_14045_(contextMenu.y, parent.topPos() + 20, maxY);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Clears the drag for any button and returns false so the screen still handles the
        // release.
        draggingScroll = false;
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScroll) {
            setScrollFromMouse(mouseY);
            return true;
        }

        return false;
    }

    /**
     * Moves exactly one row per event whatever the size of delta; a negative delta scrolls down.
     * Any scroll on a list that can scroll closes the menu, even at either end.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int max = getMaxScroll();
        if (max <= 0) return false;

        contextMenu = null;

        if (delta < 0 && scrollOffset < max) {
            scrollOffset++;
            return true;
        }

        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            return true;
        }

        return false;
    }

    /**
     * The tab uses no keyboard input and leaves all of it to the screen.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * Example: 12 rows give 4; 8 or fewer give 0.
     */
    private int getMaxScroll() {
        return Math.max(0, rows.size() - VISIBLE_ROWS);
    }

    /**
     * The thumb's share of the 112 px track equals the visible fraction of the rows, at least 12
     * px. Example: 12 rows give 112 * 8/12 = 74.
     */
    private int getThumbHeight() {
        if (rows.size() <= VISIBLE_ROWS) return VISIBLE_ROWS * ROW_H;
        float ratio = VISIBLE_ROWS / (float) rows.size();
        return Mth.m_14045_((int) ((VISIBLE_ROWS * ROW_H) * ratio), 12, VISIBLE_ROWS * ROW_H);
    }

    /**
     * Maps scrollOffset/max linearly onto the track space the thumb can move through.
     */
    private int getThumbY() {
        int max = getMaxScroll();
        int y = parent.topPos() + ROW_Y;
        if (max <= 0) return y;

        int thumbH = getThumbHeight();
        int movable = (VISIBLE_ROWS * ROW_H) - thumbH;
        return y + Math.round((scrollOffset / (float) max) * movable);
    }

    /**
     * Does the reverse of getThumbY, with the cursor taken as the thumb's centre. Example: 12
     * rows, thumb 74, movable 38; a cursor 56 px below the track top gives (56 - 37) / 38 = 0.5
     * and offset round(0.5 * 4) = 2.
     */
    private void setScrollFromMouse(double mouseY) {
        int max = getMaxScroll();

        if (max <= 0) {
            scrollOffset = 0;
            return;
        }

        int trackTop = parent.topPos() + ROW_Y;
        int thumbH = getThumbHeight();
        int movable = (VISIBLE_ROWS * ROW_H) - thumbH;

        if (movable <= 0) {
            scrollOffset = 0;
            return;
        }

        double relative = mouseY - trackTop - thumbH / 2.0;
        // Clicks above or below the track pin to the first or last offset.
        double progress = Mth.m_14008_(relative / movable, 0.0, 1.0);

        scrollOffset = Mth.m_14045_((int) Math.round(progress * max), 0, max);
    }

    /**
     * Inclusive on all four edges, so each box is one pixel larger than its width and height.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }
}

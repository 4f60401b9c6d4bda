/*
 * Builds the Invite tab of the players screen. It lists every known player except the local one,
 * sorted by name ignoring case and filtered by a search field, eight rows at a time with a
 * draggable scrollbar. Right-clicking a row of a player not already in the party opens a one-item
 * menu that sends an invite packet to the server. rebuild() refills allRows and filteredRows from
 * the registry and the search text, and both rendering and the mouse handlers read filteredRows
 * and scrollOffset through the same row geometry, so ROW_X, ROW_Y and ROW_H must stay in step
 * between them. The search box exists only after init; until then every method skips it.
 */
package com.talvevio.partyhud.client.screen;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.client.hud.HudCommon;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.PlayerEntry;
import com.talvevio.partyhud.network.packets.InviteToPartyC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PartyTabInvite {
    private static final ResourceLocation ICONS_TEX =
            new ResourceLocation("minecraft", "textures/gui/icons.png");

    /**
     * Row offsets are relative to the panel's leftPos/topPos, not to the screen.
     */
    private static final int ROW_X = 8;
    private static final int ROW_Y = 38;
    private static final int ROW_W = 155;
    private static final int ROW_H = 14;
    /**
     * VISIBLE_ROWS times ROW_H is 112, the height hard-coded for the scrollbar track in
     * renderScrollbar, mouseClicked, getThumbHeight, getThumbY and setScrollFromMouse, so changing
     * one means changing the others.
     */
    private static final int VISIBLE_ROWS = 8;
    /**
     * The menu size is used both for drawing and for the click test on the menu.
     */
    private static final int MENU_W = 74;
    private static final int MENU_H = 16;

    private final PartyHudPlayersScreen parent;
    /**
     * allRows holds the sorted registry entries minus the local player; filteredRows is the subset
     * matching the query and is what scrollOffset indexes.
     */
    private final List<PlayerEntry> allRows = new ArrayList<>();
    private final List<PlayerEntry> filteredRows = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Kept on the instance, so a later init refills the new box with the previous query.
     */
    private String searchText = "";
    /**
     * Index of the first visible entry in filteredRows, kept within 0..getMaxScroll().
     */
    private int scrollOffset = 0;
    private boolean draggingScroll = false;
    private boolean contextMenuOpen = false;
    private PlayerEntry contextMenuPlayer = null;
    /**
     * Absolute screen coordinates of the menu's top-left corner.
     */
    private int contextMenuX = 0;
    private int contextMenuY = 0;

    public PartyTabInvite(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    /**
     * Places the box 3px inside the frame that render draws at (left+51, top+18), then registers
     * it with the parent and sets its visibility from the current tab.
     */
    public void init(PartyHudPlayersScreen screen) {
        searchBox = new EditBox(
                parent.getMinecraft().f_91062_,
                parent.leftPos() + 51 + 3,
                parent.topPos() + 18 + 3,
                106,
                12,
                Component.m_237115_("partyhud.search.placeholder")
        );
        searchBox.m_94199_(40);
        searchBox.m_94182_(false);
        searchBox.m_94202_(0xFFFFFF);
        searchBox.m_94205_(0xAAAAAA);
        // Each text change treats null as empty, starts the new result list at its first row,
        // drops any open menu and refilters.
        searchBox.m_94151_(text -> {
            searchText = text == null ? "" : text;
            scrollOffset = 0;
            closeContextMenu();
            rebuild();
        });
        searchBox.m_94144_(searchText);
        parent.addScreenWidget(searchBox);
        syncWidgetVisibility(parent.getCurrentTab() == PartyHudPlayersScreen.Tab.INVITE);
        rebuild();
    }

    /**
     * Showing gives the box to the parent and switches it on, so it takes input without a click.
     * Hiding switches it off and closes the menu, so a stale menu does not reappear when the tab
     * returns.
     */
    public void syncWidgetVisibility(boolean visible) {
        if (searchBox != null) {
            searchBox.m_94194_(visible);
            searchBox.m_94186_(visible);
            if (visible) {
                parent.m_7522_(searchBox);
                searchBox.m_93692_(true);
            } else {
                searchBox.m_93692_(false);
                closeContextMenu();
            }
        }
    }

    /**
     * Refilters first so players registered since the tab was last shown appear.
     */
    public void onOpened() {
        rebuild();
        syncWidgetVisibility(true);
    }

    /**
     * The menu is closed because its target may not survive the refill. While mc.f_91074_ is null,
     * both lists are left empty.
     */
    public void rebuild() {
        allRows.clear();
        filteredRows.clear();

        closeContextMenu();

        Minecraft mc = parent.getMinecraft();
        if (mc.f_91074_ == null) {
            return;
        }

        UUID self = mc.f_91074_.m_20148_();
        // Skips null entries, entries without a uuid, and the local player's own uuid.
        allRows.addAll(PartyHudPlayerRegistry.getPlayers().stream()
                .filter(entry -> entry != null && entry.uuid() != null && !entry.uuid().equals(self))
                .sorted(Comparator.comparing(PlayerEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList());

        // The query is lowercased with Locale.ROOT and trimmed; e.g. " Ste" becomes "ste" and
        // keeps "Steve". A blank query keeps every row, and a null name counts as empty, so it
        // matches only a blank query.
        String query = (searchText == null ? "" : searchText).toLowerCase(Locale.ROOT).trim();
        for (PlayerEntry row : allRows) {
            String name = row.name() == null ? "" : row.name();
            if (!query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            filteredRows.add(row);
        }

        // Pulls the offset back when the list shrinks; e.g. offset 5 with 10 matches (max 2)
        // becomes 2.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, getMaxScroll());
    }

    public void tick() {
        if (searchBox != null && parent.getCurrentTab() == PartyHudPlayersScreen.Tab.INVITE) {
            searchBox.m_94120_();
        }
    }

    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos();
        int top = parent.topPos();
        int centerX = left + 88;

        // The title is centred on left+88.
        gfx.m_280653_(parent.getMinecraft().f_91062_, Component.m_237115_("partyhud.invite.title"), centerX, top + 8, 0xFFFFFF);

        int sx = left + 51;
        int sy = top + 18;
        int sw = 112;
        int sh = 14;

        // A dark fill with light top and left edges and dark bottom and right edges gives the
        // search field a sunken frame; the row and menu frames use the same pattern.
        gfx.m_280509_(sx, sy, sx + sw, sy + sh, 0xFF24272B);
        gfx.m_280509_(sx, sy, sx + sw, sy + 1, 0xFFB8B8B8);
        gfx.m_280509_(sx, sy, sx + 1, sy + sh, 0xFFB8B8B8);
        gfx.m_280509_(sx + sw - 1, sy, sx + sw, sy + sh, 0xFF101010);
        gfx.m_280509_(sx, sy + sh - 1, sx + sw, sy + sh, 0xFF101010);

        // Draws its own placeholder only while the box is empty and m_93696_() reports false.
        if (searchBox != null && searchBox.m_94155_().isEmpty() && !searchBox.m_93696_()) {
            gfx.m_280614_(parent.getMinecraft().f_91062_, Component.m_237115_("partyhud.search.placeholder"), sx + 6, sy + 3, 0x7A7A7A, false);
        }

        // The menu is drawn last so it sits over the rows.
        renderRows(gfx, mouseX, mouseY);
        renderScrollbar(gfx);
        renderContextMenu(gfx, mouseX, mouseY);
    }

    private void renderRows(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = parent.leftPos() + ROW_X;
        int y = parent.topPos() + ROW_Y;

        int start = scrollOffset;
        int end = Math.min(filteredRows.size(), start + VISIBLE_ROWS);
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // Party members are copied into a set once per frame; with no party state the set is empty
        // and no row is greyed.
        Set<UUID> partyMembers = state != null && state.members() != null
                ? Set.copyOf(state.members())
                : Set.of();

        for (int i = start; i < end; i++) {
            PlayerEntry row = filteredRows.get(i);
            // Rows are placed by position in the window, not by list index; e.g. offset 3 puts
            // entry 3 at y and entry 4 at y+14.
            int ry = y + ((i - start) * ROW_H);

            boolean hovered = inside(mouseX, mouseY, x, ry, ROW_W, ROW_H);
            boolean menuTarget = contextMenuOpen && contextMenuPlayer != null && contextMenuPlayer.uuid().equals(row.uuid());
            boolean alreadyInMyParty = partyMembers.contains(row.uuid());

            // The menu's target row outranks hover, which outranks the plain background.
            int bg = menuTarget ? 0xFF3A3D43 : (hovered ? 0xFF33363B : 0xFF2B2D30);
            gfx.m_280509_(x, ry, x + ROW_W, ry + ROW_H, bg);
            gfx.m_280509_(x, ry, x + ROW_W, ry + 1, 0xFFB8B8B8);
            gfx.m_280509_(x, ry, x + 1, ry + ROW_H, 0xFFB8B8B8);
            gfx.m_280509_(x + ROW_W - 1, ry, x + ROW_W, ry + ROW_H, 0xFF101010);
            gfx.m_280509_(x, ry + ROW_H - 1, x + ROW_W, ry + ROW_H, 0xFF101010);

            ResourceLocation skin = SkinCache.getSkin(row.uuid());
            if (skin != null) {
                HudCommon.renderHead(gfx, skin, x + 2, ry + 2, 10);
            } else {
                HudCommon.fillRect(gfx, x + 2, ry + 2, 10, 10, 0xFF444444);
            }

            // Party members are greyed and get no ping icon.
            int textColor = alreadyInMyParty ? 0x888888 : 0xFFFFFF;
            gfx.m_280056_(parent.getMinecraft().f_91062_, row.name(), x + 16, ry + 3, textColor, false);
            if (!alreadyInMyParty) {
                renderPing(gfx, row, x, ry);
            }
        }
    }

    /**
     * Draws nothing if there is no connection or the server's player list has no entry for this
     * uuid.
     */
    private void renderPing(GuiGraphics gfx, PlayerEntry row, int x, int y) {
        ClientPacketListener connection = parent.getMinecraft().m_91403_();
        if (connection == null) {
            return;
        }

        PlayerInfo info = connection.m_104949_(row.uuid());
        if (info == null) {
            return;
        }

        // Bars: 0 to 149 ms gives 5, under 300 gives 4, under 600 gives 3, under 1000 gives 2,
        // otherwise 1, and negative gives 0. For example, 420 ms gives 3 bars, so v = 176 + 2*8 =
        // 192.
        int ping = info.m_105330_();
        int bars;
        if (ping < 0) {
            bars = 0;
        } else if (ping < 150) {
            bars = 5;
        } else if (ping < 300) {
            bars = 4;
        } else if (ping < 600) {
            bars = 3;
        } else if (ping < 1000) {
            bars = 2;
        } else {
            bars = 1;
        }

        // Each bar count picks an 8px-high row of the icon sheet, five bars first. Negative ping
        // gives the no-connection row below the one-bar row.
        gfx.m_280218_(ICONS_TEX, x + 143, y + 3, 0, 176 + (5 - bars) * 8, 10, 8);
    }

    /**
     * Hidden while every row fits. The track sits at left+165, 2px right of the rows, which end at
     * 8+155.
     */
    private void renderScrollbar(GuiGraphics gfx) {
        if (filteredRows.size() <= VISIBLE_ROWS) {
            return;
        }

        int x = parent.leftPos() + 165;
        int y = parent.topPos() + ROW_Y;
        int h = 112;

        gfx.m_280509_(x, y, x + 5, y + h, 0xFF1E1F22);
        gfx.m_280509_(x, y, x + 5, y + 1, 0xFF9B9B9B);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFF9B9B9B);
        gfx.m_280509_(x + 4, y, x + 5, y + h, 0xFF0C0C0C);
        gfx.m_280509_(x, y + h - 1, x + 5, y + h, 0xFF0C0C0C);

        int thumbH = getThumbHeight();
        int thumbY = getThumbY();
        // The thumb is inset 1px inside the track's edges.
        gfx.m_280509_(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFF68707A);
    }

    private void renderContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        if (!contextMenuOpen || contextMenuPlayer == null) {
            return;
        }

        int x = contextMenuX;
        int y = contextMenuY;
        // Uses the same hit box as the click test in mouseClicked.
        boolean hoverInvite = inside(mouseX, mouseY, x, y, MENU_W, MENU_H);
        gfx.m_280509_(x, y, x + MENU_W, y + MENU_H, hoverInvite ? 0xFF3A3D43 : 0xFF2B2D30);
        gfx.m_280509_(x, y, x + MENU_W, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + MENU_H, 0xFFB8B8B8);
        gfx.m_280509_(x + MENU_W - 1, y, x + MENU_W, y + MENU_H, 0xFF101010);
        gfx.m_280509_(x, y + MENU_H - 1, x + MENU_W, y + MENU_H, 0xFF101010);
        gfx.m_280614_(parent.getMinecraft().f_91062_, Component.m_237115_("partyhud.invite.action"), x + 5, y + 4, 0xFFFFFF, false);
    }

    /**
     * Checks, in order, the search box, the open menu, the rows and the scrollbar. Returning true
     * consumes the click.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (searchBox != null && searchBox.m_6375_(mouseX, mouseY, button)) {
            parent.m_7522_(searchBox);
            searchBox.m_93692_(true);
            closeContextMenu();
            return true;
        }

        if (contextMenuOpen) {
            // canInvite is checked again, since the party may have changed after the menu opened.
            if (inside(mouseX, mouseY, contextMenuX, contextMenuY, MENU_W, MENU_H) && button == 0 && contextMenuPlayer != null && canInvite(contextMenuPlayer)) {
                PartyHudNetwork.CHANNEL.sendToServer(new InviteToPartyC2SPacket(contextMenuPlayer.uuid()));
                closeContextMenu();
                return true;
            }
            // Any other left or right click closes the menu but falls through, so the same click
            // can still act on a row or the scrollbar, e.g. right-clicking another row moves the
            // menu there.
            if (button == 0 || button == 1) {
                closeContextMenu();
            }
        }

        int left = parent.leftPos() + ROW_X;
        int top = parent.topPos() + ROW_Y;
        int start = scrollOffset;
        int end = Math.min(filteredRows.size(), start + VISIBLE_ROWS);

        // The hit test mirrors renderRows' geometry; at a shared edge the upper row wins, because
        // the loop returns on the first match.
        for (int i = start; i < end; i++) {
            int ry = top + ((i - start) * ROW_H);
            if (inside(mouseX, mouseY, left, ry, ROW_W, ROW_H)) {
                PlayerEntry target = filteredRows.get(i);
                if (button == 1) {
                    // Right-clicking a party member opens nothing but still consumes the click.
                    if (!canInvite(target)) {
                        closeContextMenu();
                        return true;
                    }
                    // The menu is anchored at the cursor's x, just below the clicked row.
                    openContextMenuFor(target, (int) mouseX, ry + ROW_H);
                    // Keep the menu inside the screen panel
                    int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - MENU_W - 6;
                    int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - MENU_H - 6;
                    contextMenuX = Mth.m_14045_(contextMenuX, parent.leftPos() + 6, maxX);
                    contextMenuY = Mth.m_14045_(contextMenuY, parent.topPos() + 20, maxY);
                    return true;
                }
                // A left click on a row only closes the menu; other buttons fall through.
                if (button == 0) {
                    closeContextMenu();
                    return true;
                }
            }
        }

        int scrollX = parent.leftPos() + 165;
        int scrollY = parent.topPos() + ROW_Y;
        int scrollH = 112;
        // Hits only while the scrollbar is drawn. Starts a drag and jumps to the clicked position
        // at once.
        if (inside(mouseX, mouseY, scrollX, scrollY, 5, scrollH) && filteredRows.size() > VISIBLE_ROWS) {
            closeContextMenu();
            draggingScroll = true;
            setScrollFromMouse(mouseY);
            return true;
        }

        // A click on empty space closes the menu and returns false, leaving the event to the
        // parent.
        if (button == 0 || button == 1) {
            closeContextMenu();
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always returns false, so other listeners still see the release.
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
     * Moves one row per wheel event whatever the delta's size, with negative delta scrolling down.
     * It returns false at either end so the parent may handle the event.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int max = getMaxScroll();
        if (max <= 0) {
            return false;
        }

        closeContextMenu();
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
     * Typed characters reach the box only while m_93696_() reports true.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.m_93696_()) {
            return searchBox.m_5534_(codePoint, modifiers);
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (searchBox != null && searchBox.m_93696_()) {
            // Typing closes the menu before the key is forwarded.
            closeContextMenu();
            return searchBox.m_7933_(keyCode, scanCode, modifiers);
        }
        return false;
    }

    /**
     * A null player or uuid is refused. With no party state or member list, everyone else is
     * invitable; otherwise only non-members are. This is a client-side check only.
     */
    private boolean canInvite(PlayerEntry player) {
        if (player == null || player.uuid() == null) {
            return false;
        }

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        return state == null || state.members() == null || !state.members().contains(player.uuid());
    }

    private void openContextMenuFor(PlayerEntry player, int mouseX, int anchorY) {
        contextMenuOpen = true;
        contextMenuPlayer = player;
        contextMenuX = mouseX;
        contextMenuY = anchorY;
    }

    private void closeContextMenu() {
        contextMenuOpen = false;
        contextMenuPlayer = null;
    }

    /**
     * E.g. 13 matches give max 5; eight or fewer give 0.
     */
    private int getMaxScroll() {
        return Math.max(0, filteredRows.size() - VISIBLE_ROWS);
    }

    /**
     * The thumb shrinks with the list: 16 rows give ratio 0.5 and 56px. 100 rows give 8.96,
     * truncated to 8 and raised to the 12px minimum.
     */
    private int getThumbHeight() {
        if (filteredRows.size() <= VISIBLE_ROWS) {
            return 112;
        }

        float ratio = (float) VISIBLE_ROWS / filteredRows.size();
        return Mth.m_14045_((int) (112 * ratio), 12, 112);
    }

    /**
     * Maps the offset linearly onto the free track; e.g. 16 rows (max 8, thumb 56, movable 56) at
     * offset 4 put the thumb at y+28.
     */
    private int getThumbY() {
        int max = getMaxScroll();
        int y = parent.topPos() + ROW_Y;
        if (max <= 0) {
            return y;
        }

        int thumbH = getThumbHeight();
        int movable = 112 - thumbH;
        return y + Math.round(((float) scrollOffset / max) * movable);
    }

    /**
     * Centres the thumb on the cursor. With 16 rows, a cursor at trackTop+56 gives relative 28 and
     * progress 0.5, so offset 4. Above the track, progress stays at 0.
     */
    private void setScrollFromMouse(double mouseY) {
        int max = getMaxScroll();
        if (max <= 0) {
            scrollOffset = 0;
            return;
        }

        int trackTop = parent.topPos() + ROW_Y;
        int thumbH = getThumbHeight();
        int movable = 112 - thumbH;
        double relative = mouseY - trackTop - (thumbH / 2.0D);
        double progress = movable <= 0 ? 0.0D : Mth.m_14008_(relative / movable, 0.0D, 1.0D);
        scrollOffset = Mth.m_14045_((int) Math.round(progress * max), 0, max);
    }

    /**
     * The test is inclusive on all four edges, so a w-wide box accepts w+1 pixel columns.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }
}

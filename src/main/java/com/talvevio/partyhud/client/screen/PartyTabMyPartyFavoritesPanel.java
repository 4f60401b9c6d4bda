/*
 * Draws and handles input for a box on the party screen that lists the party members the local
 * player has marked as favorites, sorted by name and capped at eight, with five rows showing at
 * once. Each frame, render builds row entries with absolute screen positions from the current
 * scroll offset and keeps them in visibleFavoriteEntries, and mouseClicked later hit-tests against
 * that same list, so a click acts on the rows from the last render. Right-clicking a row opens a
 * small context menu whose choices send a remove-favorite or teleport packet to the server.
 * Scrolling works by wheel or by dragging a thin bar, and both share favoritesScrollOffset, which
 * rebuild keeps within range when party data changes.
 */
package com.talvevio.partyhud.client.screen;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudFavoritesClient;
import com.talvevio.partyhud.client.hud.HudCommon;
import com.talvevio.partyhud.client.hud.SkinCache;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import com.talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

class PartyTabMyPartyFavoritesPanel {
    private static final int FAVORITES_BOX_X = 10;
    private static final int FAVORITES_BOX_Y = 74;
    private static final int FAVORITES_BOX_W = 156;
    private static final int FAVORITES_BOX_H = 86;
    private static final int FAVORITES_TITLE_Y = 6;
    private static final int FAVORITES_HELP_GAP = 4;
    private static final int FAVORITES_HELP_PAD_X = 2;
    private static final int FAVORITES_HELP_H = 9;
    /**
     * Row and scrollbar positions are offsets from the screen's left and top, derived from the box
     * origin, so moving the box moves everything inside it.
     */
    private static final int FAVORITE_ROW_X = FAVORITES_BOX_X + 4;
    private static final int FAVORITE_ROW_Y = FAVORITES_BOX_Y + 16;
    private static final int FAVORITE_ROW_W = FAVORITES_BOX_W - 10;
    private static final int FAVORITE_ROW_H = 14;
    private static final int FAVORITE_VISIBLE_ROWS = 5;
    /**
     * Caps the list at eight, so with five visible rows the scroll offset never goes above three.
     */
    private static final int FAVORITE_MAX_TOTAL = 8;
    private static final int FAVORITE_SCROLL_X = FAVORITES_BOX_X + FAVORITES_BOX_W - 4;
    private static final int FAVORITE_SCROLL_Y = FAVORITE_ROW_Y;
    private static final int FAVORITE_SCROLL_W = 3;
    /**
     * Track height is 5 rows × 14 = 70 pixels, which equals the list area the bar sits beside.
     */
    private static final int FAVORITE_SCROLL_H = FAVORITE_VISIBLE_ROWS * FAVORITE_ROW_H;
    private static final int MENU_W = 122;
    private static final int MENU_OPTION_H = 14;

    private final PartyHudPlayersScreen parent;
    /**
     * Filled by render and read by mouseClicked, so hit-testing uses the row layout of the most
     * recent frame.
     */
    private final List<FavoriteEntry> visibleFavoriteEntries = new ArrayList<>();
    private FavoriteContextMenu favoriteContextMenu = null;
    private int favoritesScrollOffset = 0;
    private boolean draggingFavoritesScroll = false;

    PartyTabMyPartyFavoritesPanel(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    /**
     * Run when party data changes: the offset is passed to Mth.m_14045_ with bounds 0 and the new
     * maximum, so a list that shrank from 8 to 6 favorites takes an offset of 3 down to 1. An open
     * menu is dropped when its player is no longer in the favorites set or the state is null.
     */
    public void rebuild(PartyHudClientState.PartyState state) {
        visibleFavoriteEntries.clear();
        int maxScroll = getFavoritesMaxScroll(getAllFavoriteIds(state).size());
        favoritesScrollOffset = Mth.m_14045_(favoritesScrollOffset, 0, maxScroll);
        if (favoriteContextMenu != null) {
            boolean stillExists = false;
            if (state != null) {
                Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();
                stillExists = favorites.contains(favoriteContextMenu.entry.uuid);
            }
            if (!stillExists) favoriteContextMenu = null;
        }
    }

    public void clearContextMenu() {
        favoriteContextMenu = null;
    }

    public boolean hasOpenContextMenu() {
        return favoriteContextMenu != null;
    }

    public void render(GuiGraphics gfx, int mouseX, int mouseY, PartyHudClientState.PartyState state) {
        int left = parent.leftPos();
        int top = parent.topPos();

        int favX = left + FAVORITES_BOX_X;
        int favY = top + FAVORITES_BOX_Y;
        drawPanel(gfx, favX, favY, FAVORITES_BOX_W, FAVORITES_BOX_H);
        renderFavoritesTitleAndHelp(gfx, mouseX, mouseY, favX, favY);

        // Entries are rebuilt every frame from the state and scroll offset; if the offset is at or
        // past the list size, the loop inside produces no rows and the empty message is drawn
        // instead.
        List<FavoriteEntry> favoriteEntries = getFavoriteEntriesInParty(state, left, top);
        if (favoriteEntries.isEmpty()) {
            visibleFavoriteEntries.clear();
            gfx.m_280653_(parent.getMinecraft().f_91062_, Component.m_237115_("partyhud.favorites.empty"), favX + (FAVORITES_BOX_W / 2), favY + 42, 0x888888);
        } else {
            visibleFavoriteEntries.clear();
            visibleFavoriteEntries.addAll(favoriteEntries);
            for (FavoriteEntry entry : favoriteEntries) {
                // The row under an open context menu stays highlighted while the mouse is
                // elsewhere, so the user can see which player the menu is for.
                boolean highlighted = favoriteContextMenu != null && favoriteContextMenu.entry != null && favoriteContextMenu.entry.uuid.equals(entry.uuid);
                boolean hovered = inside(mouseX, mouseY, entry.x, entry.y, entry.w, entry.h);
                drawFavoriteRow(gfx, entry, highlighted || hovered);
            }
            renderFavoritesScrollbar(gfx, state);
        }

        // The menu is drawn last so it lies over the rows and the scrollbar.
        if (favoriteContextMenu != null) renderFavoriteContextMenu(gfx, mouseX, mouseY);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, PartyHudClientState.PartyState state) {
        // An open menu gets the click first. Because inside() includes the bottom edge, a click
        // exactly at y + h gives an index equal to the option count; that click fails the range
        // check but is still consumed by the return below.
        if (favoriteContextMenu != null) {
            int x = favoriteContextMenu.x;
            int y = favoriteContextMenu.y;
            int w = favoriteContextMenu.w;
            int h = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;
            if (inside(mouseX, mouseY, x, y, w, h)) {
                if (button == 0) {
                    // Each option is 14 pixels tall, so a click 20 pixels below the menu top gives
                    // index 1, the second option.
                    int idx = (int)((mouseY - y) / favoriteContextMenu.optionH);
                    if (idx >= 0 && idx < favoriteContextMenu.options.size()) {
                        FavoriteAction action = favoriteContextMenu.options.get(idx);
                        UUID targetId = favoriteContextMenu.entry.uuid;
                        switch (action) {
                            case REMOVE_FAVORITE -> PartyHudNetwork.CHANNEL.sendToServer(new MarkFavoriteC2SPacket(targetId, false));
                            // Teleport is sent only while the entry is marked online; the option
                            // itself is added only for online entries.
                            case TELEPORT -> { if (favoriteContextMenu.entry.online) PartyHudNetwork.CHANNEL.sendToServer(new TeleportToPartyMemberC2SPacket(targetId)); }
                        }
                        favoriteContextMenu = null;
                        return true;
                    }
                }
                return true;
            }
            // A click outside the menu closes it. A left click stops there, while a right click
            // falls through, so right-clicking another row closes the old menu and opens a new one
            // in a single click.
            favoriteContextMenu = null;
            if (button == 0) return true;
        }

        if (state == null || state.members() == null || state.members().isEmpty()) return false;

        int left = parent.leftPos();
        int top = parent.topPos();
        int scrollX = left + FAVORITE_SCROLL_X;
        int scrollY = top + FAVORITE_SCROLL_Y;
        // Pressing on the track starts a drag and jumps the scroll position to the cursor; if the
        // list fits in five rows, the press is passed on instead.
        if (inside(mouseX, mouseY, scrollX, scrollY, FAVORITE_SCROLL_W, FAVORITE_SCROLL_H)) {
            if (getFavoritesMaxScroll(getAllFavoriteIds(state).size()) <= 0) return false;
            draggingFavoritesScroll = true;
            setFavoritesScrollFromMouse(mouseY, state);
            favoriteContextMenu = null;
            return true;
        }

        // Adjacent rows share a boundary pixel because inside() is inclusive, and the loop stops
        // at the first match, so the upper row wins there.
        for (FavoriteEntry entry : visibleFavoriteEntries) {
            if (inside(mouseX, mouseY, entry.x, entry.y, entry.w, entry.h)) {
                if (button == 1) {
                    // The menu is anchored at the click's x and just below the row's bottom edge,
                    // then clamped into the screen.
                    openFavoriteContextMenu(entry, (int) mouseX, entry.y + entry.h);
                    return true;
                }
                if (button == 0) {
                    favoriteContextMenu = null;
                    return true;
                }
            }
        }

        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends any drag on every release and returns false so other widgets still see the release.
        draggingFavoritesScroll = false;
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY, PartyHudClientState.PartyState state) {
        if (draggingFavoritesScroll && state != null) {
            setFavoritesScrollFromMouse(mouseY, state);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta, PartyHudClientState.PartyState state, boolean createModalOpen) {
        // Any wheel movement while the menu is open only closes the menu, so the list does not
        // scroll out from under it.
        if (favoriteContextMenu != null) {
            favoriteContextMenu = null;
            return true;
        }

        // With the create modal open, the wheel is consumed here so nothing under the modal
        // scrolls.
        if (createModalOpen) return true;
        if (state == null || state.members() == null || state.members().isEmpty()) return false;

        int areaX = parent.leftPos() + FAVORITES_BOX_X;
        // The wheel area begins 14 pixels below the box top, 2 pixels above the first row, and is
        // 70 pixels tall.
        int areaY = parent.topPos() + FAVORITES_BOX_Y + 14;
        int areaW = FAVORITES_BOX_W;
        int areaH = FAVORITE_ROW_H * FAVORITE_VISIBLE_ROWS;

        if (!inside(mouseX, mouseY, areaX, areaY, areaW, areaH)) return false;

        int max = getFavoritesMaxScroll(getAllFavoriteIds(state).size());
        if (max <= 0) return false;

        // Moves one row per wheel event whatever the size of delta; a negative delta scrolls down
        // toward later names.
        if (delta < 0 && favoritesScrollOffset < max) {
            favoritesScrollOffset++;
            return true;
        }
        if (delta > 0 && favoritesScrollOffset > 0) {
            favoritesScrollOffset--;
            return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode) {
        if (favoriteContextMenu != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            favoriteContextMenu = null;
            return true;
        }
        return false;
    }

    private void openFavoriteContextMenu(FavoriteEntry entry, int mouseX, int anchorY) {
        favoriteContextMenu = new FavoriteContextMenu();
        favoriteContextMenu.entry = entry;
        favoriteContextMenu.x = mouseX;
        favoriteContextMenu.y = anchorY;
        favoriteContextMenu.options.add(FavoriteAction.REMOVE_FAVORITE);
        if (entry.online) favoriteContextMenu.options.add(FavoriteAction.TELEPORT);

        int menuH = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;
        // Keeps the 122-pixel menu 6 pixels inside the right and bottom edges of the screen
        // background. Math.max is applied last, so when the menu cannot fit, the left margin of 6
        // and the top margin of 20 take priority.
        int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - favoriteContextMenu.w - 6;
        int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - menuH - 6;
        favoriteContextMenu.x = Math.max(parent.leftPos() + 6, Math.min(favoriteContextMenu.x, maxX));
        favoriteContextMenu.y = Math.max(parent.topPos() + 20, Math.min(favoriteContextMenu.y, maxY));
    }

    private void renderFavoriteContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = favoriteContextMenu.x;
        int y = favoriteContextMenu.y;
        int w = favoriteContextMenu.w;
        int h = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;

        // The fill uses 0xEE1E1E1E, then one-pixel strips along each edge use 0xFFB8B8B8 on top
        // and left and 0xFF101010 on right and bottom; the same edge pattern is used for rows and
        // the panel.
        gfx.m_280509_(x, y, x + w, y + h, 0xEE1E1E1E);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);

        for (int i = 0; i < favoriteContextMenu.options.size(); i++) {
            int oy = y + i * favoriteContextMenu.optionH;
            boolean hovered = inside(mouseX, mouseY, x, oy, w, favoriteContextMenu.optionH);
            if (hovered) gfx.m_280509_(x + 1, oy, x + w - 1, oy + favoriteContextMenu.optionH, 0x553A3A3A);
            gfx.m_280614_(parent.getMinecraft().f_91062_, favoriteContextMenu.options.get(i).text(), x + 4, oy + 3, 0xFFFFFF, false);
        }
    }

    /**
     * Keeps only party members that are in the favorites set, sorts them case-insensitively by
     * display name, and then takes the first eight. Because sorting happens before limit, with
     * more than eight favorites the kept ones are the alphabetically first. A missing name map or
     * name sorts as "Player".
     */
    private List<UUID> getAllFavoriteIds(PartyHudClientState.PartyState state) {
        List<UUID> result = new ArrayList<>();
        if (state == null || state.members() == null) return result;

        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();

        state.members().stream()
                .filter(favorites::contains)
                .sorted(Comparator.comparing(id -> {
                    Map<UUID, String> names = state.names();
                    return names != null ? names.getOrDefault(id, "Player") : "Player";
                }, String.CASE_INSENSITIVE_ORDER))
                .limit(FAVORITE_MAX_TOTAL)
                .forEach(result::add);

        return result;
    }

    private List<FavoriteEntry> getFavoriteEntriesInParty(PartyHudClientState.PartyState state, int left, int top) {
        List<FavoriteEntry> result = new ArrayList<>();
        List<UUID> favoriteIds = getAllFavoriteIds(state);
        // If the state has no name map, no rows are produced even when favorites exist, and render
        // shows the empty message.
        if (favoriteIds.isEmpty() || state == null || state.names() == null) return result;

        Map<UUID, String> names = state.names();
        Set<UUID> onlineIds = parent.getOnlinePartyMemberIds();
        int start = favoritesScrollOffset;
        // Shows a window of up to five ids starting at the offset; with 8 favorites and offset 3
        // that is indices 3 to 7, drawn in row slots 0 to 4.
        int end = Math.min(favoriteIds.size(), start + FAVORITE_VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            UUID id = favoriteIds.get(i);
            FavoriteEntry entry = new FavoriteEntry();
            entry.uuid = id;
            entry.name = names.getOrDefault(id, Component.m_237115_("partyhud.player.unknown").getString());
            entry.online = onlineIds.contains(id);
            entry.x = left + FAVORITE_ROW_X;
            entry.y = top + FAVORITE_ROW_Y + (i - start) * FAVORITE_ROW_H;
            entry.w = FAVORITE_ROW_W;
            entry.h = FAVORITE_ROW_H;
            result.add(entry);
        }

        return result;
    }

    /**
     * Example: 8 favorites give a maximum of 3, and 5 or fewer give 0, which means the list does
     * not scroll.
     */
    private int getFavoritesMaxScroll(int totalFavorites) { return Math.max(0, totalFavorites - FAVORITE_VISIBLE_ROWS); }

    private void renderFavoritesScrollbar(GuiGraphics gfx, PartyHudClientState.PartyState state) {
        int total = getAllFavoriteIds(state).size();
        // No bar is drawn when every favorite fits in the visible rows.
        if (total <= FAVORITE_VISIBLE_ROWS) return;

        int x = parent.leftPos() + FAVORITE_SCROLL_X;
        int y = parent.topPos() + FAVORITE_SCROLL_Y;
        gfx.m_280509_(x, y, x + FAVORITE_SCROLL_W, y + FAVORITE_SCROLL_H, 0xFF1E1F22);

        int thumbH = getFavoritesThumbHeight(total);
        int thumbY = getFavoritesThumbY(total);
        gfx.m_280509_(x, thumbY, x + FAVORITE_SCROLL_W, thumbY + thumbH, 0xFF7A8088);
    }

    /**
     * Thumb size follows the visible share of the list: with 8 favorites the ratio is 5/8, and 70
     * × 0.625 = 43.75 truncates to 43, passed with bounds 8 and 70. With 6 favorites it is 58.
     */
    private int getFavoritesThumbHeight(int total) {
        if (total <= FAVORITE_VISIBLE_ROWS) return FAVORITE_SCROLL_H;
        float ratio = FAVORITE_VISIBLE_ROWS / (float) total;
        return Mth.m_14045_((int)(FAVORITE_SCROLL_H * ratio), 8, FAVORITE_SCROLL_H);
    }

    /**
     * Thumb position is proportional to the offset: with 8 favorites, max 3 and thumb 43, the
     * thumb can travel 27 pixels, so offset 1 puts it round(27/3) = 9 pixels below the track top.
     */
    private int getFavoritesThumbY(int total) {
        int max = getFavoritesMaxScroll(total);
        int topY = parent.topPos() + FAVORITE_SCROLL_Y;
        if (max <= 0) return topY;
        int thumbH = getFavoritesThumbHeight(total);
        int movable = FAVORITE_SCROLL_H - thumbH;
        return topY + Math.round((favoritesScrollOffset / (float) max) * movable);
    }

    private void setFavoritesScrollFromMouse(double mouseY, PartyHudClientState.PartyState state) {
        int total = getAllFavoriteIds(state).size();
        int max = getFavoritesMaxScroll(total);
        if (max <= 0) {
            favoritesScrollOffset = 0;
            return;
        }
        int trackTop = parent.topPos() + FAVORITE_SCROLL_Y;
        int thumbH = getFavoritesThumbHeight(total);
        int movable = FAVORITE_SCROLL_H - thumbH;
        if (movable <= 0) {
            favoritesScrollOffset = 0;
            return;
        }
        // Centers the thumb on the cursor. With 8 favorites, a cursor 35 pixels below the track
        // top gives (35 − 21.5) / 27 = 0.5, and round(0.5 × 3) = 2 gives offset 2. Cursor
        // positions past either end give progress 0 or 1 after the bounds are applied.
        double relative = mouseY - trackTop - (thumbH / 2.0);
        double progress = Mth.m_14008_(relative / movable, 0.0, 1.0);
        favoritesScrollOffset = Mth.m_14045_((int) Math.round(progress * max), 0, max);
    }

    private void drawFavoriteRow(GuiGraphics gfx, FavoriteEntry entry, boolean highlighted) {
        int x = entry.x;
        int y = entry.y;
        int w = entry.w;
        int h = entry.h;

        int bg = highlighted ? 0xFF4A4F57 : 0xFF35383D;
        gfx.m_280509_(x, y, x + w, y + h, bg);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);

        ResourceLocation skin = SkinCache.getSkin(entry.uuid);
        if (skin != null) {
            // The head is drawn 10 pixels square with a 2-pixel inset; a uniform 0xFF444444 square
            // takes its place while SkinCache has no skin for the player.
            HudCommon.renderHead(gfx, skin, x + 2, y + 2, 10);
        } else {
            HudCommon.fillRect(gfx, x + 2, y + 2, 10, 10, 0xFF444444);
        }

        // Names are cut at 12 characters, not at a pixel width, so the star's position moves with
        // the pixel width of the shortened name.
        String baseName = clipName(entry.name, 12);
        String star = Component.m_237115_("partyhud.favorite.star").getString();
        int nameColor = entry.online ? 0xFFFFFF : 0x888888;
        int starColor = 0xFFFFD54A;
        int textX = x + 16;
        int textY = y + 3;
        gfx.m_280056_(parent.getMinecraft().f_91062_, baseName, textX, textY, nameColor, false);
        // The star starts 4 pixels after the measured name width.
        gfx.m_280056_(parent.getMinecraft().f_91062_, star, textX + parent.getMinecraft().f_91062_.m_92895_(baseName) + 4, textY, starColor, false);
    }

    private void renderFavoritesTitleAndHelp(GuiGraphics gfx, int mouseX, int mouseY, int favX, int favY) {
        Font font = parent.getMinecraft().f_91062_;
        Component title = Component.m_237115_("partyhud.favorites.title");
        String helpText = "(?)";
        int titleWidth = font.m_92852_(title);
        int helpWidth = font.m_92895_(helpText);
        int totalWidth = titleWidth + FAVORITES_HELP_GAP + helpWidth;
        // The title and the "(?)" marker are centered together as one block in the 156-pixel box,
        // with 4 pixels between them.
        int startX = favX + ((FAVORITES_BOX_W - totalWidth) / 2);
        int titleY = favY + FAVORITES_TITLE_Y;
        int helpX = startX + titleWidth + FAVORITES_HELP_GAP;
        int helpY = favY + FAVORITES_TITLE_Y + 1;
        gfx.m_280614_(font, title, startX, titleY, 0xFFFFFF, false);
        // The hover area for the help marker is padded 2 pixels on each side and is 9 pixels tall,
        // starting one pixel below the title line.
        boolean hovered = inside(mouseX, mouseY, helpX - FAVORITES_HELP_PAD_X, helpY, helpWidth + (FAVORITES_HELP_PAD_X*2), FAVORITES_HELP_H);
        gfx.m_280056_(font, helpText, helpX, helpY, hovered ? 0xFFFFFF : 0xFFB8B8B8, false);
        if (hovered) renderFavoritesTooltip(gfx, mouseX, mouseY);
    }

    private void renderFavoritesTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        Font font = parent.getMinecraft().f_91062_;
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Each keyed line is wrapped at 180 pixels. A component with no key sits between the third
        // and fourth keyed lines.
        lines.addAll(font.m_92923_(Component.m_237115_("partyhud.favorites.tooltip.line1"), 180));
        lines.addAll(font.m_92923_(Component.m_237115_("partyhud.favorites.tooltip.line2"), 180));
        lines.addAll(font.m_92923_(Component.m_237115_("partyhud.favorites.tooltip.line3"), 180));
        lines.addAll(font.m_92923_(Component.m_237119_(), 180));
        lines.addAll(font.m_92923_(Component.m_237115_("partyhud.favorites.tooltip.line4"), 180));
        lines.addAll(font.m_92923_(Component.m_237115_("partyhud.favorites.tooltip.line5"), 180));
        gfx.m_280245_(font, lines, mouseX, mouseY);
    }

    /**
     * Returns an empty string for null, so drawFavoriteRow can measure the result without a null
     * check.
     */
    private String clipName(String name, int maxChars) { return name == null ? "" : (name.length() > maxChars ? name.substring(0, maxChars) : name); }

    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF2B2D30);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Both edges are inclusive, so a w-wide rectangle accepts w + 1 pixel positions.
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Each action holds a translation key that text() turns into a translatable component when the
     * menu is drawn.
     */
    private enum FavoriteAction {
        REMOVE_FAVORITE("partyhud.my_party.action.remove_favorite"),
        TELEPORT("partyhud.my_party.action.teleport");
        private final String langKey;
        FavoriteAction(String langKey) { this.langKey = langKey; }
        public Component text() { return Component.m_237115_(langKey); }
    }

    /**
     * The options list is filled in openFavoriteContextMenu with remove first and teleport second,
     * and only when the entry is online, so an option's index matches its 14-pixel slot.
     */
    private static class FavoriteContextMenu {
        FavoriteEntry entry;
        int x;
        int y;
        int w = MENU_W;
        int optionH = MENU_OPTION_H;
        List<FavoriteAction> options = new ArrayList<>();
    }

    /**
     * x and y are absolute screen coordinates computed when the entry is built, so an entry kept
     * by an open menu holds the layout from the moment it was opened.
     */
    static class FavoriteEntry {
        UUID uuid;
        String name;
        boolean online;
        int x;
        int y;
        int w;
        int h;
    }
}

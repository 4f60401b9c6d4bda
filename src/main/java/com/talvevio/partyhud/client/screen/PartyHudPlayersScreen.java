/*
 * Implements a tabbed client screen for a party HUD that owns four tab objects (my party, members,
 * invite, settings) and routes rendering, ticking and input to whichever one is selected. Each
 * frame draws a background, a vertical strip of tab buttons left of it, then the selected tab's
 * content, and a hover tooltip for the tab under the cursor. A modal owned by the my-party tab
 * takes over the screen while open: tab content is skipped, the content area is dimmed, clicks go
 * only to that tab, and tab switching is refused. The invite and settings tabs have their widget
 * visibility resynced after every tab change, rebuild, reopen and modal frame, so their widgets
 * show only while their tab is current and no modal is open.
 */
package com.talvevio.partyhud.client.screen;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudPlayerRegistry;
import com.talvevio.partyhud.network.PlayerEntry;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PartyHudPlayersScreen extends Screen {

    /**
     * Sampled from its top-left corner: a BG_WIDTH by BG_HEIGHT region of a texture declared as
     * TEXTURE_WIDTH by TEXTURE_HEIGHT.
     */
    public static final ResourceLocation BG_TEXTURE =
            new ResourceLocation("partyhud", "textures/gui/party_screen.png");

    public static final int BG_WIDTH = 176;
    public static final int BG_HEIGHT = 166;
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Tab offsets are relative to leftPos()/topPos(); the negative X places the 16-pixel tab
     * column so it ends 2 pixels left of the background.
     */
    public static final int TAB_X = -18;
    public static final int TAB_Y = 72;
    public static final int TAB_SIZE = 16;
    public static final int TAB_GAP = 6;
    /**
     * Content rectangle relative to the background, spanning x 8..163 and y 18..158, inside the
     * 176 by 166 background; only renderOverlayDim uses it here.
     */
    public static final int CONTENT_X = 8;
    public static final int CONTENT_Y = 18;
    public static final int CONTENT_W = 155;
    public static final int CONTENT_H = 140;
    /**
     * Kept across m_7856_ calls, so re-running it reopens the last selected tab instead of
     * resetting to MY_PARTY.
     */
    private Tab currentTab = Tab.MY_PARTY;

    /**
     * Built in field initializers with this before the constructor body runs; they receive the
     * screen again through init(this) in m_7856_.
     */
    private final PartyTabMyParty myPartyTab = new PartyTabMyParty(this);
    private final PartyTabMembers membersTab = new PartyTabMembers(this);
    private final PartyTabInvite inviteTab = new PartyTabInvite(this);
    private final PartyTabSettings settingsTab = new PartyTabSettings(this);

    /**
     * Per-frame scratch value: cleared at the start of m_88315_, set by renderTabs, and read later
     * in the same frame to pick the tooltip.
     */
    private Tab hoveredTab = null;

    public enum Tab {
        MY_PARTY,
        MEMBERS,
        INVITE,
        SETTINGS
    }

    public PartyHudPlayersScreen() {
        super(Component.m_237115_("partyhud.screen.title"));
    }

    /**
     * Rebuilds all four tabs, not just the visible one, so switching later shows current data;
     * visibility is resynced afterwards because a rebuild may recreate widgets.
     */
    public void refresh() {
        myPartyTab.rebuild();
        membersTab.rebuild();
        inviteTab.rebuild();
        settingsTab.rebuild();
        syncInviteTabVisibility();
        syncSettingsTabVisibility();
    }

    /**
     * Worked example: with f_96543_ at 426 this gives (426 - 176) / 2 = 125; integer division
     * drops an odd remainder.
     */
    public int leftPos() {
        return (f_96543_ - BG_WIDTH) / 2;
    }

    public int topPos() {
        return (f_96544_ - BG_HEIGHT) / 2;
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    /**
     * Only the my-party tab's modal counts; the other tabs cannot block the screen.
     */
    public boolean hasBlockingOverlay() {
        return myPartyTab.hasOpenModal();
    }

    /**
     * Intersects the party's member ids with the UUIDs in the player registry; e.g. members {A, B,
     * C} and registry {B, D} yield {B}. Returns an empty set when there is no party or its member
     * list is null or empty. Set.copyOf throws if the member list holds a null element.
     */
    public Set<UUID> getOnlinePartyMemberIds() {
        PartyHudClientState.PartyState party = PartyHudClientState.getPartyState();
        if (party == null || party.members() == null || party.members().isEmpty()) {
            return Set.of();
        }

        Set<UUID> partyMembers = Set.copyOf(party.members());
        return PartyHudPlayerRegistry.getPlayers().stream()
                .map(PlayerEntry::uuid)
                .filter(partyMembers::contains)
                .collect(Collectors.toSet());
    }

    /**
     * Ignored when the tab is already current or a modal is open, so onOpened runs only on a real
     * switch into the new tab.
     */
    public void setCurrentTab(Tab tab) {
        if (currentTab == tab) {
            return;
        }

        if (hasBlockingOverlay()) {
            return;
        }

        currentTab = tab;

        if (tab == Tab.MY_PARTY) {
            myPartyTab.onOpened();
        } else if (tab == Tab.MEMBERS) {
            membersTab.onOpened();
        } else if (tab == Tab.INVITE) {
            inviteTab.onOpened();
        } else {
            settingsTab.onOpened();
        }
        // Must follow the currentTab assignment, since both sync methods read it to decide which
        // tab's widgets stay visible.
        syncInviteTabVisibility();
        syncSettingsTabVisibility();
    }

    public PartyTabMyParty myPartyTab() {
        return myPartyTab;
    }

    public PartyTabMembers membersTab() {
        return membersTab;
    }

    public PartyTabInvite inviteTab() {
        return inviteTab;
    }

    public PartyTabSettings settingsTab() {
        return settingsTab;
    }

    /**
     * Public wrapper around m_142416_ that hands back the same value, letting callers outside the
     * class register widgets with this screen.
     */
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addScreenWidget(T widget) {
        return m_142416_(widget);
    }

    public void renderOverlayDim(GuiGraphics gfx) {
        int x = leftPos() + CONTENT_X;
        int y = topPos() + CONTENT_Y;
        // Covers only the content rectangle, leaving the background frame and the tab column
        // undimmed.
        gfx.m_280509_(x, y, x + CONTENT_W, y + CONTENT_H, 0xCC111111);
    }

    /**
     * Visible only when INVITE is current and no modal is open; any other state hides the invite
     * widgets.
     */
    public void syncInviteTabVisibility() {
        inviteTab.syncWidgetVisibility(currentTab == Tab.INVITE && !hasBlockingOverlay());
    }

    public void syncSettingsTabVisibility() {
        settingsTab.syncWidgetVisibility(currentTab == Tab.SETTINGS && !hasBlockingOverlay());
    }

    @Override
    protected void m_7856_() {
        // Runs m_169413_ before each tab's init so tabs register their widgets afresh on every
        // call.
        m_169413_();

        myPartyTab.init(this);
        membersTab.init(this);
        inviteTab.init(this);
        settingsTab.init(this);

        // Re-fires onOpened for the stored tab, since a rerun of init may have replaced its
        // widgets.
        if (currentTab == Tab.MY_PARTY) {
            myPartyTab.onOpened();
        } else if (currentTab == Tab.MEMBERS) {
            membersTab.onOpened();
        } else if (currentTab == Tab.INVITE) {
            inviteTab.onOpened();
        } else {
            settingsTab.onOpened();
        }
        syncInviteTabVisibility();
        syncSettingsTabVisibility();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // All four tabs tick every time, including hidden ones.
        myPartyTab.tick();
        membersTab.tick();
        inviteTab.tick();
        settingsTab.tick();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Reset so a tab hovered last frame cannot leave a stale tooltip once the cursor moves
        // away.
        hoveredTab = null;

        m_280273_(gfx);

        gfx.m_280163_(
                BG_TEXTURE,
                leftPos(),
                topPos(),
                0.0F,
                0.0F,
                BG_WIDTH,
                BG_HEIGHT,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );

        renderTabs(gfx, mouseX, mouseY);

        // Tab content is skipped entirely while a modal is open, so only the modal and the dim
        // layer occupy the content area.
        if (!myPartyTab.hasOpenModal()) {
            switch (currentTab) {
                case MY_PARTY -> myPartyTab.render(gfx, mouseX, mouseY, partialTick);
                case MEMBERS -> membersTab.render(gfx, mouseX, mouseY, partialTick);
                case INVITE -> inviteTab.render(gfx, mouseX, mouseY, partialTick);
                case SETTINGS -> settingsTab.render(gfx, mouseX, mouseY, partialTick);
            }
        }

        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Drawn after the super call so the dim layer and modal paint over what was drawn before;
        // visibility is resynced every modal frame to keep invite and settings widgets hidden
        // while the modal stays open.
        if (myPartyTab.hasOpenModal()) {
            renderOverlayDim(gfx);
            myPartyTab.renderModal(gfx, mouseX, mouseY, partialTick);
            syncInviteTabVisibility();
            syncSettingsTabVisibility();
        }

        // The overlay check is repeated here even though renderTabs already skips hover detection
        // while a modal is open.
        if (hoveredTab != null && !hasBlockingOverlay()) {
            Component tooltip = switch (hoveredTab) {
                case MY_PARTY -> Component.m_237115_("partyhud.tab.my_party");
                case MEMBERS -> Component.m_237115_("partyhud.tab.members");
                case INVITE -> Component.m_237115_("partyhud.tab.invite");
                case SETTINGS -> Component.m_237115_("partyhud.tab.settings");
            };

            gfx.m_280557_(f_96547_, tooltip, mouseX, mouseY);
        }
    }

    private void renderTabs(GuiGraphics gfx, int mouseX, int mouseY) {
        // Order must match the symbols array below and the tabs array in m_6375_, since the index
        // sets both the label and the vertical slot.
        Tab[] tabs = new Tab[]{
                Tab.MY_PARTY,
                Tab.MEMBERS,
                Tab.INVITE,
                Tab.SETTINGS
        };

        Component[] visibleSymbols = new Component[]{
                Component.m_237113_("P"),
                Component.m_237113_("M"),
                Component.m_237113_("W"),
                Component.m_237113_("\u270e")
        };

        for (int i = 0; i < tabs.length; i++) {
            int x = leftPos() + TAB_X;
            // Each slot advances by TAB_SIZE + TAB_GAP = 22 pixels, so the tabs start 72, 94, 116
            // and 138 pixels below topPos().
            int y = topPos() + TAB_Y + i * (TAB_SIZE + TAB_GAP);

            boolean selected = currentTab == tabs[i];
            // Bounds are inclusive on both ends, the same test m_6375_ uses for clicks.
            boolean hovered = !hasBlockingOverlay()
                    && mouseX >= x
                    && mouseX <= x + TAB_SIZE
                    && mouseY >= y
                    && mouseY <= y + TAB_SIZE;

            if (hovered) {
                hoveredTab = tabs[i];
            }

            int bg;
            int borderLight;
            int borderDark;

            // Selection wins over hover, so hovering the selected tab keeps the selected colours.
            if (selected) {
                bg = 0xFF586779;
                borderLight = 0xFFD6E2F0;
                borderDark = 0xFF2C3440;
            } else if (hovered) {
                bg = 0xFF4A4F57;
                borderLight = 0xFFC8CDD4;
                borderDark = 0xFF15181C;
            } else {
                bg = 0xFF2F3338;
                borderLight = 0xFF9DA3AA;
                borderDark = 0xFF15181C;
            }

            gfx.m_280509_(x, y, x + TAB_SIZE, y + TAB_SIZE, bg);

            // One-pixel bevel: light edges on top and left, dark edges on right and bottom, drawn
            // over the background fill.
            gfx.m_280509_(x, y, x + TAB_SIZE, y + 1, borderLight);
            gfx.m_280509_(x, y, x + 1, y + TAB_SIZE, borderLight);
            gfx.m_280509_(x + TAB_SIZE - 1, y, x + TAB_SIZE, y + TAB_SIZE, borderDark);
            gfx.m_280509_(x, y + TAB_SIZE - 1, x + TAB_SIZE, y + TAB_SIZE, borderDark);

            // Centres the label horizontally: e.g. a 6-pixel-wide glyph gives x + 8 - 3 = x + 5;
            // the y + 4 offset is fixed rather than derived from font height.
            int textX = x + TAB_SIZE / 2 - f_96547_.m_92852_(visibleSymbols[i]) / 2;
            gfx.m_280614_(f_96547_, visibleSymbols[i], textX, y + 4, 0xFFFFFF, false);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While a modal is open, only the my-party tab sees the click and the tab strip is not
        // hit-tested, so no other tab can be reached.
        if (myPartyTab.hasOpenModal()) {
            return myPartyTab.mouseClicked(mouseX, mouseY, button)
                    || super.m_6375_(mouseX, mouseY, button);
        }

        Tab[] tabs = new Tab[]{
                Tab.MY_PARTY,
                Tab.MEMBERS,
                Tab.INVITE,
                Tab.SETTINGS
        };

        for (int i = 0; i < tabs.length; i++) {
            int x = leftPos() + TAB_X;
            int y = topPos() + TAB_Y + i * (TAB_SIZE + TAB_GAP);

            if (mouseX >= x
                    && mouseX <= x + TAB_SIZE
                    && mouseY >= y
                    && mouseY <= y + TAB_SIZE) {
                // The click is consumed even when setCurrentTab does nothing, such as clicking the
                // already selected tab.
                setCurrentTab(tabs[i]);
                return true;
            }
        }

        // The current tab gets first chance; the inherited handler runs only when the tab returns
        // false.
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseClicked(mouseX, mouseY, button)
                    || super.m_6375_(mouseX, mouseY, button);
            case MEMBERS -> membersTab.mouseClicked(mouseX, mouseY, button)
                    || super.m_6375_(mouseX, mouseY, button);
            case INVITE -> inviteTab.mouseClicked(mouseX, mouseY, button)
                    || super.m_6375_(mouseX, mouseY, button);
            case SETTINGS -> settingsTab.mouseClicked(mouseX, mouseY, button)
                    || super.m_6375_(mouseX, mouseY, button);
        };
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Unlike clicks, releases and the handlers below go to the current tab even while a modal
        // is open, with the same tab-first, super-as-fallback order.
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseReleased(mouseX, mouseY, button)
                    || super.m_6348_(mouseX, mouseY, button);
            case MEMBERS -> membersTab.mouseReleased(mouseX, mouseY, button)
                    || super.m_6348_(mouseX, mouseY, button);
            case INVITE -> inviteTab.mouseReleased(mouseX, mouseY, button)
                    || super.m_6348_(mouseX, mouseY, button);
            case SETTINGS -> settingsTab.mouseReleased(mouseX, mouseY, button)
                    || super.m_6348_(mouseX, mouseY, button);
        };
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                    || super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
            case MEMBERS -> membersTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                    || super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
            case INVITE -> inviteTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                    || super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
            case SETTINGS -> settingsTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                    || super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
        };
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseScrolled(mouseX, mouseY, delta)
                    || super.m_6050_(mouseX, mouseY, delta);
            case MEMBERS -> membersTab.mouseScrolled(mouseX, mouseY, delta)
                    || super.m_6050_(mouseX, mouseY, delta);
            case INVITE -> inviteTab.mouseScrolled(mouseX, mouseY, delta)
                    || super.m_6050_(mouseX, mouseY, delta);
            case SETTINGS -> settingsTab.mouseScrolled(mouseX, mouseY, delta)
                    || super.m_6050_(mouseX, mouseY, delta);
        };
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.charTyped(codePoint, modifiers)
                    || super.m_5534_(codePoint, modifiers);
            case MEMBERS -> membersTab.charTyped(codePoint, modifiers)
                    || super.m_5534_(codePoint, modifiers);
            case INVITE -> inviteTab.charTyped(codePoint, modifiers)
                    || super.m_5534_(codePoint, modifiers);
            case SETTINGS -> settingsTab.charTyped(codePoint, modifiers)
                    || super.m_5534_(codePoint, modifiers);
        };
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.keyPressed(keyCode, scanCode, modifiers)
                    || super.m_7933_(keyCode, scanCode, modifiers);
            case MEMBERS -> membersTab.keyPressed(keyCode, scanCode, modifiers)
                    || super.m_7933_(keyCode, scanCode, modifiers);
            case INVITE -> inviteTab.keyPressed(keyCode, scanCode, modifiers)
                    || super.m_7933_(keyCode, scanCode, modifiers);
            case SETTINGS -> settingsTab.keyPressed(keyCode, scanCode, modifiers)
                    || super.m_7933_(keyCode, scanCode, modifiers);
        };
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

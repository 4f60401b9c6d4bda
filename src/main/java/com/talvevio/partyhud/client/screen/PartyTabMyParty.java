/*
 * Draws the party tab of the players screen and handles its input. When the client party state has
 * no members, it shows the first pending invite with accept and decline buttons, plus a button
 * that opens a create-party modal. Otherwise it shows the party name, leader and member count, a
 * leave button and a favorites panel, which gets its own share of mouse and key events. Player
 * actions go to the server as packets on PartyHudNetwork.CHANNEL. All positions are offsets from
 * the parent's leftPos/topPos, and the click code rebuilds the same rectangles the render code
 * draws, so both sides must change together.
 */
package com.talvevio.partyhud.client.screen;

import com.talvevio.partyhud.client.PartyHudClientState;
import com.talvevio.partyhud.client.PartyHudInviteClientState;
import com.talvevio.partyhud.network.PartyHudNetwork;
import com.talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import com.talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import com.talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import com.talvevio.partyhud.network.packets.LeavePartyC2SPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class PartyTabMyParty {

    /**
     * Create button rectangle, relative to the parent origin. Only the no-party view draws and
     * hit-tests it.
     */
    private static final int CREATE_BTN_X = 8;
    private static final int CREATE_BTN_Y = 110;
    private static final int CREATE_BTN_W = 100;
    private static final int CREATE_BTN_H = 16;

    /**
     * Leave button rectangle. It is drawn and clickable only while the local client state holds a
     * party with members.
     */
    private static final int LEAVE_BTN_X = 18;
    private static final int LEAVE_BTN_Y = 170;
    private static final int LEAVE_BTN_W = 140;
    private static final int LEAVE_BTN_H = 16;

    /**
     * Modal panel offsets from the parent origin. The label and text box below use their own
     * parent-relative offsets, not offsets from the modal, so moving the modal means moving them
     * too.
     */
    private static final int MODAL_X = 20;
    private static final int MODAL_Y = 36;
    private static final int MODAL_W = 136;
    private static final int MODAL_H = 76;

    private static final int MODAL_LABEL_X = 30;
    private static final int MODAL_LABEL_Y = 63;

    private static final int MODAL_TEXTBOX_X = 28;
    private static final int MODAL_TEXTBOX_Y = 72;
    private static final int MODAL_TEXTBOX_W = 120;
    private static final int MODAL_TEXTBOX_H = 16;

    /**
     * Two 59-pixel buttons with a 2-pixel gap span 59 + 2 + 59 = 120 pixels, the same as
     * MODAL_TEXTBOX_W, so the button row lines up with both edges of the text box.
     */
    private static final int MODAL_BUTTON_W = 59;
    private static final int MODAL_BUTTON_H = 14;
    private static final int MODAL_BUTTON_GAP = 2;

    /**
     * Supplies the screen origin, the Minecraft instance, widget registration, focus handling and
     * invite-tab syncing.
     */
    private final PartyHudPlayersScreen parent;
    private final PartyTabMyPartyFavoritesPanel favoritesPanel;

    /**
     * Created in init and null before it, which is why every use checks for null.
     */
    private EditBox partyNameBox;
    /**
     * Drives drawing of the modal, the routing of clicks, characters and keys, and the per-tick
     * call on the text box.
     */
    private boolean createModalOpen = false;
    /**
     * Cleared at the start of each render, set by renderWithParty, and read at the end of render
     * to decide whether to show the tooltip.
     */
    private boolean leaveButtonHovered = false;

    public PartyTabMyParty(PartyHudPlayersScreen parent) {
        this.parent = parent;
        this.favoritesPanel = new PartyTabMyPartyFavoritesPanel(parent);
    }

    /**
     * Builds the party-name box at the modal text box position and registers it with the parent
     * screen. It then calls closeCreateModal, so every init starts with the modal closed, the box
     * empty and the parent's focus cleared.
     */
    public void init(PartyHudPlayersScreen screen) {
        Minecraft mc = parent.getMinecraft();

        partyNameBox = new EditBox(
                mc.f_91062_,
                parent.leftPos() + MODAL_TEXTBOX_X,
                parent.topPos() + MODAL_TEXTBOX_Y,
                MODAL_TEXTBOX_W,
                MODAL_TEXTBOX_H,
                Component.m_237115_("partyhud.party_name")
        );
        partyNameBox.m_94199_(32);
        partyNameBox.m_94182_(true);
        partyNameBox.m_94194_(false);
        partyNameBox.m_94186_(true);
        partyNameBox.m_94202_(0xFFFFFF);
        partyNameBox.m_94205_(0xAAAAAA);
        partyNameBox.m_257771_(Component.m_237115_("partyhud.party_name_placeholder"));

        parent.addScreenWidget(partyNameBox);
        closeCreateModal();
    }

    public void onOpened() {
        rebuild();
    }

    /**
     * Moves the text box to the current parent origin, because leftPos/topPos can differ between
     * calls. It also hands the latest party state to the favorites panel.
     */
    public void rebuild() {
        if (partyNameBox != null) {
            partyNameBox.m_252865_(parent.leftPos() + MODAL_TEXTBOX_X);
            partyNameBox.m_253211_(parent.topPos() + MODAL_TEXTBOX_Y);
        }

        favoritesPanel.rebuild(PartyHudClientState.getPartyState());
    }

    /**
     * The box's per-tick call runs only while the modal is open. rebuild runs on every tick, so
     * the favorites panel keeps pace with client state without any separate change event.
     */
    public void tick() {
        if (partyNameBox != null && createModalOpen) {
            partyNameBox.m_94120_();
        }

        rebuild();
    }

    public boolean hasOpenModal() {
        return createModalOpen;
    }

    /**
     * Draws nothing while the modal is closed. The create button is greyed out whenever the
     * trimmed name is empty, the same test trySubmitCreate uses, so the colour matches whether a
     * click will do anything.
     */
    public void renderModal(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        if (!createModalOpen) {
            return;
        }

        int left = parent.leftPos();
        int top = parent.topPos();

        int modalX = left + MODAL_X;
        int modalY = top + MODAL_Y;

        drawPanel(gfx, modalX, modalY, MODAL_W, MODAL_H);

        gfx.m_280653_(
                parent.getMinecraft().f_91062_,
                Component.m_237115_("partyhud.create_party"),
                modalX + (MODAL_W / 2),
                modalY + 8,
                0xFFFFFF
        );

        gfx.m_280614_(
                parent.getMinecraft().f_91062_,
                Component.m_237115_("partyhud.party_name"),
                left + MODAL_LABEL_X,
                top + MODAL_LABEL_Y,
                0xD8D8D8,
                false
        );

        int textBoxX = left + MODAL_TEXTBOX_X;
        int textBoxY = top + MODAL_TEXTBOX_Y;

        drawInputFrame(gfx, textBoxX - 1, textBoxY - 1, MODAL_TEXTBOX_W + 2, MODAL_TEXTBOX_H + 2);
        if (partyNameBox != null) partyNameBox.m_88315_(gfx, mouseX, mouseY, partialTicks);

        // With the offsets above, the buttons sit at top + 36 + 16 + 4 = top + 92 and end at top +
        // 106. That is inside the modal, which ends at top + 36 + 76 = top + 112.
        int buttonsY = textBoxY + MODAL_TEXTBOX_H + 4;
        int createX = textBoxX;
        int cancelX = textBoxX + MODAL_BUTTON_W + MODAL_BUTTON_GAP;

        String currentName = partyNameBox != null ? partyNameBox.m_94155_().trim() : "";
        boolean canCreate = !currentName.isEmpty();

        drawSmallButton(
                gfx,
                createX,
                buttonsY,
                MODAL_BUTTON_W,
                MODAL_BUTTON_H,
                Component.m_237115_("partyhud.confirm_create_party").getString(),
                canCreate ? 0xFF3F5F3F : 0xFF444444
        );

        drawSmallButton(
                gfx,
                cancelX,
                buttonsY,
                MODAL_BUTTON_W,
                MODAL_BUTTON_H,
                Component.m_237115_("partyhud.cancel").getString(),
                0xFF6A3A3A
        );
    }

    /**
     * Picks the view by whether the state is non-null with a non-empty member list. A null state
     * or a null or empty members list both count as no party.
     */
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos();
        int top = parent.topPos();
        int centerX = left + 88;

        leaveButtonHovered = false;

        gfx.m_280653_(
                parent.getMinecraft().f_91062_,
                Component.m_237115_("partyhud.my_party.title"),
                centerX,
                top + 8,
                0xFFFFFF
        );

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        boolean hasParty = state != null && state.members() != null && !state.members().isEmpty();

        if (!hasParty) {
            // Any favorites context menu is cleared while there is no party.
            favoritesPanel.clearContextMenu();
            renderNoParty(gfx, left, top, centerX);
        } else {
            // If a party appears while the modal is still open, the modal closes, so it never
            // stays on top of the party view.
            if (createModalOpen) {
                closeCreateModal();
            }

            renderWithParty(gfx, left, top, state, mouseX, mouseY);
        }

        // The tooltip shows only when the party branch found the pointer over the leave button and
        // the modal is closed.
        if (leaveButtonHovered && !createModalOpen) {
            gfx.m_280557_(
                    parent.getMinecraft().f_91062_,
                    Component.m_237115_("partyhud.leave_party"),
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Only the first invite is shown. The box, button offsets and 48x14 button size here are
     * repeated as literals in mouseClicked and must stay equal.
     */
    private void renderNoParty(GuiGraphics gfx, int left, int top, int centerX) {
        int boxX = left + 18;
        int boxY = top + 22;
        int boxW = 140;
        int boxH = 58;

        drawPanel(gfx, boxX, boxY, boxW, boxH);

        gfx.m_280653_(
                parent.getMinecraft().f_91062_,
                Component.m_237115_("partyhud.invites.title"),
                boxX + (boxW / 2),
                boxY + 6,
                0xFFFFFF
        );

        List<PartyHudInviteClientState.InviteEntry> invites = PartyHudInviteClientState.getInvites();

        if (invites.isEmpty()) {
            gfx.m_280653_(
                    parent.getMinecraft().f_91062_,
                    Component.m_237115_("partyhud.invites.none"),
                    boxX + (boxW / 2),
                    boxY + 26,
                    0x888888
            );
        } else {
            // Later invites come into view only after the first one is removed by accepting or
            // declining it.
            PartyHudInviteClientState.InviteEntry first = invites.get(0);

            String txt = Component.m_237110_("partyhud.invites.from", first.inviterName()).getString();
            gfx.m_280653_(
                    parent.getMinecraft().f_91062_,
                    Component.m_237113_(txt),
                    boxX + (boxW / 2),
                    boxY + 20,
                    0xE0E0E0
            );

            int acceptX = boxX + 18;
            int rejectX = boxX + 74;
            int btnY = boxY + 36;

            drawSmallButton(gfx, acceptX, btnY, 48, 14, Component.m_237115_("partyhud.accept").getString(), 0xFF3F5F3F);
            drawSmallButton(gfx, rejectX, btnY, 48, 14, Component.m_237115_("partyhud.decline").getString(), 0xFF6A3A3A);
        }

        int createX = left + CREATE_BTN_X;
        int createY = top + CREATE_BTN_Y;
        drawMainButton(gfx, createX, createY, CREATE_BTN_W, CREATE_BTN_H, Component.m_237115_("partyhud.create_party").getString(), 0xFF4A4F57);

        gfx.m_280653_(
                parent.getMinecraft().f_91062_,
                Component.m_237115_("partyhud.no_party"),
                centerX,
                top + 96,
                0xAAAAAA
        );
    }

    /**
     * The leave button's hover state is computed here because the button exists only in this view.
     * The favorites panel draws after the info panel and the leave button.
     */
    private void renderWithParty(GuiGraphics gfx, int left, int top, PartyHudClientState.PartyState state, int mouseX, int mouseY) {
        Minecraft mc = parent.getMinecraft();

        int infoX = left + 10;
        int infoY = top + 20;
        int infoW = 156;
        int infoH = 50;

        drawPanel(gfx, infoX, infoY, infoW, infoH);

        // Both name lookups fall back to translated text, so a missing name or leader never leaves
        // a blank line.
        String partyName = resolvePartyName(state);
        String leaderName = resolveLeaderName(state);
        int memberCount = state.members().size();

        gfx.m_280614_(
                mc.f_91062_,
                Component.m_237110_("partyhud.party_name_value", partyName),
                infoX + 6,
                infoY + 6,
                0xFFFFFF,
                false
        );

        gfx.m_280614_(
                mc.f_91062_,
                Component.m_237110_("partyhud.party_leader_value", leaderName),
                infoX + 6,
                infoY + 18,
                0xE0E0E0,
                false
        );

        gfx.m_280614_(
                mc.f_91062_,
                Component.m_237110_("partyhud.party_members_value", memberCount),
                infoX + 6,
                infoY + 30,
                0xD0D0D0,
                false
        );

        int leaveX = left + LEAVE_BTN_X;
        int leaveY = top + LEAVE_BTN_Y;

        leaveButtonHovered = inside(mouseX, mouseY, leaveX, leaveY, LEAVE_BTN_W, LEAVE_BTN_H);
        drawLeaveMainButton(gfx, leaveX, leaveY, LEAVE_BTN_W, LEAVE_BTN_H, leaveButtonHovered);

        favoritesPanel.render(gfx, mouseX, mouseY, state);
    }

    /**
     * Only left (0) and right (1) clicks are handled. Any other button returns false right away,
     * before the modal gets it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 && button != 1) {
            return false;
        }

        if (createModalOpen) {
            // While the modal is open, the text box gets first chance at a left click. Clicks it
            // handles stop here.
            if (button == 0 && partyNameBox != null && partyNameBox.m_6375_(mouseX, mouseY, button)) {
                return true;
            }

            if (button == 0) {
                int left = parent.leftPos();
                int top = parent.topPos();

                int textBoxX = left + MODAL_TEXTBOX_X;
                int textBoxY = top + MODAL_TEXTBOX_Y;
                int buttonsY = textBoxY + MODAL_TEXTBOX_H + 4;
                int createX = textBoxX;
                int cancelX = textBoxX + MODAL_BUTTON_W + MODAL_BUTTON_GAP;

                if (inside(mouseX, mouseY, createX, buttonsY, MODAL_BUTTON_W, MODAL_BUTTON_H)) {
                    trySubmitCreate();
                    return true;
                }

                if (inside(mouseX, mouseY, cancelX, buttonsY, MODAL_BUTTON_W, MODAL_BUTTON_H)) {
                    closeCreateModal();
                    return true;
                }
            }

            // The open modal swallows every click
            return true;
        }

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        boolean hasParty = state != null && state.members() != null && !state.members().isEmpty();

        // The favorites panel gets clicks before the leave, invite and create buttons, even when
        // state is null, so its controls take precedence where they overlap.
        if (favoritesPanel.mouseClicked(mouseX, mouseY, button, state)) {
            return true;
        }

        int left = parent.leftPos();
        int top = parent.topPos();

        if (hasParty) {
            int leaveX = left + LEAVE_BTN_X;
            int leaveY = top + LEAVE_BTN_Y;

            if (button == 0 && inside(mouseX, mouseY, leaveX, leaveY, LEAVE_BTN_W, LEAVE_BTN_H)) {
                // Only the packet is sent. Nothing in the local state is changed here.
                PartyHudNetwork.CHANNEL.sendToServer(new LeavePartyC2SPacket());
                return true;
            }
        }

        // Right clicks not used by the favorites panel or the leave check end here, because the
        // remaining buttons respond to left clicks only.
        if (button != 0) {
            return false;
        }

        if (!hasParty) {
            int boxX = left + 18;
            int boxY = top + 22;
            List<PartyHudInviteClientState.InviteEntry> invites = PartyHudInviteClientState.getInvites();

            if (!invites.isEmpty()) {
                PartyHudInviteClientState.InviteEntry first = invites.get(0);

                int acceptX = boxX + 18;
                int rejectX = boxX + 74;
                int btnY = boxY + 36;
                int btnW = 48;
                int btnH = 14;

                if (inside(mouseX, mouseY, acceptX, btnY, btnW, btnH)) {
                    // The inviter's UUID identifies the invite both in the packet and in the local
                    // removal.
                    UUID id = first.inviterId();
                    PartyHudNetwork.CHANNEL.sendToServer(new AcceptInviteC2SPacket(id));
                    // The invite is removed locally right after sending, so on the next frame the
                    // following invite, if any, becomes the first one shown.
                    PartyHudInviteClientState.removeInvite(id);
                    return true;
                }

                if (inside(mouseX, mouseY, rejectX, btnY, btnW, btnH)) {
                    UUID id = first.inviterId();
                    PartyHudNetwork.CHANNEL.sendToServer(new DeclineInviteC2SPacket(id));
                    PartyHudInviteClientState.removeInvite(id);
                    return true;
                }
            }

            // The create button is hit-tested in the no-party view whether or not invites exist,
            // matching renderNoParty, which always draws it.
            int createX = left + CREATE_BTN_X;
            int createY = top + CREATE_BTN_Y;

            if (inside(mouseX, mouseY, createX, createY, CREATE_BTN_W, CREATE_BTN_H)) {
                openCreateModal();
                return true;
            }
        }

        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return favoritesPanel.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return favoritesPanel.mouseDragged(mouseX, mouseY, button, dragX, dragY, PartyHudClientState.getPartyState());
    }

    /**
     * The modal flag is passed along so the panel knows when the modal is open.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return favoritesPanel.mouseScrolled(
                mouseX,
                mouseY,
                delta,
                PartyHudClientState.getPartyState(),
                createModalOpen
        );
    }

    /**
     * Characters reach the text box only while the modal is open and the box's m_94213_ check
     * passes. Otherwise they are left unhandled.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (createModalOpen && partyNameBox != null && partyNameBox.m_94213_()) {
            return partyNameBox.m_5534_(codePoint, modifiers);
        }

        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The favorites panel sees keys first, even while the modal is open.
        if (favoritesPanel.keyPressed(keyCode)) {
            return true;
        }

        if (!createModalOpen) {
            return false;
        }

        // Escape closes the modal and is consumed here. Enter and keypad Enter both try to submit,
        // and both are consumed even when the name is empty.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closeCreateModal();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            trySubmitCreate();
            return true;
        }

        return partyNameBox != null && partyNameBox.m_94213_() && partyNameBox.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Clears the favorites context menu, puts the box back at its modal position and size, empties
     * its text, and hands it to the parent's m_7522_. It then asks the parent to sync invite tab
     * visibility for the new modal state.
     */
    private void openCreateModal() {
        createModalOpen = true;
        favoritesPanel.clearContextMenu();

        if (partyNameBox != null) {
            partyNameBox.m_252865_(parent.leftPos() + MODAL_TEXTBOX_X);
            partyNameBox.m_253211_(parent.topPos() + MODAL_TEXTBOX_Y);
            partyNameBox.m_93674_(MODAL_TEXTBOX_W);
            partyNameBox.setHeight(MODAL_TEXTBOX_H);
            partyNameBox.m_94182_(true);
            partyNameBox.m_94144_("");
            partyNameBox.m_94194_(true);
            partyNameBox.m_93692_(true);
            parent.m_7522_(partyNameBox);

        }

        parent.syncInviteTabVisibility();
    }

    /**
     * Empties the box so reopening starts with no text, then passes null to the parent's m_7522_
     * and syncs invite tab visibility. init, Escape, Cancel, a successful submit and a party
     * appearing all end up here.
     */
    private void closeCreateModal() {
        createModalOpen = false;

        if (partyNameBox != null) {
            partyNameBox.m_94144_("");
            partyNameBox.m_94194_(false);
            partyNameBox.m_93692_(false);
        }

        parent.m_7522_(null);
        parent.syncInviteTabVisibility();
    }
    /**
     * The name is trimmed before checking and sending, so "  Raid  " is sent as "Raid". An empty
     * or all-space name returns without closing the modal.
     */
    private void trySubmitCreate() {
        if (partyNameBox == null) {
            return;
        }

        String name = partyNameBox.m_94155_().trim();

        if (name.isEmpty()) {
            return;
        }

        PartyHudNetwork.CHANNEL.sendToServer(new CreatePartyC2SPacket(name));
        closeCreateModal();
    }

    /**
     * Uses the unknown text for a null state and the default party name for a null or blank
     * display name. Otherwise it returns the display name unchanged.
     */
    private String resolvePartyName(PartyHudClientState.PartyState state) {
        if (state == null) {
            return Component.m_237115_("partyhud.unknown").getString();
        }

        String displayName = state.partyDisplayName();

        if (displayName == null || displayName.isBlank()) {
            return Component.m_237115_("partyhud.default_party_name").getString();
        }

        return displayName;
    }

    /**
     * Looks up the leader's UUID in the state's names map. A missing leader id, a missing map, or
     * a null or blank entry each yield the translated unknown text.
     */
    private String resolveLeaderName(PartyHudClientState.PartyState state) {
        if (state == null || state.leaderId() == null || state.names() == null) {
            return Component.m_237115_("partyhud.unknown").getString();
        }

        String leaderName = state.names().get(state.leaderId());

        if (leaderName == null || leaderName.isBlank()) {
            return Component.m_237115_("partyhud.unknown").getString();
        }

        return leaderName;
    }

    private void drawLeaveMainButton(GuiGraphics gfx, int x, int y, int w, int h, boolean hovered) {
        // A lighter red fill marks the hovered state. The light top and left edges and dark right
        // and bottom edges match the other panels.
        int bg = hovered ? 0xFF8C3535 : 0xFF7A2F2F;
        gfx.m_280509_(x, y, x + w, y + h, bg);

        gfx.m_280509_(x, y, x + w, y + 1, 0xFFE0B0B0);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFE0B0B0);

        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);

        var font = parent.getMinecraft().f_91062_;
        gfx.m_280653_(
                font,
                Component.m_237115_("partyhud.leave_party_button"),
                x + (w / 2),
                y + 4,
                0xFFFFFF
        );
    }

    /**
     * The first call covers the whole box. Then 1-pixel strips are drawn along the top and left in
     * light grey and along the right and bottom in near-black, giving a raised look.
     */
    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF2B2D30);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    /**
     * Drawn one pixel larger than the text box on every side, so its light and dark 1-pixel edges
     * surround the box without covering it.
     */
    private void drawInputFrame(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF000000);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFFFFFFF);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFFFFFFF);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF555555);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF555555);
    }

    private void drawSmallButton(GuiGraphics gfx, int x, int y, int w, int h, String text, int bgColor) {
        gfx.m_280509_(x, y, x + w, y + h, bgColor);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);

        // Centers the label with integer division. For example, w = 59 and a text width of 40
        // gives x + 19 / 2 = x + 9. Text wider than the button gives a negative offset and starts
        // left of x.
        int textX = x + (w - parent.getMinecraft().f_91062_.m_92895_(text)) / 2;
        gfx.m_280056_(parent.getMinecraft().f_91062_, text, textX, y + 3, 0xFFFFFF, false);
    }

    private void drawMainButton(GuiGraphics gfx, int x, int y, int w, int h, String text, int bgColor) {
        gfx.m_280509_(x, y, x + w, y + h, bgColor);
        gfx.m_280509_(x, y, x + w, y + 1, 0xFFD0D0D0);
        gfx.m_280509_(x, y, x + 1, y + h, 0xFFD0D0D0);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0xFF101010);
        gfx.m_280137_(parent.getMinecraft().f_91062_, text, x + (w / 2), y + 4, 0xFFFFFF);
    }

    /**
     * Both edges are inclusive, so a 100-wide button accepts pointer x from x to x + 100. The
     * Create and Cancel buttons are 2 pixels apart, so their hit areas do not overlap.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }
}

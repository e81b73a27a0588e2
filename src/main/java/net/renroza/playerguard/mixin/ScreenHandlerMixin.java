/*
 * Logs the slot changes that onSlotClick makes for a server player. The HEAD injection stores one
 * stack per slot in playerguard$before. The TAIL injection takes a second list, tags each slot
 * with a container kind and passes both lists to InventoryDiffLogger.diffAndLogClassified. It then
 * sets the field back to null. This shared field pairs each HEAD with the TAIL of the same click
 * on the same handler, and TAIL logs nothing while it is null.
 */
package net.renroza.playerguard.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1730;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.renroza.playerguard.PlayerGuardMod;
import net.renroza.playerguard.config.PlayerGuardConfig;
import net.renroza.playerguard.db.TransactionRecord;
import net.renroza.playerguard.logging.InventoryDiffLogger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the full inventory state of a server player <i>before</i> any
 * {@code onSlotClick} interaction mutates it, then snapshots the post-click
 * state and writes one {@link TransactionRecord} per
 * slot that changed.
 */
@Mixin(class_1703.class)
public abstract class ScreenHandlerMixin {
    /**
     * Upper bound on handler slots for logging; larger handlers are skipped entirely.
     */
    private static final int MAX_LOGGED_SLOTS = 200;

    private List<class_1799> playerguard$before;

    @Inject(method = "onSlotClick", at = @At("HEAD"))
    private void playerguard$captureBefore(
        int slotIndex,
        int button,
        class_1713 actionType,
        class_1657 player,
        CallbackInfo ci
    ) {
        if (!(player instanceof class_3222)) {
            return;
        }
        if (!PlayerGuardConfig.get().enabled()) {
            return;
        }
        // A handler with 201 slots returns here without a snapshot, so the field stays null and
        // TAIL logs nothing for that click.
        if (((class_1703) (Object) this).field_7761.size() > MAX_LOGGED_SLOTS) {
            return;
        }
        try {
            class_1703 self = (class_1703) (Object) this;
            playerguard$before = playerguard$snapshot(self);
        } catch (Throwable t) {
            PlayerGuardMod.LOGGER.warn("PlayerGuard failed to capture pre-click inventory state", t);
            // Clearing the field keeps TAIL from diffing the new state against a list left from an
            // earlier click.
            playerguard$before = null;
        }
    }

    @Inject(method = "onSlotClick", at = @At("TAIL"))
    private void playerguard$captureAfterAndLog(
        int slotIndex,
        int button,
        class_1713 actionType,
        class_1657 player,
        CallbackInfo ci
    ) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }
        // A null baseline means HEAD skipped this click or failed to snapshot, so there is nothing
        // to compare.
        if (playerguard$before == null) {
            return;
        }

        try {
            class_1703 self = (class_1703) (Object) this;
            List<class_1799> after = playerguard$snapshot(self);
            // Both this list and the snapshots walk field_7761 in the same order, so index i in
            // each refers to the same slot. The logger calls containers.get(slot) for each index
            // up to the shorter snapshot.
            List<TransactionRecord.Container> containers = playerguard$classify(self);
            InventoryDiffLogger.diffAndLogClassified(
                serverPlayer,
                containers,
                serverPlayer.method_5682().method_30002().method_30349(),
                playerguard$before,
                after
            );
        } catch (Throwable t) {
            PlayerGuardMod.LOGGER.warn("PlayerGuard failed to log inventory transaction", t);
        } finally {
            // Runs on success and on failure, so the baseline is used at most once.
            playerguard$before = null;
        }
    }

    private static List<class_1799> playerguard$snapshot(class_1703 handler) {
        List<class_1799> stacks = new ArrayList<>(handler.field_7761.size());
        for (class_1735 slot : handler.field_7761) {
            // One entry per slot, in field_7761 order, so before and after line up by index.
            stacks.add(slot.method_7677().method_7972());
        }
        return stacks;
    }

    /**
     * For each slot in the handler, decide which logical container it belongs
     * to: the player's own inventory and ender chest by type, anything else by
     * sniffing the class name of the slot's underlying inventory. This is
     * deliberately loose -- we match modded containers on keywords.
     */
    private static List<TransactionRecord.Container> playerguard$classify(
        class_1703 handler
    ) {
        List<TransactionRecord.Container> out =
            new ArrayList<>(handler.field_7761.size());
        for (class_1735 slot : handler.field_7761) {
            class_1263 inv = slot.field_7871;
            // Checked first, so slots backed by class_1661 count as PLAYER_INVENTORY even when the
            // class name would match a keyword below.
            if (inv instanceof class_1661) {
                out.add(TransactionRecord.Container.PLAYER_INVENTORY);
                continue;
            }
            // Names are lowercased with Locale.ROOT before matching. For example,
            // "mod.EnderChestInv" becomes "mod.enderchestinv", which matches.
            if (inv instanceof class_1730 || inv.getClass().getName().toLowerCase(Locale.ROOT).contains("enderchest")) {
                out.add(TransactionRecord.Container.ENDER_CHEST);
                continue;
            }
            // Comes after the ender chest test, so a class name containing both keywords is tagged
            // ENDER_CHEST.
            if (inv.getClass().getName().toLowerCase(Locale.ROOT).contains("backpack")) {
                out.add(TransactionRecord.Container.BACKPACK);
                continue;
            }
            out.add(TransactionRecord.Container.OTHER);
        }
        return out;
    }
}

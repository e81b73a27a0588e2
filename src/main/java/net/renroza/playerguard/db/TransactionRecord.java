package net.renroza.playerguard.db;

import java.util.UUID;

/**
 * A single item-movement event, one row of the item_transactions table.
 * <p>
 * beforeNbt/afterNbt hold the slot's encoded item before and after the
 * change. Record equality compares the byte-array fields by reference, so
 * records with equal NBT contents are not equal.
 */
public record TransactionRecord(
        long time,
        UUID playerUuid,
        String playerName,
        Container container,
        int slot,
        Action action,
        String itemId,
        int itemCount,
        byte[] beforeNbt,
        byte[] afterNbt) {

    public enum Container {
        PLAYER_INVENTORY, ENDER_CHEST, BACKPACK, CURSOR, OTHER;

    }

    public enum Action {
        ADD, REMOVE, MODIFY
    }
}

// Stand-in for Minecraft 1.21.1's Item (class_1792): only what the mods call, plus the item registry.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1792 {
    // Stands in for Registries.ITEM: one Item per valid id ("minecraft:diamond"), made on first use.
    private static final Map<String, class_1792> REGISTRY = new ConcurrentHashMap<>();
    private final String id;

    private class_1792(String id) { this.id = id; }

    // The item with this id ("diamond" means "minecraft:diamond"), or null if the id is malformed.
    public static class_1792 byId(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        return full.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ? REGISTRY.computeIfAbsent(full, class_1792::new) : null;
    }

    @Override
    public String toString() { return id; }
}

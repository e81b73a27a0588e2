// Stand-in for Minecraft 1.21.1's Uuids (class_4844): only what the host calls.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class class_4844 {
    private class_4844() {
    }

    public static UUID method_43344(String nickname) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nickname).getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for Fabric Loader's FabricLoader: only what the mods call.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import standin.host.Host;

public interface FabricLoader {
    static FabricLoader getInstance() { return () -> Host.get().gameDir(); }

    Path getGameDir();

    default Path getConfigDir() { return getGameDir().resolve("config"); }
}

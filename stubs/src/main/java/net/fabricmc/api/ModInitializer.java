// Stand-in for Fabric Loader's ModInitializer: only what the mods call.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}

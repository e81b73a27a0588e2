/*
 * Loads the PlayerGuard config and hooks the mod into the server lifecycle. When the server has
 * started, it opens the database in the world folder and restarts the executor. When the server is
 * stopping, it drains the executor before closing the database. It also registers the player event
 * handler and the command tree. Failures during startup and shutdown are caught and logged, so
 * PlayerGuard can go inactive without stopping the server.
 */
package net.renroza.playerguard;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_5218;
import net.renroza.playerguard.command.PlayerGuardCommands;
import net.renroza.playerguard.config.PlayerGuardConfig;
import net.renroza.playerguard.db.Database;
import net.renroza.playerguard.db.PlayerGuardExecutor;
import net.renroza.playerguard.event.PlayerEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerGuardMod implements ModInitializer {

    public static final String MOD_ID = "playerguard";
    public static final Logger LOGGER = LoggerFactory.getLogger("PlayerGuard");

    @Override
    public void onInitialize() {
        // The config is loaded at mod initialization, long before any server starts, from a
        // playerguard subfolder of the Fabric config directory.
        PlayerGuardConfig.load(FabricLoader.getInstance().getConfigDir().resolve(MOD_ID));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                var worldFolder = server.method_27050(class_5218.field_24188).toFile();
                // Database.init reports failure through its boolean result rather than by
                // throwing, so the two outcomes only change which message is logged below.
                boolean ok = Database.init(worldFolder);
                // The executor is restarted whether or not the database came up.
                PlayerGuardExecutor.restart();
                if (ok) {
                    LOGGER.info("PlayerGuard database ready at {}", server.method_27050(class_5218.field_24188));
                } else {
                    LOGGER.error("PlayerGuard failed to start (see error above) - the server itself is "
                            + "fine, but snapshots/logging are inactive until this is fixed and "
                            + "the world is restarted.");
                }
            } catch (Throwable t) {
                LOGGER.error("PlayerGuard: unexpected startup failure - PlayerGuard is inactive "
                        + "this session, but the rest of the server is unaffected", t);
            }
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            try {
                // Order matters: pending executor work is awaited before Database.close(), so no
                // queued task is left to run after the connection is closed.
                PlayerGuardExecutor.shutdownAndAwait();
                Database.close();
            } catch (Throwable t) {
                LOGGER.error("PlayerGuard: error during shutdown (non-fatal)", t);
            }
        });

        PlayerEventHandler.register();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                PlayerGuardCommands.register(dispatcher));

        LOGGER.info("PlayerGuard loaded - logging item transactions and snapshotting player data.");
    }
}

/*
 * Startup entry point for the mod: onInitialize loads the config, creates the single
 * AnnouncementManager, registers the payload types and their receivers, registers the command, and
 * then calls manager.tick at the end of every server tick. The static getters hand those two
 * shared instances to other code, and they return null until onInitialize has run.
 */
package com.renroza.announcementmod;

import com.renroza.announcementmod.command.AnnouncementCommand;
import com.renroza.announcementmod.data.AnnouncementManager;
import com.renroza.announcementmod.data.AnnouncementModConfig;
import com.renroza.announcementmod.network.AnnouncementNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnouncementMod implements ModInitializer {

    public static final String MOD_ID = "announcementmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static AnnouncementManager manager;
    private static AnnouncementModConfig config;

    public static AnnouncementManager getManager() {
        return manager;
    }

    public static AnnouncementModConfig getConfig() {
        return config;
    }

    @Override
    public void onInitialize() {
        config = AnnouncementModConfig.load();
        manager = new AnnouncementManager();

        // Payload types are registered before the server receivers that handle them.
        AnnouncementNetworking.registerPayloadTypes();
        AnnouncementNetworking.registerServerReceivers();

        AnnouncementCommand.register();

        ServerTickEvents.END_SERVER_TICK.register(server -> manager.tick(server));

        LOGGER.info("Announcement Mod loaded with {} saved announcement(s).", manager.getAll().size());
    }
}

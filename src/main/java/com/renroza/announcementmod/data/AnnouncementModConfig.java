/*
 * Reads the mod's shared settings from config.json in the announcementmod config directory and
 * writes them straight back. load() is the entry point: it yields defaults when the file can't be
 * read, fills any null field, then records the path that save() needs.
 */
package com.renroza.announcementmod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.renroza.announcementmod.AnnouncementMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class AnnouncementModConfig {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public String brandName = "Brightvale";

	// Discord webhook - the one shared webhook every announcement can optionally push to.
	public String discordWebhookUrl = "";
	public String discordWebhookUsername = "";
	public String discordWebhookAvatarUrl = "";

	/**
	 * Transient, so Gson neither writes nor reads it; only load() sets it, so an instance made
	 * with the constructor has no path.
	 */
	private transient Path saveFile;

	public static AnnouncementModConfig load() {
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("announcementmod");
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			AnnouncementMod.LOGGER.error("Could not create config directory", e);
		}
		Path file = dir.resolve("config.json");

		AnnouncementModConfig config = null;
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				// A field the file sets to null comes through as null and is fixed by the backfill
				// below.
				config = GSON.fromJson(reader, AnnouncementModConfig.class);
			} catch (IOException | JsonParseException e) {
				AnnouncementMod.LOGGER.error("Failed to load config.json", e);
			}
		}
		// A missing file, a read error, malformed JSON, or an empty file all fall back to defaults.
		if (config == null) {
			config = new AnnouncementModConfig();
		}
		// Backfill any field that's missing or null.
		if (config.brandName == null) config.brandName = "Brightvale";
		if (config.discordWebhookUrl == null) config.discordWebhookUrl = "";
		if (config.discordWebhookUsername == null) config.discordWebhookUsername = "";
		if (config.discordWebhookAvatarUrl == null) config.discordWebhookAvatarUrl = "";
		config.saveFile = file;
		// Saving at once creates the file on first run and rewrites it with every field filled in.
		config.save();
		return config;
	}

	public void save() {
		// With no path, which only happens when load() didn't create this instance, saving does
		// nothing.
		if (saveFile == null) return;
		try (Writer writer = Files.newBufferedWriter(saveFile, StandardCharsets.UTF_8)) {
			GSON.toJson(this, writer);
		} catch (IOException e) {
			AnnouncementMod.LOGGER.error("Failed to save config.json", e);
		}
	}
}

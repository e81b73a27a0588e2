package com.renroza.announcementmod.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renroza.announcementmod.AnnouncementMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Pushes an announcement to a Discord webhook as one embed.
 */
public final class DiscordNotifier {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private DiscordNotifier() {
	}

	/**
	 * Sends asynchronously, so the server thread never waits on Discord. Blank username and avatar
	 * leave the webhook's own; failures are only logged.
	 */
	public static void send(String url, String title, String message, String username, String avatarUrl) {
		JsonObject embed = new JsonObject();
		embed.addProperty("title", stripCodes(title));
		embed.addProperty("description", stripCodes(message));
		JsonArray embeds = new JsonArray();
		embeds.add(embed);
		JsonObject body = new JsonObject();
		body.add("embeds", embeds);
		if (username != null && !username.isBlank()) body.addProperty("username", username);
		if (avatarUrl != null && !avatarUrl.isBlank()) body.addProperty("avatar_url", avatarUrl);

		HttpRequest request;
		try {
			request = HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString()))
					.build();
		} catch (IllegalArgumentException e) {
			AnnouncementMod.LOGGER.error("Invalid Discord webhook URL: {}", url);
			return;
		}
		CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
			if (error != null) {
				AnnouncementMod.LOGGER.error("Discord webhook push failed", error);
			} else if (response.statusCode() / 100 != 2) {
				AnnouncementMod.LOGGER.error("Discord webhook answered {}: {}", response.statusCode(), response.body());
			}
		});
	}

	/** Removes the {@code &} colour and style codes that ColorTextParser understands. */
	static String stripCodes(String text) {
		return text == null ? "" : text.replaceAll("(?i)&[0-9a-fk-o]", "");
	}
}

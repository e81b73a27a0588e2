package com.renroza.announcementmod.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class ColorTextParser {

	private ColorTextParser() {
	}

	/**
	 * Parses {@code &}-prefixed Minecraft color codes (e.g. {@code &c} = red,
	 * {@code &l} = bold) out of {@code raw} and builds real styled text.
	 * Anything not recognized as a code is rendered literally.
	 */
	public static class_2561 parse(String raw, class_124 defaultColor) {
		class_5250 result = class_2561.method_43470("");
		// Null or empty input gives empty text, never null.
		if (raw == null || raw.isEmpty()) return result;

		StringBuilder buffer = new StringBuilder();
		class_124 color = defaultColor;
		boolean bold = false;
		boolean italic = false;
		boolean underline = false;
		boolean strikethrough = false;
		boolean obfuscated = false;

		char[] chars = raw.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// A trailing '&' and an '&' before an unrecognised character stay in the text as
			// typed, as does the one code excluded below.
			if (c == '&' && i + 1 < chars.length) {
				class_124 f = class_124.method_544(chars[i + 1]);
				if (f != null && f != class_124.field_1070) {
					// Flushing before the style changes keeps the earlier text in its old style.
					if (buffer.length() > 0) {
						result.method_10852(styled(buffer.toString(), color, bold, italic, underline, strikethrough, obfuscated));
						buffer.setLength(0);
					}

					if (f.method_543()) {
						// A new color code starts fresh - Minecraft behavior carries no
						// across-color formatting forward.
						color = f;
						bold = italic = underline = strikethrough = obfuscated = false;
					} else {
						// Formatting codes add to the current style and last until the next color
						// code.
						switch (f) {
							case field_1067 -> bold = true;
							case field_1056 -> italic = true;
							case field_1073 -> underline = true;
							case field_1055 -> strikethrough = true;
							case field_1051 -> obfuscated = true;
							default -> { }
						}
					}

					// Example: "&cHi" yields the single segment "Hi" with the new color.
					i++; // consume the code character we just looked at
					continue;
				}
			}
			buffer.append(c);
		}

		if (buffer.length() > 0) {
			result.method_10852(styled(buffer.toString(), color, bold, italic, underline, strikethrough, obfuscated));
		}
		return result;
	}

	private static class_2561 styled(String segment, class_124 color, boolean bold, boolean italic, boolean underline, boolean strikethrough, boolean obfuscated) {
		List<class_124> mods = new ArrayList<>();
		mods.add(color);
		if (bold) mods.add(class_124.field_1067);
		if (italic) mods.add(class_124.field_1056);
		if (underline) mods.add(class_124.field_1073);
		if (strikethrough) mods.add(class_124.field_1055);
		if (obfuscated) mods.add(class_124.field_1051);
		return class_2561.method_43470(segment).method_27695(mods.toArray(new class_124[0]));
	}
}

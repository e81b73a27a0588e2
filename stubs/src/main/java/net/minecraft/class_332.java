// Stand-in for Minecraft 1.21.1's DrawContext (class_332): records the backgrounds and the text drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<class_2561> texts = new ArrayList<>();
    private int backgrounds;

    /** drawCenteredTextWithShadow. */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { texts.add(text); }

    /** drawTextWithShadow: returns the x where the text ends. */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        texts.add(text);
        return x + renderer.method_1727(text.getString());
    }

    /** The host's: a screen's background was drawn (the game draws one a frame). */
    public void drawBackground() { backgrounds++; }

    /** The host's: how many backgrounds were drawn so far. */
    public int drawnBackgrounds() { return backgrounds; }

    /** The host's: every text drawn so far. */
    public List<class_2561> drawnTexts() { return texts; }
}

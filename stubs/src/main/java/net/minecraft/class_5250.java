// Stand-in for Minecraft 1.21.1's MutableText (class_5250): only what the mods call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(String content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public class_2583 method_10866() { return style; }
    @Override
    public List<class_2561> method_10855() { return siblings; }

    @Override
    public class_5250 method_27662() {
        return new class_5250(content, new ArrayList<>(), class_2583.field_24360);
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        return method_10862(style.method_27705(formattings));
    }

    /**
     * Gives only the plain text, while the game's toString also shows the content type, style and
     * siblings.
     */
    @Override
    public String toString() { return getString(); }
}

// Stand-in for Minecraft 1.21.1's Text (class_2561): only what the mods call.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;

public interface class_2561 extends Message {
    static class_5250 method_43470(String string) {
        return new class_5250(string, new ArrayList<>(), class_2583.field_24360);
    }

    class_2583 method_10866();

    List<class_2561> method_10855();

    class_5250 method_27662();

    default class_5250 method_27661() {
        class_5250 copy = method_27662().method_10862(method_10866());
        copy.method_10855().addAll(method_10855());
        return copy;
    }
}

// Part of the stand-in host: the java agent that applies the mods' mixins, as Fabric Loader does.
package standin.host.agent;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.asm.ASM;

/**
 * Start with {@code -javaagent:standin-host-1.0-all.jar}. Reads every {@code fabric.mod.json} on the
 * class path, hands the configs under its "mixins" key to Mixin, and from then on lets Mixin
 * transform each class one of those configs targets. A mixin that fails stops the JVM.
 */
public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            fixAsmVersion();
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            Map<String, String> modIds = configsFromModFiles();
            modIds.keySet().forEach(Mixins::addConfiguration);
            // Mixin takes the configs out of this set once it has read them: keep them.
            Set<Config> configs = new HashSet<>(Mixins.getConfigs());
            for (Config config : configs) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modIds.getOrDefault(config.getName(), "(unknown)"));
                config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
            }
            // The game moves Mixin to its DEFAULT phase once it is ready; before that nothing applies.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

            IMixinTransformer transformer = ((AgentService) MixinService.getService()).createTransformer();
            // Mixin reads the configs and their mixin classes on its first class: do it now, so a
            // broken config stops the start and the targets are known.
            String self = MixinAgent.class.getName();
            transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), self,
                    MixinService.getService().getBytecodeProvider().getClassNode(self));
            Set<String> targets = new HashSet<>();
            for (Config config : configs) {
                for (String target : config.getConfig().getTargets()) {
                    targets.add(target.replace('/', '.'));
                }
            }
            for (Class<?> loaded : inst.getAllLoadedClasses()) {
                if (targets.contains(loaded.getName())) {
                    throw new IllegalStateException(loaded.getName() + " was loaded before its mixins");
                }
            }
            inst.addTransformer(new Transformer(transformer, targets));
        } catch (Throwable t) {
            fail("mixin setup failed", t);
        }
    }

    /**
     * Mixin reads ASM's minor version from ASM's jar manifest, which the shaded jar lacks, and then
     * refuses JAVA_17 configs. ASM 9.N reads class files up to Java 16+N: take it from there.
     */
    private static void fixAsmVersion() throws ReflectiveOperationException {
        Field minor = ASM.class.getDeclaredField("implMinorVersion");
        minor.setAccessible(true);
        if (ASM.getApiVersionMajor() == 9 && minor.getInt(null) == 0) {
            minor.setInt(null, Math.max(0, ASM.getMaxSupportedClassVersionMajor() - 44 - 16));
        }
    }

    /** Config name to mod id, from the "mixins" of every fabric.mod.json (names, or objects with "config"). */
    private static Map<String, String> configsFromModFiles() throws Exception {
        Map<String, String> configs = new LinkedHashMap<>();
        Enumeration<URL> files = AgentService.LOADER.getResources("fabric.mod.json");
        for (URL url : Collections.list(files)) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                if (!mod.has("mixins")) {
                    continue;
                }
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    configs.put(entry.isJsonObject()
                            ? entry.getAsJsonObject().get("config").getAsString()
                            : entry.getAsString(), mod.get("id").getAsString());
                }
            }
        }
        return configs;
    }

    /** A ClassFileTransformer's exceptions vanish inside the JVM, so a failure is told and ends it here. */
    static void fail(String what, Throwable t) {
        System.out.flush();
        System.err.println("[standin-host] " + what + ": " + t);
        t.printStackTrace();
        System.err.flush();
        Runtime.getRuntime().halt(1);
    }

    private record Transformer(IMixinTransformer mixins, Set<String> targets) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefining,
                ProtectionDomain domain, byte[] bytes) {
            if (internalName == null || redefining != null) {
                return null;
            }
            String name = internalName.replace('/', '.');
            if (!targets.contains(name)) {
                return null;
            }
            try {
                byte[] result = mixins.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                fail("applying mixins to " + name + " failed", t);
                return null;
            }
        }
    }
}

package net.minecraft.launchwrapper;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

/**
 * Stand-in for LaunchWrapper with MixinBooter: a Java agent that boots the real Mixin, calls the
 * mod's connector (named by the agent's argument or a jar manifest's MixinConnector attribute) and
 * applies the registered mixins to every class that is not a library's as it loads.
 */
public final class MixinAgent {

    /**
     * A fixed list of prefixes left untransformed, unlike LaunchWrapper, whose class loader keeps
     * class and transformer exclusion lists that code can extend at runtime.
     */
    private static final String[] LIBRARIES = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "com/llamalad7/",
        "org/objectweb/", "org/apache/", "com/google/", "it/unimi/", "org/junit/", "org/opentest4j/",
        "org/apiguardian/", "net/minecraft/launchwrapper/"
    };

    private MixinAgent() {}

    public static void premain(String arg, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        for (String connector : connectors(arg)) {
            ((IMixinConnector) Class.forName(connector).newInstance()).connect();
        }
        AgentMixinService.enterDefaultPhase();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Transforms first loads by any loader other than the bootstrap one, whereas
                // LaunchWrapper transforms only the classes its own LaunchClassLoader loads.
                if (loader == null || name == null || redefined != null || isLibrary(name)) {
                    return null;
                }
                String className = name.replace('/', '.');
                return AgentMixinService.transformer().transformClassBytes(className, className, bytes);
            }
        });
    }

    private static boolean isLibrary(String name) {
        for (String prefix : LIBRARIES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> connectors(String arg) throws Exception {
        if (arg != null && !arg.isEmpty()) {
            return Collections.singletonList(arg);
        }
        List<String> names = new ArrayList<>();
        Enumeration<URL> manifests = ClassLoader.getSystemResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                String connector = new Manifest(in).getMainAttributes().getValue("MixinConnector");
                if (connector != null) {
                    names.add(connector);
                }
            }
        }
        return names;
    }
}

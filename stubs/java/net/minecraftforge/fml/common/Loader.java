package net.minecraftforge.fml.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Stand-in for FML 1.12.2: finds the mod in the class folder that holds its mcmod.info, reads the classes' annotations
 * without loading them, then syncs each @Config class, builds the @Mod class and sets its
 * @Mod.Instance field, and registers each @Mod.EventBusSubscriber on the event bus.
 */
public final class Loader {
    private static final Logger LOGGER = LogManager.getLogger("FML");

    private Loader() {}

    public static void loadMods() throws Exception {
        URL info = Loader.class.getClassLoader().getResource("mcmod.info");
        List<String> configs = new ArrayList<>();
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (byte[] bytes : classFiles(info)) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
            for (AnnotationNode annotation : node.visibleAnnotations != null ? node.visibleAnnotations : new ArrayList<AnnotationNode>()) {
                String name = Type.getObjectType(node.name).getClassName();
                if (annotation.desc.equals(Type.getDescriptor(Config.class))) {
                    configs.add(name);
                } else if (annotation.desc.equals(Type.getDescriptor(Mod.class))) {
                    mods.add(name);
                } else if (annotation.desc.equals(Type.getDescriptor(Mod.EventBusSubscriber.class))) {
                    subscribers.add(name);
                }
            }
        }
        for (String name : configs) {
            ConfigManager.register(Class.forName(name));
        }
        // FML also calls the mod's @Mod.EventHandler methods with the pre-init, init and post-init
        // events; this stub builds the instance and calls none of them.
        for (String name : mods) {
            Class<?> modClass = Class.forName(name);
            Mod mod = modClass.getAnnotation(Mod.class);
            Object instance = modClass.newInstance();
            for (Field field : modClass.getFields()) {
                if (field.isAnnotationPresent(Mod.Instance.class)) {
                    field.set(null, instance);
                }
            }
            JsonObject metadata = metadata(info, mod.modid());
            LOGGER.info("Constructed mod {} {} ({}), requires {}", metadata.get("name").getAsString(),
                metadata.get("version").getAsString(), mod.modid(), metadata.get("requiredMods"));
        }
        // FML registers a subscriber only for the sides its annotation lists; this stub registers
        // every one.
        for (String name : subscribers) {
            MinecraftForge.EVENT_BUS.register(Class.forName(name));
        }
    }

    private static JsonObject metadata(URL info, String modid) throws IOException {
        try (InputStream in = info.openStream()) {
            for (JsonElement entry : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (entry.getAsJsonObject().get("modid").getAsString().equals(modid)) {
                    return entry.getAsJsonObject();
                }
            }
        }
        throw new IllegalStateException("mcmod.info has no entry for " + modid);
    }

    /** Every class file in the folder that holds mcmod.info. */
    private static List<byte[]> classFiles(URL info) throws IOException, URISyntaxException {
        List<byte[]> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get(info.toURI()).getParent())) {
            for (Object file : files.filter(path -> path.toString().endsWith(".class")).toArray()) {
                classes.add(Files.readAllBytes((Path) file));
            }
        }
        return classes;
    }
}

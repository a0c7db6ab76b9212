package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for Forge 1.12.2: keeps each @Config class's public static fields in
 * config/MODID.cfg under the working folder. The file is written from the fields (names, comments,
 * ranges) when missing; loading refuses a value outside a field's @Config.RangeInt.
 */
public final class ConfigManager {
    private static final Logger LOGGER = LogManager.getLogger("Forge");
    private static final Map<String, Class<?>> CONFIGS = new ConcurrentHashMap<>();

    private ConfigManager() {}

    /** Called by the loader for each @Config class it finds. */
    public static void register(Class<?> configClass) {
        String modid = configClass.getAnnotation(Config.class).modid();
        CONFIGS.put(modid, configClass);
        sync(modid, Config.Type.INSTANCE);
    }

    /** Loads the mod's config file into its fields, writing the file first when it is missing. */
    public static void sync(String modid, Config.Type type) {
        Class<?> configClass = CONFIGS.get(modid);
        if (configClass == null) {
            return;
        }
        File file = new File("config", modid + ".cfg");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
                    out.println("# Configuration file");
                    out.println();
                    write(out, null, configClass, true, "");
                }
            }
            Map<String, String> values = new HashMap<>();
            Deque<String> categories = new ArrayDeque<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                if (text.endsWith("{")) {
                    categories.addLast(path(categories, unquote(text.substring(0, text.length() - 1))));
                } else if (text.equals("}")) {
                    categories.pollLast();
                } else {
                    int equals = text.indexOf('=');
                    String name = unquote(text.substring(text.indexOf(':') + 1, equals));
                    values.put(path(categories, name), text.substring(equals + 1).trim());
                }
            }
            load(values, null, configClass, true, "");
        } catch (IOException | IllegalAccessException e) {
            throw new RuntimeException("Could not sync config " + file, e);
        }
    }

    private static String path(Deque<String> categories, String name) {
        return categories.isEmpty() ? name : categories.peekLast() + "\t" + name;
    }

    private static String unquote(String text) {
        text = text.trim();
        return text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    private static String name(Field field) {
        Config.Name name = field.getAnnotation(Config.Name.class);
        return name != null ? name.value() : field.getName();
    }

    private static boolean isEntry(Field field) {
        return field.getType().isPrimitive() || field.getType() == String.class;
    }

    private static boolean isConfigField(Field field, boolean statics) {
        return Modifier.isStatic(field.getModifiers()) == statics;
    }

    private static void write(PrintWriter out, Object owner, Class<?> type, boolean statics, String indent)
            throws IllegalAccessException {
        // Forge files top-level static fields under the @Config category, general by default; this
        // stub writes and reads them at the top level with no category.
        for (Field field : type.getFields()) {
            if (!isConfigField(field, statics)) {
                continue;
            }
            Config.Comment comment = field.getAnnotation(Config.Comment.class);
            if (comment != null) {
                for (String line : comment.value()) {
                    out.println(indent + "# " + line);
                }
            }
            if (isEntry(field)) {
                Config.RangeInt range = field.getAnnotation(Config.RangeInt.class);
                if (range != null) {
                    out.println(indent + "# Min: " + range.min());
                    out.println(indent + "# Max: " + range.max());
                }
                String kind = field.getType() == int.class ? "I" : field.getType() == boolean.class ? "B" : "S";
                out.println(indent + kind + ":\"" + name(field) + "\"=" + field.get(owner));
            } else {
                out.println(indent + "\"" + name(field) + "\" {");
                write(out, field.get(owner), field.getType(), false, indent + "    ");
                out.println(indent + "}");
            }
            out.println();
        }
    }

    private static void load(Map<String, String> values, Object owner, Class<?> type, boolean statics, String prefix)
            throws IllegalAccessException {
        for (Field field : type.getFields()) {
            if (!isConfigField(field, statics)) {
                continue;
            }
            String key = prefix + name(field);
            if (!isEntry(field)) {
                load(values, field.get(owner), field.getType(), false, key + "\t");
                continue;
            }
            String value = values.get(key);
            if (value == null) {
                continue;
            }
            // Forge also handles double, enum, array and map fields; this stub parses only int and
            // boolean values.
            if (field.getType() == int.class) {
                Config.RangeInt range = field.getAnnotation(Config.RangeInt.class);
                int min = range != null ? range.min() : Integer.MIN_VALUE;
                int max = range != null ? range.max() : Integer.MAX_VALUE;
                try {
                    int number = Integer.parseInt(value);
                    if (number >= min && number <= max) {
                        field.setInt(owner, number);
                        continue;
                    }
                } catch (NumberFormatException ignored) {
                    // refused below
                }
                LOGGER.warn("Config '{}': value {} is not a number in [{}, {}]; keeping {}",
                    name(field), value, min, max, field.get(owner));
            } else if (field.getType() == boolean.class) {
                if (value.equals("true") || value.equals("false")) {
                    field.setBoolean(owner, Boolean.parseBoolean(value));
                } else {
                    LOGGER.warn("Config '{}': value {} is not true or false; keeping {}",
                        name(field), value, field.get(owner));
                }
            } else {
                field.set(owner, value);
            }
        }
    }
}

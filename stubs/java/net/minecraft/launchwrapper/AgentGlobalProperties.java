package net.minecraft.launchwrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** Stand-in for LaunchWrapper's blackboard: Mixin's global properties in a map. */
public class AgentGlobalProperties implements IGlobalPropertyService {

    private static final class Key implements IPropertyKey {
        private final String name;

        private Key(String name) {
            this.name = name;
        }
    }

    private final Map<String, Key> keys = new ConcurrentHashMap<>();
    private final Map<Key, Object> values = new ConcurrentHashMap<>();

    @Override
    public IPropertyKey resolveKey(String name) {
        return keys.computeIfAbsent(name, Key::new);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) values.get(key);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        // A null value throws NullPointerException here, as ConcurrentHashMap refuses nulls,
        // whereas LaunchWrapper's blackboard is a plain HashMap that takes them.
        values.put((Key) key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        Object value = values.get(key);
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = values.get(key);
        return value != null ? value.toString() : defaultValue;
    }
}

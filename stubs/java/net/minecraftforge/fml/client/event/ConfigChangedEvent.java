package net.minecraftforge.fml.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

/** Stand-in for Forge 1.12.2: posted when a mod's config was changed. */
public class ConfigChangedEvent extends Event {
    private final String modID;

    /**
     * Forge's constructor also takes configID, isWorldRunning and requiresMcRestart.
     */
    public ConfigChangedEvent(String modID) {
        this.modID = modID;
    }

    public String getModID() {
        return modID;
    }

    public static class OnConfigChangedEvent extends ConfigChangedEvent {
        public OnConfigChangedEvent(String modID) {
            super(modID);
        }
    }
}

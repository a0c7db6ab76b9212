package zone.rong.mixinbooter.service;

import java.util.Arrays;

/**
 * Stand-in for MixinBooter: the installed mods are listed, comma-separated, in the system property
 * "installedMods"; both Better Caves and Better Mineshafts by default.
 */
public final class ModDiscoverer {
    private ModDiscoverer() {}

    public static boolean isModPresent(String modid) {
        String mods = System.getProperty("installedMods", "bettercaves,bettermineshafts");
        return Arrays.asList(mods.split(",")).contains(modid);
    }
}

/*
 * Runs the mod load from an absent config file and checks the comment, range and default written
 * for two settings. It then edits the file by hand and posts two change events. The one for
 * another mod id must leave the values untouched. The one for this mod must load the in-range flag
 * and refuse the out-of-range share count with one logged message.
 */
package com.dornero.cavespeedthing.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.LogCapture;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Loader;

import org.junit.jupiter.api.Test;

/** The config file built from the fields, and the @Mod instance, loaded as FML loads the mod. */
class ForgeConfigHandlerTest {

    /**
     * Keys as written in the file, with type prefix and quoted name, so replacing key plus value
     * changes exactly one entry.
     */
    private static final String SHARES = "I:\"Carving Max Shares Per Chunk\"=";
    private static final String NOISE_LOG = "B:\"Log Noise Split Stats\"=";

    @Test
    void outOfRangeValueIsRefusedAndOnlyThisModsChangeEventSyncs() throws Exception {
        Path file = Paths.get("config", "cavespeedthing.cfg");
        // Deleting first makes the load write a fresh file from the field defaults.
        Files.deleteIfExists(file);
        Loader.loadMods();
        assertNotNull(CaveSpeedThing.instance);

        String written = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(written.contains("# Maximum number of parallel shares a cave/cavern carving task can split into.\n"
            + "    # Lower values reduce ForkJoin overhead by batching subsections together.\n"), written);
        assertTrue(written.contains("# Min: 1\n    # Max: 16\n    " + SHARES + "8\n"), written);
        assertTrue(written.contains(NOISE_LOG + "false\n"), written);

        Files.write(file, written.replace(SHARES + "8", SHARES + "40").replace(NOISE_LOG + "false", NOISE_LOG + "true")
            .getBytes(StandardCharsets.UTF_8));
        // This event names another mod, so the flag checked next keeps its default false.
        MinecraftForge.EVENT_BUS.post(new ConfigChangedEvent.OnConfigChangedEvent("othermod"));
        assertFalse(ForgeConfigHandler.server.logging.logNoiseSplitStats);

        List<String> lines = LogCapture.during(() ->
            MinecraftForge.EVENT_BUS.post(new ConfigChangedEvent.OnConfigChangedEvent("cavespeedthing")));
        assertTrue(ForgeConfigHandler.server.logging.logNoiseSplitStats);
        // 40 is above the Max of 16, so the setting keeps its default 8.
        assertEquals(8, ForgeConfigHandler.server.carvingMaxShares);
        assertEquals(1, LogCapture.count(lines, "Config 'Carving Max Shares Per Chunk': value 40 is not a number in [1, 16]"), lines.toString());
    }
}

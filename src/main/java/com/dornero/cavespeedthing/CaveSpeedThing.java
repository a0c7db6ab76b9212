/*
 * Declares the Forge mod entry point using the ids from Reference, requires mixinbooter to load
 * first, accepts clients of any version, and exposes one shared log4j logger.
 */
package com.dornero.cavespeedthing;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(
    modid = Reference.MOD_ID,
    name = Reference.MOD_NAME,
    version = Reference.VERSION,
    dependencies = "required-after:mixinbooter",
    acceptableRemoteVersions = "*",
    useMetadata = true)
public class CaveSpeedThing {
  public static final Logger LOGGER = LogManager.getLogger();

  @SuppressWarnings("unused")
  @Mod.Instance(Reference.MOD_ID)
  public static CaveSpeedThing instance;
}

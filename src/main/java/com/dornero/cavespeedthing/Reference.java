/*
 * Holds the constant mod id, display name and version that the @Mod annotation reads.
 */
package com.dornero.cavespeedthing;

public class Reference {
  public static final String MOD_ID = "cavespeedthing";
  public static final String MOD_NAME = "CaveSpeedThing";
  public static final String VERSION = "2.1";

  private Reference() {}
}

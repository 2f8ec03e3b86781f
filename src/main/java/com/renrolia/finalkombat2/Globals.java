/*
 * Two mutable static settings shared across the program, both starting at zero.
 */
package com.renrolia.finalkombat2;

public final class Globals {
    
  public static byte language = 0;
  
  public static int extraTileRows = 0;

}

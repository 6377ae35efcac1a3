package com.mediatek.magt;

/**
 * The process's own init record, kept by MAGTInitProvider and reused by every client.
 */
public class MAGTInitCache extends SystemInit {
}

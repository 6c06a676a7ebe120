// Stand-in for the Netless whiteboard's Appliance: the names of the drawing tools used here.
package com.herewhite.sdk.domain;

public class Appliance {
    public static final String PENCIL = "pencil";
    public static final String ERASER = "eraser";
}

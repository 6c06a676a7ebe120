// Stand-in for SVGAPlayer's SVGAVideoEntity: the loaded animation file. Its frames are not decoded here;
// it plays as a timeline of FRAMES frames at FPS.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public static final int FPS = 20;
    public static final int FRAMES = 40;
    private final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public int getFrames() {
        return FRAMES;
    }

    public int getFPS() {
        return FPS;
    }

    public int getSize() {
        return data.length;
    }
}

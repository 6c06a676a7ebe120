// Stand-in for the image moderation service (img_censor, user-defined rules): decodes the picture it receives and
// refuses it when it looks like one of the operator's banned pictures (data "bannedImages": Base64 PNG/JPEG files),
// compared by an 8x8 average hash so a re-compressed or re-scaled copy still matches.
package com.gartemex.siyu.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

final class ImageCensor {
    private ImageCensor() {
    }

    /** Hashes within this many differing bits count as the same picture. */
    private static final int SAME = 6;

    /** The service's answer to a picture sent as Base64 in "image". */
    static JsonObject check(State st, LocalServer.Req r) {
        Long hash = hash(r.s("image"));
        if (hash == null) return J.obj("error_code", 216201, "error_msg", "image format error");
        for (JsonElement b : st.list("bannedImages")) {
            Long banned = hash(b.getAsString());
            if (banned != null && Long.bitCount(banned ^ hash) <= SAME)
                return J.obj("conclusion", "不合规", "conclusionType", 2);
        }
        return J.obj("conclusion", "合规", "conclusionType", 1);
    }

    /** The average hash of a Base64 picture: one bit per cell of an 8x8 grey copy, set when brighter than the mean. */
    private static Long hash(String base64) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (img == null) return null;
            BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = small.createGraphics();
            g.drawImage(img, 0, 0, 8, 8, null);
            g.dispose();
            int[] px = small.getRaster().getPixels(0, 0, 8, 8, (int[]) null);
            long sum = 0;
            for (int p : px) sum += p;
            long bits = 0;
            for (int i = 0; i < 64; i++) if (px[i] * 64L > sum) bits |= 1L << i;
            return bits;
        } catch (Exception e) {
            return null;
        }
    }
}

package com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender;

import android.graphics.Bitmap;

/**
 * Bitmap work on 64x64 skins (64x32 is the old format). Every method returns a new ARGB_8888
 * bitmap and leaves its input untouched; scaling is nearest neighbour.
 */
public class SkinRender {

    private static final int SIZE = 64;
    private static final int HEAD_SCALE = 8;
    private static final int AVATAR_SCALE = 20;
    private static final int BODY_SCALE = 8;

    // second-layer part {x, y, w, h} followed by the first-layer part {x, y} it covers
    private static final int[][] LAYERS = {
            {32, 0, 32, 16, 0, 0},    // hat over head
            {16, 32, 24, 16, 16, 16}, // jacket over body
            {40, 32, 16, 16, 40, 16}, // right sleeve over right arm
            {48, 48, 16, 16, 32, 48}, // left sleeve over left arm
            {0, 32, 16, 16, 0, 16},   // right trousers over right leg
            {0, 48, 16, 16, 16, 48}   // left trousers over left leg
    };

    public static boolean isOldSkin(Bitmap b) {
        return b != null && b.getWidth() == 2 * b.getHeight();
    }

    public static Bitmap convertSkin(Bitmap b) {
        int[] px = new int[SIZE * SIZE];
        b.getPixels(px, 0, SIZE, 0, 0, SIZE, SIZE / 2);
        // left leg from the right leg, left arm from the right arm
        mirrorLimb(px, 0, 16, 16, 48);
        mirrorLimb(px, 40, 16, 32, 48);
        return create(px, SIZE, SIZE);
    }

    public static Bitmap checkSameParts(Bitmap b) {
        int[] px = pixels(b);
        for (int[] l : LAYERS) {
            boolean same = true;
            for (int y = 0; y < l[3] && same; y++) {
                for (int x = 0; x < l[2]; x++) {
                    if (px[(l[1] + y) * SIZE + l[0] + x] != px[(l[5] + y) * SIZE + l[4] + x]) {
                        same = false;
                        break;
                    }
                }
            }
            if (same) {
                for (int y = 0; y < l[3]; y++) {
                    for (int x = 0; x < l[2]; x++) {
                        px[(l[1] + y) * SIZE + l[0] + x] = 0;
                    }
                }
            }
        }
        return create(px, SIZE, SIZE);
    }

    public static Bitmap getHeadFrontOfSkin(Bitmap b) {
        return head(b, HEAD_SCALE);
    }

    public static Bitmap renderFrontHead(Bitmap b) {
        return head(b, AVATAR_SCALE);
    }

    public static Bitmap renderBodyFront(Bitmap b) {
        int[] px = pixels(b);
        int aw = isSteveSkin(b) ? 4 : 3;
        int[] out = new int[16 * 32];
        // head, body, right arm (viewer's left), left arm, right leg, left leg; each then its second layer
        part(px, 8, 8, 8, 8, out, 16, 4, 0);
        part(px, 40, 8, 8, 8, out, 16, 4, 0);
        part(px, 20, 20, 8, 12, out, 16, 4, 8);
        part(px, 20, 36, 8, 12, out, 16, 4, 8);
        part(px, 44, 20, aw, 12, out, 16, 4 - aw, 8);
        part(px, 44, 36, aw, 12, out, 16, 4 - aw, 8);
        part(px, 36, 52, aw, 12, out, 16, 12, 8);
        part(px, 52, 52, aw, 12, out, 16, 12, 8);
        part(px, 4, 20, 4, 12, out, 16, 4, 20);
        part(px, 4, 36, 4, 12, out, 16, 4, 20);
        part(px, 20, 52, 4, 12, out, 16, 8, 20);
        part(px, 4, 52, 4, 12, out, 16, 8, 20);
        return scale(out, 16, 32, BODY_SCALE);
    }

    public static Bitmap renderBackFront(Bitmap b) {
        int[] px = pixels(b);
        int aw = isSteveSkin(b) ? 4 : 3;
        int[] out = new int[16 * 32];
        // seen from behind the left limbs are on the viewer's left
        part(px, 24, 8, 8, 8, out, 16, 4, 0);
        part(px, 56, 8, 8, 8, out, 16, 4, 0);
        part(px, 32, 20, 8, 12, out, 16, 4, 8);
        part(px, 32, 36, 8, 12, out, 16, 4, 8);
        part(px, 40 + aw, 52, aw, 12, out, 16, 4 - aw, 8);
        part(px, 56 + aw, 52, aw, 12, out, 16, 4 - aw, 8);
        part(px, 48 + aw, 20, aw, 12, out, 16, 12, 8);
        part(px, 48 + aw, 36, aw, 12, out, 16, 12, 8);
        part(px, 28, 52, 4, 12, out, 16, 4, 20);
        part(px, 12, 52, 4, 12, out, 16, 4, 20);
        part(px, 12, 20, 4, 12, out, 16, 8, 20);
        part(px, 12, 36, 4, 12, out, 16, 8, 20);
        return scale(out, 16, 32, BODY_SCALE);
    }

    public static Bitmap overlay(Bitmap a, Bitmap b) {
        int w = a.getWidth() + b.getWidth();
        int h = Math.max(a.getHeight(), b.getHeight());
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pa = pixels(a);
        int[] pb = pixels(b);
        result.setPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        result.setPixels(pb, 0, b.getWidth(), a.getWidth(), 0, b.getWidth(), b.getHeight());
        return result;
    }

    /**
     * Slim skins leave the right arm's back face 3 px wide, so its fourth column (x 55) is empty.
     */
    public static boolean isSteveSkin(Bitmap b) {
        for (int y = 20; y < 32; y++) {
            if ((b.getPixel(55, y) >>> 24) != 0) return true;
        }
        return false;
    }

    private static Bitmap head(Bitmap b, int scale) {
        int[] px = pixels(b);
        int[] out = new int[8 * 8];
        part(px, 8, 8, 8, 8, out, 8, 0, 0);
        part(px, 40, 8, 8, 8, out, 8, 0, 0);
        return scale(out, 8, 8, scale);
    }

    // copies the six faces of a 4x4x12 limb mirrored: faces flipped, outer and inner sides swapped
    private static void mirrorLimb(int[] px, int sx, int sy, int dx, int dy) {
        mirror(px, sx + 4, sy, 4, 4, dx + 4, dy);
        mirror(px, sx + 8, sy, 4, 4, dx + 8, dy);
        mirror(px, sx, sy + 4, 4, 12, dx + 8, dy + 4);
        mirror(px, sx + 4, sy + 4, 4, 12, dx + 4, dy + 4);
        mirror(px, sx + 8, sy + 4, 4, 12, dx, dy + 4);
        mirror(px, sx + 12, sy + 4, 4, 12, dx + 12, dy + 4);
    }

    private static void mirror(int[] px, int sx, int sy, int w, int h, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[(dy + y) * SIZE + dx + x] = px[(sy + y) * SIZE + sx + w - 1 - x];
            }
        }
    }

    // draws a part of the skin over a picture ow pixels wide (alpha over)
    private static void part(int[] px, int sx, int sy, int w, int h, int[] out, int ow, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (dy + y) * ow + dx + x;
                out[i] = blend(px[(sy + y) * SIZE + sx + x], out[i]);
            }
        }
    }

    private static int blend(int top, int bottom) {
        int ta = top >>> 24;
        if (ta == 255) return top;
        if (ta == 0) return bottom;
        int ba = (bottom >>> 24) * (255 - ta) / 255;
        int a = ta + ba;
        int r = (((top >> 16) & 0xff) * ta + ((bottom >> 16) & 0xff) * ba) / a;
        int g = (((top >> 8) & 0xff) * ta + ((bottom >> 8) & 0xff) * ba) / a;
        int bl = ((top & 0xff) * ta + (bottom & 0xff) * ba) / a;
        return (a << 24) | (r << 16) | (g << 8) | bl;
    }

    private static Bitmap scale(int[] px, int w, int h, int f) {
        int[] out = new int[w * f * h * f];
        for (int y = 0; y < h * f; y++) {
            for (int x = 0; x < w * f; x++) {
                out[y * w * f + x] = px[(y / f) * w + x / f];
            }
        }
        return create(out, w * f, h * f);
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private static Bitmap create(int[] px, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }
}

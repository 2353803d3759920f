package com.norlavik.skinsyoutubersforminecraftpe;

import static com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;

/** SkinRender's rules on skin bitmaps. */
public class SkinRenderTest extends AppTest {

    // every pixel its own opaque colour
    static Bitmap skin(int h) {
        Bitmap b = Bitmap.createBitmap(64, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) for (int x = 0; x < 64; x++) b.setPixel(x, y, 0xff000000 | y << 8 | x);
        return b;
    }

    static Bitmap file(String name) {
        return BitmapFactory.decodeFile("stubs/server/data/skins/" + name + ".png");
    }

    @Test
    public void convertsHeadsSlimArmsSamePartsAndNull() {
        assertFalse(isOldSkin(null));

        // 64x32 to 64x64: top half kept, left leg and arm are the right ones mirrored
        Bitmap old = skin(32);
        assertTrue(isOldSkin(old));
        Bitmap c = convertSkin(old);
        assertFalse(isOldSkin(c));
        assertEquals(Bitmap.Config.ARGB_8888, c.getConfig());
        assertEquals(64, c.getHeight());
        assertEquals(32, old.getHeight());
        for (int y = 0; y < 32; y++) assertEquals(old.getPixel(y * 2, y), c.getPixel(y * 2, y));
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 4; x++) {
                assertEquals(old.getPixel(7 - x, 20 + y), c.getPixel(20 + x, 52 + y));   // leg front
                assertEquals(old.getPixel(3 - x, 20 + y), c.getPixel(24 + x, 52 + y));   // outer side to inner
                assertEquals(old.getPixel(47 - x, 20 + y), c.getPixel(36 + x, 52 + y));  // arm front
                assertEquals(old.getPixel(55 - x, 20 + y), c.getPixel(44 + x, 52 + y));  // arm back
            }
        }
        assertEquals(old.getPixel(4, 16), c.getPixel(23, 48));                           // leg top

        // a hat that repeats the head goes, a differing jacket stays; the input is kept
        Bitmap s = skin(64);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 32; x++) s.setPixel(32 + x, y, s.getPixel(x, y));
        Bitmap same = checkSameParts(s);
        assertEquals(0, same.getPixel(40, 8));
        assertEquals(s.getPixel(20, 36), same.getPixel(20, 36));
        assertEquals(s.getPixel(8, 8), s.getPixel(40, 8));

        // heads: the face under the hat's transparent pixels, one size for every skin
        Bitmap hat = skin(64);
        hat.setPixel(40, 8, 0);
        Bitmap head = getHeadFrontOfSkin(hat);
        assertEquals(hat.getPixel(8, 8), head.getPixel(0, 0));
        assertEquals(hat.getPixel(41, 8), head.getPixel(head.getWidth() / 8, 0));
        assertEquals(head.getWidth(), getHeadFrontOfSkin(file("2-slim")).getWidth());
        assertEquals(renderFrontHead(hat).getWidth(), renderFrontHead(file("0-classic")).getWidth());

        // slim: 3-px arms, found by the arm's empty fourth column
        Bitmap slim = file("2-slim");
        assertTrue(isSteveSkin(file("0-classic")));
        assertFalse(isSteveSkin(slim));
        Bitmap front = renderBodyFront(slim);
        int px = front.getWidth() / 16;
        assertEquals(0, front.getPixel(0, px * 10) >>> 24);
        assertNotEquals(0, front.getPixel(px, px * 10) >>> 24);
        assertNotEquals(0, renderBodyFront(file("0-classic")).getPixel(0, px * 10) >>> 24);
    }
}

/*
 * Checks that liking a skin in its preview marks it as a favourite and that the local skins server
 * receives one like per skin, however often the heart or ControllerApi.setLikes is used. The
 * server's count is read over HTTP through likes(), and each test compares it with a count taken
 * before acting. The test server in the inherited mServer is stopped and restarted on the same
 * port to simulate an unreachable server. The restart sits in a finally block so that later tests
 * always get a running server back.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.google.gson.Gson;
import com.norlavik.skinsyoutubersforminecraftpe.data.dto.SkinsInfoData;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.network.ControllerApi;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.PreviewSkin;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Test;

import skinsserver.SkinsServer;

/** Job 4 and 18: a like reaches the server once per skin. */
public class LikeTest extends AppTest {

    // the server's like count of a skin (asking also counts a view)
    static int likes(int id) throws Exception {
        // The skin id goes into the query string of the get_new action. The host and path prefix
        // come from MyConfig.ServerIp, which is why the server must be restarted on the same port.
        URL url = new URL(MyConfig.ServerIp + "project/api.php?act=get_new&type=Youtubers2021&id=" + id);
        // Gson maps the JSON answer onto SkinsInfoData, whose likes field is text, so it is parsed
        // here. A missing or non-numeric value makes parseInt throw, which fails the calling test.
        return Integer.parseInt(new Gson().fromJson(new InputStreamReader(url.openStream()), SkinsInfoData.class).likes);
    }

    /**
     * Heart clicks alternate between favourite and not favourite, but only the first like reaches
     * the server.
     */
    @Test
    public void heartKeepsFavouriteAndSendsTheFirstLikeOnly() throws Exception {
        // This reuses PreviewTest's helpers. The preview is opened from grid position 26, and
        // loaded() waits until the counts are visible and the progress bar is gone.
        PreviewSkin p = PreviewTest.open(PreviewTest.start(), 26);
        PreviewTest.loaded(p);
        // The shown count is read before any click, so that the expected number after one like is
        // exactly shown + 1.
        int shown = Integer.parseInt(PreviewTest.text(p, R.id.count_likes_card_item));
        // This read adds a view on the server but no like, so it is a valid baseline for likes.
        int server = likes(26);
        PreferencesManager prefs = PreferencesManager.getInstance();

        // click() also advances the main looper by 100 ms so that work posted by the click can
        // run.
        PreviewTest.click(p, R.id.preview_set_like);
        assertTrue(prefs.checkFavoritesLike(26));
        // the heart shrinks, turns full and grows back
        ImageView heart = p.requireView().findViewById(R.id.preview_set_like);
        // waitFor keeps polling until both conditions hold: the filled-heart drawable is in place
        // and the scale is back to 1, which means the shrink-and-grow animation has ended.
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_white_24dp && heart.getScaleX() == 1);
        waitFor(() -> PreviewTest.text(p, R.id.count_likes_card_item).equals(String.valueOf(shown + 1)));
        // Exactly one like was added on the server.
        assertEquals(server + 1, likes(26));

        PreviewTest.click(p, R.id.preview_set_like);
        assertFalse(prefs.checkFavoritesLike(26));
        PreviewTest.click(p, R.id.preview_set_like);
        assertTrue(prefs.checkFavoritesLike(26));
        // The pause gives a second request, if one were sent, time to arrive. Without it, a late
        // request could land after the assertion and go unnoticed.
        Thread.sleep(1000);
        assertEquals(server + 1, likes(26));
    }

    /**
     * Calls setLikes directly to cover three cases: repeated calls, a non-200 answer, and no
     * answer at all.
     */
    @Test
    public void setLikesSendsOnceAndClearsTheMarkOnFailure() throws Exception {
        PreferencesManager prefs = PreferencesManager.getInstance();
        int before = likes(27);
        // There are two calls in a row for the same id, and only one may change the server's
        // count.
        ControllerApi.setLikes(27);
        ControllerApi.setLikes(27);
        // Waits for the first like to arrive, then sleeps so that a second request, if one were
        // sent, would also have arrived.
        waitFor(() -> likes(27) == before + 1);
        Thread.sleep(1000);
        assertEquals(before + 1, likes(27));
        // After a successful send the per-skin mark stays set. That mark is what stops later
        // sends.
        assertTrue(prefs.checkLikesForServer(27));

        // an answer other than 200 clears the mark
        ControllerApi.setLikes(MyConfig.MAX_SKINS + 1);
        waitFor(() -> !prefs.checkLikesForServer(MyConfig.MAX_SKINS + 1));

        // no answer: the mark is cleared, and the like goes out again once the server is back
        int port = mServer.getAddress().getPort();
        mServer.stop(0);
        try {
            ControllerApi.setLikes(28);
            // The mark is already set when setLikes returns, before the request has failed.
            assertTrue(prefs.checkLikesForServer(28));
            waitFor(() -> !prefs.checkLikesForServer(28));
        } finally {
            // The server restarts with the default data folder.
            mServer = SkinsServer.start(port, new File("stubs/server/data"));
        }
        int back = likes(28);
        // The failed attempt cleared the mark, so this call sends the like again and the count
        // rises by one.
        ControllerApi.setLikes(28);
        waitFor(() -> likes(28) == back + 1);
    }
}

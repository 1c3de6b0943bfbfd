/*
 * Checks each video screen on a 1920 by 1080 landscape screen: how it lays out, what the loop and
 * close-button flags change, and which callback the game gets. A video call shows a dialog once
 * the main looper runs. Its content view holds a layout whose first child is the VideoView and,
 * when there is one, a close button as second child. The public helpers reach those views and end
 * playback, and AppStart reuses them.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;

/** EduVideoHelper and EduVideoPopup: the game's native code calls these statics once AppActivity runs; its callbacks are recorded by NativeGameSide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class VideoScreensTest {
    /**
     * Each screen hands its path or URL to the VideoView unchanged, as the URI checks show.
     */
    static final String FILE = "/sdcard/lesson.mp4";
    static final String URL = "https://media.invalid/song.mp4";

    @Before
    public void startGame() {
        NativeGameSide.calls.clear();
        // The statics are called with an AppActivity running, as in the game.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void removeVideos() {
        // Both are called whatever the test opened, so no screen is left over for the next test.
        EduVideoHelper.removeVideo();
        EduVideoPopup.removeVideo();
    }

    public static Dialog dialog() {
        // Showing the dialog is posted to the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    public static ViewGroup content(Dialog dialog) {
        return dialog.findViewById(android.R.id.content);
    }

    public static ViewGroup layout(Dialog dialog) {
        return (ViewGroup) content(dialog).getChildAt(0);
    }

    /** left, top, right, bottom */
    public static List<Integer> padding(ViewGroup view) {
        return Arrays.asList(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static ShadowVideoView video(Dialog dialog) {
        return shadowOf((VideoView) layout(dialog).getChildAt(0));
    }

    public static void endPlayback(Dialog dialog) {
        // Calls the completion listener directly, as the end of the file would, without a media
        // player.
        video(dialog).getOnCompletionListener().onCompletion(null);
    }

    static void touch(ViewGroup view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void swipe(Dialog dialog, float dx, float dy) {
        // Swipes start at the centre of the 1920 by 1080 screen, so dx and dy give the swipe's
        // length and direction.
        touch(layout(dialog), MotionEvent.ACTION_DOWN, 960, 540);
        touch(layout(dialog), MotionEvent.ACTION_UP, 960 + dx, 540 + dy);
    }

    static void assertCalls(String... calls) {
        assertEquals(Arrays.asList(calls), NativeGameSide.calls);
    }

    @Test
    public void lessonPlaysFullscreenOnceThenCompletes() {
        // Loop 0 and no close button: one play, and the content view holds only the layout.
        EduVideoHelper.playVideoLesson(FILE, 0, 0);
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(FILE, video(dialog).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(dialog).getCurrentVideoState());
        assertEquals(1, content(dialog).getChildCount());

        endPlayback(dialog);
        assertFalse(dialog.isShowing());
        assertCalls("completeCallback");
    }

    @Test
    public void loopingLessonRestartsAndItsCloseButtonQuits() {
        EduVideoHelper.playVideoLesson(FILE, 2, 1);
        Dialog dialog = dialog();
        ((VideoView) layout(dialog).getChildAt(0)).pause();
        endPlayback(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(ShadowVideoView.START, video(dialog).getCurrentVideoState());

        Button close = (Button) content(dialog).getChildAt(1);
        assertTrue(close.getBackground() instanceof BitmapDrawable);
        // The close button is 0.063 of the screen width: 1920 * 0.063 = 120.96, cut to 120 px.
        assertEquals((int) (1920 * 0.063f), close.getLayoutParams().width);
        close.performClick();
        assertCalls("quitCallback");
    }

    @Test
    public void swipesOnALoopingLessonWithCloseButtonGoBackNextOrReload() {
        List<float[]> swipes = Arrays.asList(new float[]{385, 0}, new float[]{-385, 0}, new float[]{0, -361});
        for (float[] swipe : swipes) {
            EduVideoHelper.playVideoLesson(FILE, 1, 1);
            Dialog dialog = dialog();
            // 384 across and 360 down are too short and leave the dialog open; one pixel more, 385
            // across or 361 up, counts.
            swipe(dialog, 384, 360);
            assertTrue(dialog.isShowing());
            swipe(dialog, swipe[0], swipe[1]);
            assertFalse(dialog.isShowing());
        }
        // Right goes back, left goes next and up reloads, and each of these closes the dialog.
        assertCalls("backCallback", "nextCallback", "reloadCallback");

        // No swipes count with loop 1 but no close button, nor with a close button but loop 0, so
        // nothing is added.
        EduVideoHelper.playVideoLesson(FILE, 1, 0);
        swipe(dialog(), 900, 0);
        EduVideoHelper.playVideoLesson(FILE, 0, 1);
        swipe(dialog(), 900, 0);
        assertCalls("backCallback", "nextCallback", "reloadCallback");
    }

    @Test
    public void phonicFillsTopThreeQuartersWithCloseButtonAndCompletes() {
        EduVideoHelper.openVideoPhonic(FILE, 0);
        Dialog dialog = dialog();
        ViewGroup layout = layout(dialog);
        // 1920 minus 480 by 1080 minus 270 leaves a 1440 by 810 video across the top, centred.
        assertEquals(Arrays.asList(240, 0, 240, 270), padding(layout));
        assertTrue(content(dialog).getChildAt(1) instanceof Button);
        // Loop 0 ignores swipes even with a close button.
        swipe(dialog, 900, 0);
        assertTrue(dialog.isShowing());

        endPlayback(dialog);
        assertFalse(dialog.isShowing());
        assertCalls("completeCallback");
    }

    @Test
    public void phonicRepeatsOnlyForLoopOneButSwipesForAnyNonZeroLoop() {
        EduVideoHelper.openVideoPhonic(FILE, 1);
        Dialog dialog = dialog();
        // Loop 1 restarts at the end instead of closing.
        endPlayback(dialog);
        assertTrue(dialog.isShowing());
        swipe(dialog, -900, 0);
        assertFalse(dialog.isShowing());

        EduVideoHelper.openVideoPhonic(FILE, 2);
        // Loop 2 completes at the end like loop 0.
        endPlayback(dialog());
        EduVideoHelper.openVideoPhonic(FILE, 2);
        // Yet loop 2 takes swipes: 400 down reloads, as up does for the lesson.
        swipe(dialog(), 0, 400);
        assertCalls("nextCallback", "completeCallback", "reloadCallback");
    }

    @Test
    public void videoPauseRemovesTheVideoWithoutCallback() {
        EduVideoHelper.playVideoLesson(FILE, 1, 1);
        Dialog dialog = dialog();
        // Closes the lesson without telling the game, unlike the popup's VideoPause.
        EduVideoHelper.VideoPause();
        assertFalse(dialog.isShowing());
        assertCalls();
    }

    @Test
    public void popupIsPlacedFromSceneUnitsAndClosesWhenPlayed() {
        // scene 1280 wide on 1920 px: tile 1.5, video 873 px wide, left (1920 - 873) / 2
        EduVideoPopup.openVideoPopup(URL, 1280, 100, 0);
        Dialog dialog = dialog();
        ViewGroup layout = layout(dialog);
        // Top is y 100 times the 1.5 tile; right matches left, and the bottom is 0.
        assertEquals(Arrays.asList(523, 150, 523, 0), padding(layout));
        assertEquals(URL, video(dialog).getVideoURIString());
        // (10, 10) lies in the padding outside the video, yet a loop 0 popup stays open.
        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(dialog.isShowing());

        endPlayback(dialog);
        assertFalse(dialog.isShowing());
        assertCalls("videoCompletedCallback");
    }

    @Test
    public void loopingPopupRepeatsAndClosesOnlyOnATouchOutsideTheVideo() {
        EduVideoPopup.openVideoPopup(URL, 1280, 100, 1);
        Dialog dialog = dialog();
        // Loop 1 restarts at the end, with no callback.
        endPlayback(dialog);
        // The centre is inside the video, so the touch keeps the popup open.
        touch(layout(dialog), MotionEvent.ACTION_DOWN, 960, 540);
        assertTrue(dialog.isShowing());
        assertCalls();

        // (10, 10) is outside the video, so the popup closes and tells the game.
        touch(layout(dialog), MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(dialog.isShowing());
        assertCalls("removeVideoPopupCallback");
    }

    @Test
    public void videoPauseClosesThePopupAndTellsTheGame() {
        EduVideoPopup.openVideoPopup(URL, 1280, 100, 0);
        Dialog dialog = dialog();
        EduVideoPopup.VideoPause();
        assertFalse(dialog.isShowing());
        assertCalls("removeVideoPopupCallback");
    }
}

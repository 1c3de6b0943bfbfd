package org.cocos2dx.lib;

import static org.cocos2dx.lib.EduVideoHelperTest.assertCalls;
import static org.cocos2dx.lib.EduVideoHelperTest.dialog;
import static org.cocos2dx.lib.EduVideoHelperTest.endPlayback;
import static org.cocos2dx.lib.EduVideoHelperTest.layout;
import static org.cocos2dx.lib.EduVideoHelperTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class EduVideoPopupTest {
    static final String URL = "https://media.invalid/song.mp4";

    @Before
    public void startGame() {
        NativeGameSide.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void removeVideo() {
        EduVideoPopup.removeVideo();
    }

    @Test
    public void popupIsPlacedFromSceneUnitsAndClosesWhenPlayed() {
        // scene 1280 wide on 1920 px: tile 1.5, video 873 px wide, left (1920 - 873) / 2
        EduVideoPopup.openVideoPopup(URL, 1280, 100, 0);
        Dialog dialog = dialog();
        ViewGroup layout = layout(dialog);
        assertEquals(Arrays.asList(523, 150, 523, 0), Arrays.asList(layout.getPaddingLeft(),
                layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom()));
        assertEquals(URL, EduVideoHelperTest.video(dialog).getVideoURIString());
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
        endPlayback(dialog);
        touch(layout(dialog), MotionEvent.ACTION_DOWN, 960, 540);
        assertTrue(dialog.isShowing());
        assertCalls();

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

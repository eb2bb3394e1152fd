/*
 * Boots MainActivity with every media source reporting a 1000 ms duration, lets queued main-looper
 * work run, and then prints the visible view tree from the decor view down.
 */
package com.ixlefen.dwonkinatelefon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (README): Robolectric hosts the real MainActivity and the screen it shows is printed.
 * Robolectric has no media decoder, so one is stood in, as a device would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class Uruchom {
    @Test
    public void uruchom() {
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling first lets work posted during setup change the tree before it is printed.
        ShadowLooper.idleMainLooper();
        pokaz(activity.getWindow().getDecorView(), "");
    }

    private static void pokaz(View widok, String wciecie) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (widok.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are printed in quotes.
        String tekst = widok instanceof TextView ? " \"" + ((TextView) widok).getText() + "\"" : "";
        System.out.println(wciecie + widok.getClass().getSimpleName() + tekst);
        if (widok instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) widok).getChildCount(); i++) {
                // Each level adds two spaces of indent.
                pokaz(((ViewGroup) widok).getChildAt(i), wciecie + "  ");
            }
        }
    }
}

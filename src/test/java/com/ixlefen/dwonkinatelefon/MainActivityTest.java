/*
 * Drives the real MainActivity under Robolectric and checks what the user sees and what the app
 * writes. It covers the start banner and prepared player, the per-category sound buttons, play and
 * stop in the sound dialog, and setting a sound as ringtone, notification or alarm. It also covers
 * the WRITE_SETTINGS and storage permission paths, back handling and sharing a copied file. Every
 * test begins in uruchom with a freshly built activity. The helpers find buttons by exact label by
 * walking the content view, so the labels passed in must match as displayed, leading space
 * included.
 */
package com.ixlefen.dwonkinatelefon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt by uruchom before every test, so no test sees dialogs or screens left by another.
     */
    private MainActivity activity;

    @Before
    public void uruchom() {
        // Every data source reports a 1000 ms duration and no preparation delay, so players
        // prepare at once instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs the lifecycle through to a resumed, visible activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted to the main looper during setup, so the screen is complete
        // before any assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startPokazujeBanerIPrzygotowujeOdtwarzacz() {
        FrameLayout adCon = activity.findViewById(R.id.adCon);
        assertEquals(1, adCon.getChildCount());
        assertTrue(adCon.getChildAt(0) instanceof AdView);
        // The player is prepared at start with a specific raw resource, read back from the shadow
        // by resource id.
        assertEquals(R.raw.budzik_wstawaj_kurwo, shadowOf(MainActivity.mediaPlayer).getSourceResId());
    }

    @Test
    public void kategoriaPokazujeTylkoSwojeDzwiekiPodPolskimiNazwami() {
        kliknij("Dzwonki");
        List<String> etykiety = new ArrayList<>();
        for (Button przycisk : przyciski()) etykiety.add(przycisk.getText().toString());
        // The set comparison ignores button order, so the exact size check on the next line is
        // needed to catch a duplicate label that the set would hide.
        assertEquals(new HashSet<>(Arrays.asList(" żoł", " śmiech")), new HashSet<>(etykiety));
        assertEquals(2, etykiety.size());
        // ostatni follows the last child down to a leaf, so this holds only if the banner is the
        // final view of the sound list.
        assertTrue(ostatni(activity.findViewById(android.R.id.content)) instanceof AdView);
    }

    @Test
    public void odtwuzGraWybranyDzwiekAAnulowanieGoZatrzymuje() {
        AlertDialog dialog = otworzDzwiek("Dzwonki", " żoł");
        FrameLayout adconpopup = dialog.findViewById(R.id.adconpopup);
        assertTrue(adconpopup.getChildAt(0) instanceof AdView);

        dialog.findViewById(R.id.odtwuz).performClick();
        // Kept as a local so both play-state checks look at the same player, even if the static
        // field changes.
        MediaPlayer pierwszy = MainActivity.mediaPlayer;
        assertTrue(pierwszy.isPlaying());
        assertEquals(R.raw.dzwonek_zzzoll, shadowOf(pierwszy).getSourceResId());
        // A second click on the same button stops playback, so odtwuz toggles.
        dialog.findViewById(R.id.odtwuz).performClick();
        assertFalse(pierwszy.isPlaying());

        dialog.cancel();
        // Idling lets any work posted by the cancel run before the player is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void przyciskiUstawiajaDzwiekJakoDomyslnySwojegoTypu() {
        AlertDialog dialog = otworzDzwiek("Budziki", " rano");
        String uri = "android.resource://" + activity.getPackageName() + "/" + R.raw.budzik_rano;

        dialog.findViewById(R.id.telefon).performClick();
        assertEquals(uri, ustawienie(Settings.System.RINGTONE));
        assertEquals("Ustawienie zapisanę ;) ", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.Powiadomienie).performClick();
        assertEquals(uri, ustawienie(Settings.System.NOTIFICATION_SOUND));
        dialog.findViewById(R.id.budzik).performClick();
        assertEquals(uri, ustawienie(Settings.System.ALARM_ALERT));

        // Messages sound with the notification sound, so the message button sets that.
        Settings.System.putString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "");
        dialog.findViewById(R.id.wiadomosc).performClick();
        assertEquals(uri, ustawienie(Settings.System.NOTIFICATION_SOUND));

        // Before API 23 WRITE_SETTINGS is granted at install, so there is nothing to ask.
        Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, "");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed by reflection, and the finally block
        // restores it so later tests run at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            dialog.findViewById(R.id.telefon).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(uri, ustawienie(Settings.System.RINGTONE));
    }

    @Test
    public void bezPozwoleniaOtwieraEkranUstawienINicNieZapisuje() {
        // Denies this app WRITE_SETTINGS through app ops, so the click must send the user to the
        // settings screen instead of writing.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        AlertDialog dialog = otworzDzwiek("Dzwonki", " śmiech");

        dialog.findViewById(R.id.telefon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The package URI makes the settings screen open on this app's own toggle.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), intent.getData());
        // Null rather than empty, because nothing ever wrote the key in this test's settings.
        assertNull(ustawienie(Settings.System.RINGTONE));
    }

    @Test
    public void wsteczPrzywracaEkranZatrzymujeIOdDrugiegoRazuPokazujeReklame() {
        otworzDzwiek("Dzwonki", " żoł").findViewById(R.id.odtwuz).performClick();

        // The first back press stops playback and restores the main screen with its banner,
        // without any toast.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        FrameLayout adCon = activity.findViewById(R.id.adCon);
        assertTrue(adCon.getChildAt(0) instanceof AdView);
        assertNull(ShadowToast.getLatestToast());

        // The stub interstitial never reports loaded, and the second press is expected to end in
        // this toast.
        activity.onBackPressed();
        assertEquals("Błond podprocesu auto fix", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void udostepnijKopiujeDzwiekIOtwieraWyborTylkoZPozwoleniem() throws Exception {
        AlertDialog dialog = otworzDzwiek("SMS", " krótki");
        dialog.findViewById(R.id.udostempnij).performClick();
        // Without storage permission the click only asks for it, with READ_EXTERNAL_STORAGE first
        // in the request.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started activity, and none may be the share chooser.
        for (Intent prosba; (prosba = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, prosba.getAction());
        }
        assertEquals("Aby korzystać z funkcji udostępniania aplikacja potrzebuję miejsca na plik tymczasowy! Brak uprawnienia do pamięci!!!",
                ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.udostempnij).performClick();
        // The raw resource must be copied byte for byte to this fixed path under external storage.
        File plik = new File(Environment.getExternalStorageDirectory(), ".CSOUNDS/sampl.mp3");
        assertArrayEquals(activity.getResources().openRawResource(R.raw.sms_kruutki).readAllBytes(),
                Files.readAllBytes(plik.toPath()));
        Intent wybor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, wybor.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and that inner intent carries
        // the file URI as its stream.
        Intent udostepnij = wybor.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(plik), udostepnij.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Opens a category and then one of its sounds, idling so the dialog is shown, and returns
     * whichever AlertDialog was shown last.
     */
    private AlertDialog otworzDzwiek(String kategoria, String dzwiek) {
        kliknij(kategoria);
        kliknij(dzwiek);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks only the first button whose text equals tekst exactly; a missing label fails the test
     * with an AssertionError naming it.
     */
    private void kliknij(String tekst) {
        for (Button przycisk : przyciski()) {
            if (przycisk.getText().toString().equals(tekst)) {
                przycisk.performClick();
                return;
            }
        }
        throw new AssertionError("brak przycisku " + tekst);
    }

    /**
     * Collects buttons depth first in view order, starting from the activity's content view only.
     */
    private List<Button> przyciski() {
        List<Button> przyciski = new ArrayList<>();
        zbierz(activity.findViewById(android.R.id.content), przyciski);
        return przyciski;
    }

    private static void zbierz(View widok, List<Button> przyciski) {
        if (widok instanceof Button) przyciski.add((Button) widok);
        if (widok instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) widok).getChildCount(); i++) zbierz(((ViewGroup) widok).getChildAt(i), przyciski);
        }
    }

    /**
     * Returns the group itself when it has no children, and the view itself when it is not a
     * group.
     */
    private static View ostatni(View widok) {
        while (widok instanceof ViewGroup && ((ViewGroup) widok).getChildCount() > 0) {
            widok = ((ViewGroup) widok).getChildAt(((ViewGroup) widok).getChildCount() - 1);
        }
        return widok;
    }

    /**
     * Null when the key was never written.
     */
    private String ustawienie(String nazwa) {
        return Settings.System.getString(activity.getContentResolver(), nazwa);
    }
}

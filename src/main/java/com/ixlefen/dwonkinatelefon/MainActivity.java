/*
 * Lists the app's raw sound resources whose names contain a category word as buttons, and lets the
 * user preview a sound, set it as ringtone, notification or alarm, or share it as a file. Category
 * handlers set the shared filtr field and call Gen, which replaces the whole content view with a
 * list built from R.raw fields by reflection; onBackPressed restores the XML layout. Each list
 * button opens a dialog whose buttons call play, ustawdzwonek or udostempnijj, and sharing first
 * copies the raw stream to external storage through makeOutSide. One static MediaPlayer is shared
 * by play, the dialog's cancel listener and onBackPressed. Banners are loaded into the main
 * layout's container, and an interstitial is tried once the back-press counter reaches its
 * threshold.
 */
package com.ixlefen.dwonkinatelefon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity {
    public Button test;
    SharedPreferences save;
    public ListView lista;
    public boolean domyslnytext,uostempniaj;
    public int szerokosc;
    /**
     * Static, so every instance shares one player; play releases and replaces it, while
     * onBackPressed and the dialog's cancel listener only stop it.
     */
    public static MediaPlayer mediaPlayer;
    Animation animButtonMenu,animShrtMenu,animTextMenu;
    /**
     * Substring matched against each lowercased R.raw field name in Gen; the category handlers
     * overwrite it before calling Gen.
     */
    public String filtr ="paczf";
    /**
     * Request codes passed to ActivityCompat.requestPermissions.
     */
    private static final int WRITE_SETTINGS = 1;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE =1;
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE =1 ;
    /**
     * Base name of the temporary file under .CSOUNDS; each share writes the same path, so it
     * overwrites the previous sound.
     */
    String nazwaPliku = "sampl";
    /**
     * Sent as EXTRA_TEXT alongside the shared sound file.
     */
    String Urldoapki ="";
    private AdView adView;
    /**
     * Counts back presses; onAdLoaded resets it to 0, and reaching reklamawywolaj triggers an
     * interstitial attempt.
     */
    int reklama = 0;
    int reklamawywolaj = 2;
    private InterstitialAd mInterstitialAd;
    private String DuzaADId="YOUR_INTERSTITIAL_AD_UNIT_ID";

    private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String AD_UNIT_ID_Pop = "YOUR_POPUP_AD_UNIT_ID";
    /**
     * Popup container and its AdView belong to the latest dialog opened from Gen; both are
     * replaced each time a dialog opens.
     */
    private FrameLayout adContainerViewpop;
    private FrameLayout adContainerView;
    private AdView adViewpop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The completion callback is empty, so banner and interstitial requests go out without
        // waiting for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {}
        });
        adContainerView = findViewById(R.id.adCon);
        // Posted so the banner is created once the inflated layout is attached; getAdSize uses the
        // display width, not the container's.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });




        // Gives play and onBackPressed a player to stop and release before any sound has been
        // chosen.
        mediaPlayer = MediaPlayer.create(this,R.raw.budzik_wstawaj_kurwo);

        // Failures while preparing the interstitial are caught and logged, so onCreate still
        // finishes.
        try {
            przygotujreklame();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Each handler takes a View so it can act as a click handler, sets the category substring and
     * rebuilds the list.
     */
    public void Dzwonek(View view){filtr = "dzwonek";  Gen();}
    public void Budzik(View view){filtr = "budzik";    Gen();}
    public void Sms(View view){filtr = "sms";    Gen();}
    public void Intra(View view){filtr = "intro";   Gen();}

    @Override
    public void onBackPressed() {
        // Gen replaced the content view with a layout built in code, so back restores the XML
        // layout; super is not called, so back never leaves the activity from here.
        setContentView(R.layout.activity_main);
        mediaPlayer.stop();

        // The old container reference belonged to the discarded view tree, so it is looked up
        // again and a fresh banner is loaded into it.
        adContainerView = findViewById(R.id.adCon);
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

        // With reklamawywolaj at 2, the first press gives 1 and the second gives 2 and shows a
        // loaded ad or a toast; the counter keeps rising until onAdLoaded resets it, so every
        // later press tries again.
        reklama++;
        if(reklama>=reklamawywolaj){wyswietlreklame();}

    }


    private void wyswietlreklame(){
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Błond podprocesu auto fix", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds an interstitial with the banner-independent unit id and a listener that ties it to
     * the back-press counter.
     */
    private com.google.android.gms.ads.InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(DuzaADId);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
               // Resetting on load means counting restarts from when the ad is ready, so at least
               // reklamawywolaj more back presses pass before it is shown.
               reklama=0;
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
            @Override
            public void onAdClosed() {
                // Loading a new interstitial after one closes keeps one ready for later back
                // presses.
                przygotujreklame();
            }
        });
        return interstitialAd;
    }
    /**
     * Replaces the field with a new ad object and starts loading it; the request carries a
     * request-agent tag.
     */
    private void przygotujreklame(){
        mInterstitialAd = newInterstitialAd();
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * dzwoniek is a raw resource id, read from R.raw by reflection in Gen's dialog.
     */
    public void play(int dzwoniek){
        // The playing sound is stopped and released before the field is replaced, so two previews
        // never overlap.
        if(mediaPlayer.isPlaying()){mediaPlayer.stop();}
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this,dzwoniek);
        mediaPlayer.start();
    }
    private boolean checkSystemWritePermission() {

        // On API 23+ returns true only when the app may already write system settings; older
        // releases grant WRITE_SETTINGS at install, so they get true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // When writing is not allowed, this opens the system screen and returns false; nothing
            // retries, so the user must grant access and tap again.
            if (!Settings.System.canWrite(this)) {
               openAndroidPermissionsMenu();
                return false;

            }else return true;

            }
        return true;
    }
    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The package: data URI makes the settings screen open for this app rather than a
            // general list.
            Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(i);
        }
    }
    /**
     * dz is a raw resource id and typ a RingtoneManager type; nothing is set unless
     * checkSystemWritePermission returns true.
     */
    public void ustawdzwonek(int dz,int typ){
        if(checkSystemWritePermission()) {
            try{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, WRITE_SETTINGS);
                }
            }catch (Exception e){e.printStackTrace();}

            // Exceptions from the permission request above are caught and logged, so this step
            // still runs.
            try {

                RingtoneManager.setActualDefaultRingtoneUri(this, typ, Uri.parse("android.resource://" + this.getPackageName() + "/" + dz));
                Toast.makeText(getApplicationContext(), "Ustawienie zapisanę ;) ", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }
    /**
     * Rebuilds the screen from scratch on each call: one button per matching raw resource, each in
     * its own table, then a fixed-size banner, all inside a ScrollView. Button labels drop the
     * underscores and category words and turn letter pairs into Polish letters, in that order; for
     * example sms_zaa becomes " zaa" and then " zą".
     */
    public void Gen(){
        RelativeLayout relativeLayout = new RelativeLayout(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        // One params object is shared by scrollLayout and scrollView, so both fill their parents.
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollLayout.setLayoutParams(layPar);
        scrollLayout.setPadding(8, 0, 0, 100);
        // Each public static int field of R.raw stands for one raw resource, so the fields
        // enumerate every sound.
        Field[] fields = R.raw.class.getFields();
        for (final Field pole:fields){
            // getIdentifier returns 0 when no string resource has that name, so the log shows 0
            // for such sounds.
            Log.d("appname", pole.getName()+":"+getResources().getIdentifier(pole.getName(),"string",getPackageName()));
            final String nazwa = pole.getName().toLowerCase();
            // contains matches the substring anywhere in the name, so a word that appears inside
            // another sound's name also lists that sound.
            if(nazwa.contains(filtr)) {
                Button button = new Button(this);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The field is looked up by the lowercased name; if that differs from
                            // the declared name, getField throws NoSuchFieldException, which the
                            // empty catch below swallows, so no dialog opens.
                            final int id= R.raw.class.getField(nazwa).getInt(null);

                            AlertDialog.Builder dialog =new AlertDialog.Builder(MainActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.menu_akcji,null);
                            final Button odtwarzanie = view.findViewById(R.id.odtwuz);
                            final ImageButton sygnal = view.findViewById(R.id.telefon);
                            final ImageButton powiadomienie = view.findViewById(R.id.Powiadomienie);
                            final ImageButton wiadomosc = view.findViewById(R.id.wiadomosc);
                            final ImageButton budzik = view.findViewById(R.id.budzik);
                            final Button udostepnianie = view.findViewById(R.id.udostempnij);

                            // Overwrites the popup fields for this dialog; the posted runnable
                            // destroys the previous popup AdView before making a new one, so only
                            // the latest dialog's ad stays alive.
                            adContainerViewpop = view.findViewById(R.id.adconpopup);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adContainerViewpop.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adViewpop != null) {
                                        adViewpop.destroy();
                                    }
                                    adViewpop = new AdView(MainActivity.this);
                                    adViewpop.setAdUnitId(AD_UNIT_ID_Pop);
                                    adContainerViewpop.addView(adViewpop);
                                    adViewpop.setAdSize(getAdSize());
                                    adViewpop.loadAd(adRequest);
                                }
                            });

                            dialog.setView(view);
                            final AlertDialog open = dialog.create();
                            // Listeners are attached after show, which still works because clicks
                            // only arrive later.
                            open.show();

                            // Cancelling (back or a tap outside) stops a running preview so it
                            // does not keep playing over the list.
                            open.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            odtwarzanie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        play(R.raw.class.getField(nazwa).getInt(null));
                                    } catch (NoSuchFieldException e) {
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Each icon passes the same resource id with a different
                            // RingtoneManager type to ustawdzwonek.
                            sygnal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(id, RingtoneManager.TYPE_RINGTONE);
                                }
                            });

                            powiadomienie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(id, RingtoneManager.TYPE_NOTIFICATION);
                                }
                            });
                            wiadomosc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(id, RingtoneManager.TYPE_NOTIFICATION);
                                }
                            });
                            budzik.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(id, RingtoneManager.TYPE_ALARM);
                                }
                            });
                            udostepnianie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A fresh stream is opened on each click; makeOutSide reads it
                                    // and closes it.
                                    udostempnijj(getResources().openRawResource(id));
                                }
                            });

                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Turn the resource name into a readable label with Polish letters
                button.setText(nazwa.replace("_"," ").replace("dzwonek","").replace("budzik","").replace("sms","").replace("intro","").replace("inne","").replace("cc","ć").replace("ee","ę").replace("uu","ó").replace("aa","ą").replace("ss","ś").replace("zzz","ż").replace("ll","ł").replace("nn","ń"));
                // setBackground exists only from API 16, so older devices keep the default button
                // background.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackground(getResources().getDrawable(R.drawable.generik_button));
                }
                // Weight 1 lets the button take the row's spare width.
                button.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                // A separate one-row table per button supplies the 20-pixel top padding between
                // entries.
                TableLayout tabela = new TableLayout(this);
                TableRow wiersz = new TableRow(this);
                wiersz.addView(button);
                wiersz.setGravity(Gravity.CENTER);
                tabela.setPadding(5, 20, 5, 5);
                tabela.addView(wiersz);
                scrollLayout.addView(tabela);

            }

        }
        // Local variable, separate from the adView field, so onPause and onDestroy do not reach
        // this list banner.
        AdView adView = new AdView(this);
        scrollLayout.addView(adView);
        scrollView.addView(scrollLayout);
        scrollView.setLayoutParams(layPar);

        relativeLayout.addView(scrollView);
        // Replaces the whole content view; the main layout and its banner container are dropped
        // until onBackPressed restores them.
        setContentView(relativeLayout);
        try {
            adView.setAdUnitId("YOUR_LIST_BANNER_AD_UNIT_ID");
            adView.setVisibility(View.VISIBLE);
            // Fixed 320x50 size, unlike the adaptive size getAdSize computes for the other
            // banners.
            adView.setAdSize(new AdSize(320,50));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Permission requests are asynchronous, so when storage access is missing the check right
     * after still fails and the toast below shows; sharing works on a later tap once access has
     * been granted.
     */
    public void udostempnijj(InputStream sound){
        Dostempdopamienci();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Stops without sharing when the copy fails; makeOutSide has already shown its toast.
            if(!makeOutSide(nazwaPliku,sound)){return;}

            try{
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                    try{
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    }catch (Exception e){e.printStackTrace();}
                }
                // Same path makeOutSide writes, built from the same folder and nazwaPliku.
                final File plik = new File(Environment.getExternalStorageDirectory() + "/.CSOUNDS/" +nazwaPliku+".mp3");

                Intent Udostępnij = new Intent(Intent.ACTION_SEND).setType("audio/mp3");
                Udostępnij.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(plik));
                Udostępnij.putExtra(Intent.EXTRA_TEXT, Urldoapki);
                startActivity(Intent.createChooser(Udostępnij, "Udostępnij!"));}
            catch (Exception e){
                Toast.makeText(getApplicationContext(),"Wewnętrzny błąd systemu!!! Jeżeli android 9 wciąż nad tym pracujemy :(",Toast.LENGTH_SHORT).show();
            }
        }
        // Checked again after the share attempt, so missing storage access is reported even when
        // nothing was shared.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
             Toast.makeText(getApplicationContext(),"Aby korzystać z funkcji udostępniania aplikacja potrzebuję miejsca na plik tymczasowy! Brak uprawnienia do pamięci!!!",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true once the stream's bytes are written to .CSOUNDS/name.mp3 under external
     * storage; any exception shows a toast and returns false.
     */
    public boolean makeOutSide(String name,InputStream instream){
        File folder = new File(Environment.getExternalStorageDirectory()+ "/.CSOUNDS/");
        // mkdir's result is ignored; if the folder cannot be made, FileOutputStream throws and the
        // method returns false.
        if (!folder.exists()){
            folder.mkdir();
        }
        try
        {
            // The buffer is sized by available() and filled with a single read call before the
            // stream is closed.
            byte[] buffer = new byte[instream.available()];
            instream.read(buffer);
            instream.close();
            String fileoutside = Environment.getExternalStorageDirectory().toString()+"/.CSOUNDS/"+name+".mp3";
            FileOutputStream fos = new FileOutputStream(fileoutside);
            fos.write(buffer);
            fos.close();
            return true;


        } catch (Exception e) {Toast.makeText(getApplicationContext(),"Błond nieznany",Toast.LENGTH_SHORT).show(); return false;}
    }
    /**
     * Requests write and read storage access separately, each only when missing; the answer
     * arrives later, not before this method returns.
     */
    public void Dostempdopamienci(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPause() {
        // Only the main banner in the field is paused; the list banner and popup banner are not
        // reached here.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The popup banner of the last dialog is destroyed here as well as when the next dialog
        // replaces it.
        if (adViewpop != null) {
            adViewpop.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called from onCreate and on every back press, so the previous banner is destroyed and the
     * container emptied before the new one is added.
     */
    private void loadBanner() {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);

        adView.setAdUnitId(AD_UNIT_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the display width from pixels to dp for the adaptive size: 1080 pixels at
        // density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}

/*
 * Hosts the app's single screen: a drawer menu and a content area where a home fragment and web
 * page fragments for fixed site addresses replace one another. On start it shows home. It then
 * checks three deep link sources (a Firebase dynamic link, a Yandex Metrica deferred deeplink and
 * the launching intent's data) and may switch to a matching page. Each fragment swap goes through
 * replaceFragment, which sets backState; that flag and homeState, set by each open method, drive
 * the menu icon, the menu button and the back key. Leaving from home counts exits in shared
 * preferences and, at set counts, asks for a rating, which leads either to the store listing or to
 * a feedback dialog. Phone, messenger and channel actions launch external apps and show an
 * InfoDialog when the launch fails.
 */
package my.melvevo;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.yandex.metrica.DeferredDeeplinkListener;
import com.yandex.metrica.YandexMetrica;

import java.util.Locale;

public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentManager.OnBackStackChangedListener{

    /**
     * Used as the log tag only for the dynamic link failure below; other logs use their own tags.
     */
    String TAG = "DEBUG";


    // кнопка меню
    private ImageView menuImage;
    //Панель
    private DrawerLayout drawer;
    /**
     * openHomeView marks the home item as checked here; no other screen changes the checked item.
     */
    private NavigationView navigationView;
    //менеджер фрагментов
    private FragmentManager frManager;
    /**
     * Holds the transaction most recently started by replaceFragment, the only method that uses
     * it.
     */
    private FragmentTransaction fTrans;

    // Адреса страниц и телефоны
    public static final String NEWS_URL = "https://tours.example/pay.html";
    /**
     * The host of NEWS_URL, not of these pages, is the base domain that isSiteUrl accepts for deep
     * links.
     */
    public static final String ABOUT_URL = "https://tours.example/app/about.html";
    public static final String FIND_TOURS_URL = "https://tours.example/app/index-g.html";
    public static final String HOT_TOURS_URL = "https://tours.example/app/hot-tours-g.html";
    public static final String FIND_BY_ALL_OPERATORS_URL = "https://tours.example/app/hotels-g.html";
    public static final String TOUR_DAY_URL = "https://tours.example/app/pay.html";
    public static final String CONTACTS_URL = "https://tours.example/app/contacts.html";
    public static final String VIDEO_URL = "https://media.example/app/video/app.mp4";
    /**
     * Already a tel: URI, so call() uses it as intent data as is; the two messenger numbers below
     * are bare and get their scheme or query in callViber and callWhatsApp.
     */
    public static final String PHONE = "tel:+70000000000";
    public static final String PHONE_VIBER = "+70000000001";
    public static final String PHONE_WHATSAPP = "+70000000001";
    /**
     * Inserted as the domain parameter of the resolve link built in TelegramChanel.
     */
    public static final String TELEGRAM_CHANNEL = "travel_channel";

    /**
     * True while the shown fragment was put on the back stack (contacts, about, video). The menu
     * button then shows the back icon and goes home instead of opening the drawer.
     */
    private boolean backState = false;
    /**
     * Set only by openHomeView and cleared by every other open method; onBackPressed runs the exit
     * and rating path only while this is true.
     */
    private boolean homeState = false;

    /**
     * Echoed back as requestCode in onRequestPermissionsResult, where only this code is handled.
     */
    public static final int CALL_PERMISSION_REQUEST = 12;

    private TextView resultText;

    // переменные для отзыва
    public static final String APP_PREFERENCES = "App_preferences_1";
    /**
     * Counts back presses that would leave the app from home while no rating is stored;
     * checkLaunchingApp reads it and writes it back plus one.
     */
    public static final String APP_PREFERENCES_RUN = "RunApp";
    /**
     * Star count from the last submitted rating; read back as 0 when none was given.
     */
    public static final String APP_PREFERENCES_SUMSTARS = "DoneRaiting";
    /**
     * Set to true once a rating is submitted, whatever its stars; from then on checkLaunchingApp
     * finishes at once.
     */
    public static final String APP_PREFERENCES_RAIT = "RaitApp";
    /**
     * Written as 8 when a rating is submitted; checkLaunchingApp compares it against that value.
     */
    public static final String APP_PREFERENCES_VERSION = "VersionCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        menuImage = findViewById(R.id.menu);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        frManager = getSupportFragmentManager();
        frManager.addOnBackStackChangedListener(this);


        // Home goes in first so the content area is filled before any deep link replaces it.
        openHomeView(); // Запускаем главную

        // firebase messaging
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // The token is only logged; a failed lookup is logged and otherwise ignored.
                if (!task.isSuccessful()) {
                    Log.w("FirebaseTag", "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                if (token != null) {
                    Log.d("FirebaseTag", token);
                } else {
                    Log.d("FirebaseTag", "token null");
                }
            }
        });

        // проверка запуска через Firebase диплинк
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Null data means no dynamic link came with the launch. This listener runs
                        // after onCreate has returned, so it can replace a page already opened
                        // from the intent data below.
                        if (pendingDynamicLinkData != null) {
                            String deepUrl = pendingDynamicLinkData.getLink().toString();
                            Log.i("Deeplink", "Firebase = " + deepUrl);
                            openNeededPageFromDeeplink(deepUrl);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i(TAG, "getDynamicLink:Firebase - onFailure", e);
                    }
                });




        //Проверка запуска через отложенный диплинк Yandex Metrica
        YandexMetrica.requestDeferredDeeplink(new DeferredDeeplinkListener() {
            @Override
            public void onDeeplinkLoaded(@NonNull String deeplink) {
                // This link is shown and reported only; it is not passed to
                // openNeededPageFromDeeplink, so it opens no page.
                Toast.makeText(MainActivity.this, deeplink, Toast.LENGTH_SHORT).show();
                Log.i("Deeplink", "Yandex = " + deeplink);
                YandexMetrica.reportAppOpen(deeplink);

            }

            @Override
            public void onError(@NonNull Error error, @NonNull String referrer) {
                // Errors are logged only; the screen stays as it is.
                Log.i("Deeplink", "Error:" + error.getDescription() + ", unparsed referrer: " + referrer);
            }
        });

        // открытие диплинка, переданного в интенте

        YandexMetrica.reportAppOpen(this);
        // Handled synchronously, so a page from this link is in place before any dynamic link
        // callback fires.
        Uri deeplink = getIntent().getData();
        if (deeplink != null) {
            String deepUrl = deeplink.toString();
            YandexMetrica.reportAppOpen(deepUrl);
            openNeededPageFromDeeplink(deepUrl);
        }

    }

    // метод для открытия нужной страницы deeplink
    private void openNeededPageFromDeeplink(String deepUrl) {
        // Trace: a link ending in /dp/hot?referrer=abc is cut to the text before "referrer", minus
        // the "?", giving one ending in /dp/hot. That contains "/dp", and its last segment "hot"
        // opens the hot tours screen.
        String firstSource = "referrer";
        String finishUrl;
        // A link carrying "referrer" is cut to the text before the first "referrer" occurrence,
        // minus one character (the separator before it).
        if (deepUrl.contains(firstSource)) {
            String[] parts = deepUrl.split(firstSource);
            String partBeforeFirstFind = parts[0];
            // An empty kept part, e.g. a link that starts with "referrer", stays empty.
            finishUrl = partBeforeFirstFind.substring(0, Math.max(0, partBeforeFirstFind.length() - 1));
        }
        else {
            finishUrl = deepUrl;
        }

        Log.i("Deeplink", "openFromDeepURL  = " + finishUrl);

        // The checks run in this order, so a link that matches more than one pattern takes the
        // first match. A link matching none leaves the current screen unchanged.
        if (finishUrl.contains("/podbor-tura")) {
            String newUrl = finishUrl.replace("/podbor-tura", "/search.html");
            if (isSiteUrl(newUrl)) {
                openWebView(newUrl);
            }
        }
        else if (finishUrl.contains("search.tours.example/")) {
            // Even a matched link opens only if it is http or https on the base domain or one of
            // its subdomains.
            if (isSiteUrl(finishUrl)) {
                openWebView(finishUrl);
            }
        }

        else if (finishUrl.contains("/dp")) {
            // String.split drops trailing empty strings, so a link ending in /dp/home/ still
            // yields "home" as the last part. A last part not listed below changes nothing.
            String[] res = finishUrl.split("/");
            String last = res[res.length - 1];
            // "hot-tours" and "hot" both open the hot tours screen.
            switch(last) {
                case "search":
                    openFindToursView();
                    break;
                case "hot-tours":
                case "hot":
                    openHotToursView();
                    break;
                case "hotel":
                    openFindByAllOperatorsView();
                    break;
                case "home":
                    openHomeView();
                    break;
            }
        }
    }

    // адрес относится к сайту приложения (домен страниц или его поддомен)
    private static boolean isSiteUrl(String url) {
        // Trace: if the base host is b.com, then b.com and search.b.com pass, while xb.com fails
        // because the required dot before the base is missing. Host matching ignores case, and a
        // link without a scheme or host returns false.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String base = Uri.parse(NEWS_URL).getHost();
        if (scheme == null || host == null || base == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        base = base.toLowerCase(Locale.ROOT);
        return host.equals(base) || host.endsWith("." + base);
    }

    //метод для отображения вебвью с кастомным адресом
    private void openWebView(String url) {
        // Not added to the back stack, so backState becomes false and the menu button keeps
        // opening the drawer.
        homeState = false;
        replaceFragment(WebFragment.newInstance(url, null), "long Url", false);
    }

    // обработка нажатия кнопки меню
    public void onClickMenu(View view) {
        // In back mode the button returns home; replaceFragment then clears backState and restores
        // the menu icon.
        if (backState) {
            openHomeView();
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
        checkMenu();
    }

    // Обрабатываем нажатие системной кнопки назад
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // In back mode, and on any non-home screen, a back press first moves back inside the web
        // page when WebFragment.canGoBack() is true, and otherwise goes home. On home it closes an
        // open drawer first, and only then runs the exit path.
        if (backState) {
            if (WebFragment.canGoBack()) {
                WebFragment.goBack();
            } else {
                openHomeView();
            }
        }
        else {
            if (homeState) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // checkLaunchingApp either finishes the activity or shows the rating dialog
                    // instead.
                    checkLaunchingApp();
                }
            }
            else if (WebFragment.canGoBack()) {
                WebFragment.goBack();
            } else {
                openHomeView();
            }
        }
    }

    // Проверяем нажатое меню
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The call and messenger items start other apps and leave the current fragment and its
        // flags as they are. The drawer is closed for every item.
        if (id == R.id.nav_home) {
            openHomeView();
        } else if (id == R.id.nav_news) {
            openNewsView();
        } else if (id == R.id.nav_about) {
            openAboutView();
        } else if (id == R.id.nav_contacts) {
            openContactsView();
        } else if (id == R.id.nav_call) {
            call();
        } else if (id == R.id.nav_call_viber) {
            callViber(PHONE_VIBER);
        } else if (id == R.id.nav_call_whatsapp) {
            callWhatsApp(PHONE_WHATSAPP);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void checkMenu() {
        // Kept in step with backState; replaceFragment calls this after each swap.
        menuImage.setImageResource(backState ? R.drawable.ic_back : R.drawable.ic_menu);
    }

    private void openHomeView() {
        // Keeps the drawer selection on home whether home was reached from the menu, the back key
        // or a deep link.
        navigationView.setCheckedItem(R.id.nav_home);
        homeState = true;
        replaceFragment(HomeFragment.newInstance(), "Home", false);
    }

    public void openFindToursView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(FIND_TOURS_URL, getString(R.string.find_tours)), "FindTours", false);
    }

    public void openHotToursView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(HOT_TOURS_URL, getString(R.string.hot_tours)), "HotTours", false);
    }

    /**
     * No fragment changes here, yet homeState is cleared, so a back press after this takes the
     * non-home branch of onBackPressed rather than the exit path.
     */
    public void openTelegramView() {
        homeState = false;
        TelegramChanel(TELEGRAM_CHANNEL);
    }

    public void openFindByAllOperatorsView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(FIND_BY_ALL_OPERATORS_URL, getString(R.string.fing_by_all_operators)), "ByAllOperators", false);
    }

    public void openTourDayView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(TOUR_DAY_URL, getString(R.string.tour_day)), "TourDay", false);
    }

    public void openNewsView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(NEWS_URL, getString(R.string.news)), "News", false);

    }

    /**
     * Contacts, about and video are the only screens passed true, so only they go on the back
     * stack and switch the menu button into back mode.
     */
    public void openContactsView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(CONTACTS_URL, getString(R.string.contacts)), "Contacts", true);
    }

    public void openAboutView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(ABOUT_URL, getString(R.string.about)), "About", true);
    }

    public void openVideoView() {
        homeState = false;
        replaceFragment(WebFragment.newInstance(VIDEO_URL, getString(R.string.video)), "Video",true);
    }


    public void openTelView() {
        call();
    }


    /**
     * Below Android 6.0 the CALL_PHONE permission is granted at install, so the call starts at
     * once; from 6.0 it must be granted at runtime first.
     */
    public void call()
    {
        // Для платформ ниже Android 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent my_call = new Intent(Intent.ACTION_CALL);
            my_call.setData(Uri.parse(PHONE));
            startActivity(my_call);
        } else {
            // Для платформы Android 6.0 и выше
            int call_status = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (call_status != PackageManager.PERMISSION_GRANTED) {
                // The permission is requested, also after a denial, and onRequestPermissionsResult
                // calls again if it is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PERMISSION_REQUEST);
            } else {
                Intent my_call = new Intent(Intent.ACTION_CALL);
                my_call.setData(Uri.parse(PHONE));
                startActivity(my_call);
            }
        }
    }

    public void callViber(String phone) {
        try {
            // Uri.encode escapes the number, so a leading plus becomes %2B inside the tel: URI.
            String format = "tel:" + Uri.encode(phone);
            Uri uri = Uri.parse(format);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // An explicit component inside that package is named; if it is missing, startActivity
            // throws, and the catch below shows the not installed message.
            intent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            InfoDialog.show(getString(R.string.viber_not_installed), getSupportFragmentManager());
        }

    }

    public void callWhatsApp(String phone) {
        try {
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone= " + phone);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setPackage limits the handlers to that one package; if it is absent, startActivity
            // throws and the dialog explains.
            intent.setPackage("com.whatsapp");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            InfoDialog.show(getString(R.string.whatsapp_not_installed), getSupportFragmentManager());
        }
    }


    public void TelegramChanel(String chanel) {
        try {
            // The channel name becomes the domain query parameter of a resolve link handled only
            // by the package set below.
            Uri uri = Uri.parse("tg://resolve?domain=" + chanel);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("org.telegram.messenger");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            InfoDialog.show(getString(R.string.telegram_not_installed), getSupportFragmentManager());
        }
    }

    /**
     * Declared public and static so the fragment manager can rebuild it after a configuration
     * change. The message travels in the arguments bundle, which is kept through that rebuild.
     */
    public static class InfoDialog extends DialogFragment {

        public static void show(String msg, FragmentManager manager) {
            InfoDialog dialog = new InfoDialog();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            dialog.setArguments(args);
            // The message itself serves as the fragment tag.
            dialog.show(manager, msg);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The positive button has no listener; pressing it only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("msg"))
                    .setPositiveButton("Ok", null);
            return builder.create();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST: {
                // Если запрос прерван, то grantResults пустой
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling call() again checks the permission anew, which now passes, so the
                    // call starts.
                    call();
                }
            }
        }
    }


    /**
     * Replaces the content fragment, adding the step to the back stack only when state is true,
     * and records state in backState for the menu button and the back key.
     */
    private void replaceFragment(Fragment fragment, String name, boolean state) {
        fTrans = frManager.beginTransaction(); //сама транзакция
        // The last two animations play only when this entry is popped from the back stack.
        fTrans.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        if (state) {
            fTrans.addToBackStack(name);
        }
        fTrans.replace(R.id.content_main, fragment);//замена фрагмента
        fTrans.commit(); //коммит
        // Runs the commit at once, so the new fragment is in place before backState and the icon
        // are updated.
        frManager.executePendingTransactions();
        backState = state;
        checkMenu();
    }

    @Override
    public void onBackStackChanged() {
        // Any back stack change closes an open drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

    }

    /**
     * Runs on a back press from home with the drawer closed. If a rating was already given, the
     * app finishes. Otherwise the stored count goes up by one, and the app finishes unless the
     * count read was 5 or 50, when the rating dialog shows instead.
     */
    public void checkLaunchingApp() {
        SharedPreferences pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        int count = pref.getInt(APP_PREFERENCES_RUN, 0);
        int ratingStars = pref.getInt(APP_PREFERENCES_SUMSTARS, 0);
        int versionAppOpen = pref.getInt(APP_PREFERENCES_VERSION, 0);
        boolean ratingActive = pref.getBoolean(APP_PREFERENCES_RAIT, false);

        // With the defaults (version 0, stars 0) this block runs; once a rating is submitted,
        // version is 8 and 9 < 8 is false, so it is skipped.
        if (versionAppOpen + 1 < 8) { // если версия старая, сбрасываем счетчик и возможность рейтинга
            if (ratingStars < 4) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(APP_PREFERENCES_RUN, 0);
                editor.putBoolean(APP_PREFERENCES_RAIT, false);
                editor.apply();
            }
        }

        if (ratingActive) {
            finish();

        } else {
            // Trace: a stored count of 5 is written as 6 and the dialog shows; from 6 the next
            // exit writes 7 and finishes, and the dialog comes back only when 50 is read.
            if (count == 5 || count == 50) {
                count += 1;
                //Делаем запись в параметры
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(APP_PREFERENCES_RUN, count);
                editor.apply();
                showRatingDialog();

            } else {
                count += 1;
                //Делаем запись в параметры
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(APP_PREFERENCES_RUN, count);
                editor.apply();
                finish();
            }
        }
    }


    // оценочное диалоговое окно
    public void showRatingDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.drawable.ic_thumbsup);
        builder.setTitle("Оцените приложение");
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button path finishes the activity.
        builder.setCancelable(false);
        // Загружаем разметку с ratingBar
        final View ratingLayout = getLayoutInflater().inflate(R.layout.ratingdialog, null);
        builder.setView(ratingLayout);
        // ссылка на виджет
        final RatingBar rating = ratingLayout.findViewById(R.id.ratingbar);
        builder.setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // обработка полученного рейтинга
                int stars = (int) rating.getRating();
                // Low ratings store the rating and then ask for written feedback instead of
                // sending the user to the store.
                if (stars < 4) {
                    SharedPreferences pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(APP_PREFERENCES_RAIT, true);
                    editor.putInt(APP_PREFERENCES_SUMSTARS, stars);
                    editor.putInt(APP_PREFERENCES_VERSION, 8);
                    editor.apply();
                    showInputDialog();
                }
                else {
                    String appPackageName = getPackageName();
                    try {
                        // The market scheme needs a store app; if no activity handles it, the
                        // catch opens the web listing instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                    catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    SharedPreferences pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(APP_PREFERENCES_RAIT, true);
                    editor.putInt(APP_PREFERENCES_SUMSTARS, stars);
                    editor.putInt(APP_PREFERENCES_VERSION, 8);
                    editor.apply();
                    finish();
                }
            }
        })
                .setNegativeButton("Позже", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing is written here, so the exit count keeps rising and the dialog
                        // shows again when the count reaches 50.
                        finish();

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shown after a rating below four stars; the rating is already stored by then.
     */
    protected void showInputDialog() {

        // get input_dialog_rate view
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View promptView = layoutInflater.inflate(R.layout.input_dialog_rate, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setView(promptView);

        final EditText editText = promptView.findViewById(R.id.edittext);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                    // The typed text is not read; sending shows a thank-you toast and closes the
                    // activity.
                    public void onClick(DialogInterface dialog, int id) {
                        Toast toast = Toast.makeText(MainActivity.this,
                                "Спасибо за вашу оценку и отзыв!", Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                });
        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

}

/*
 * Drives the app's activities under Robolectric against the local SheetsServer, which is started
 * before each test. The tests check the category and group lists, taps, the no-connection dialog,
 * the add-group form, the drawer items and the back button. Volley answers on its own threads, so
 * tests poll with await, which also runs the main looper that delivers the callbacks. Drawer
 * slides are advanced with settle. Tests that need other sheet data set the system property
 * "sheets" before building an activity and clear it once the answer is in.
 */
package com.velvanor.whatsappgroups;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode lets the start test draw the window into a bitmap with real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * The app's web store page: the drawer's share text ends with it, and it is the Rate Us target
     * once only that page resolves.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.velvanor.whatsappgroups";
    MainActivity main;

    // Runs the main looper for up to 5 s, until Volley's answer has come in.
    static void await(BooleanSupplier done) throws InterruptedException {
        // The sleep gives Volley's threads time to post their results, and idle then runs what
        // they posted; running out of rounds does not fail by itself, so the assertions that
        // follow report a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    // The texts that a view shows, joined by spaces.
    static String text(View view) {
        // A TextView ends the walk, so only leaf texts are read; other views that are not
        // ViewGroups give an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Trimming after each join keeps empty children from adding spaces: "F", "" and
            // "Funny" give "F Funny".
            text = (text + " " + text(((ViewGroup) view).getChildAt(i))).trim();
        }
        return text;
    }

    static void tap(RecyclerView list, int row) {
        // The press lands 1 px inside the row's top-left corner; down and up share time 0, so the
        // gesture detector sees a quick single tap.
        float y = list.getChildAt(row).getY() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
    }

    // Runs the drawer's slide to its end, drawing frames as a device would.
    DrawerLayout settle() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100; i++) {
            // 100 steps of 10 ms simulate one second; computeScroll advances the drawer's scroller
            // each step, since nothing draws in between.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            drawer.computeScroll();
        }
        return drawer;
    }

    RecyclerView categories() throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The default sheets folder yields three category rows.
        await(() -> list.getChildCount() == 3);
        return list;
    }

    Intent select(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        // Runs before every test; after the first, port 443 is already bound and start returns at
        // once.
        stubs.SheetsServer.start();
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    // Also the start (mvn test -Dtest=AppTest#start): once the list has loaded, it writes the window
    // to target/start.png and prints the rows.
    @Test
    public void start() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Group Links", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() > 0);
        View window = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view paints the toolbar, list and ad into the bitmap.
        window.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(text(list.getChildAt(i)));
    }

    @Test
    public void categoriesShowAsRows() throws Exception {
        RecyclerView list = categories();
        // Each row reads as badge letter, category and description, so Funny shows F.
        assertEquals("F Funny Jokes and memes", text(list.getChildAt(0)));
        assertEquals("S Sports Match talk", text(list.getChildAt(2)));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        // A blank category gets an empty badge.
        File sheets = Files.createTempDirectory("sheets").toFile();
        // One header line, which the A2 range skips, and one row whose first cell is empty and
        // whose second cell is No name.
        Files.write(new File(sheets, "CategoryList").toPath(), "Category\n\tNo name".getBytes());
        // SheetsServer reads this property on every request, so the activity built next gets its
        // categories from the temp folder.
        System.setProperty("sheets", sheets.getPath());
        main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView blank = main.findViewById(R.id.recyclerView);
        await(() -> blank.getChildCount() == 1);
        // Cleared only after the row arrived, since the server reads the property when the request
        // comes in.
        System.clearProperty("sheets");
        // text() drops the empty badge, leaving only the description.
        assertEquals("No name", text(blank.getChildAt(0)));
    }

    @Test
    public void aRequestErrorHidesTheSpinnerAndLeavesTheListEmpty() throws Exception {
        // The target folder has no CategoryList file, so the server answers 400 and Volley reports
        // an error.
        System.setProperty("sheets", "target");
        main = Robolectric.setupActivity(MainActivity.class);
        await(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        System.clearProperty("sheets");
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        // An error sets no adapter, so the list stays empty.
        assertNull(((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void noConnectionShowsADialogWhoseOkFinishes() {
        // A null active network makes ConnectionDetector report no connection before any request
        // is sent.
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection Please trun on your internet connection. Ok", text(dialog.findViewById(android.R.id.content)));
        ArrayList<View> ok = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(ok, " Ok ", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCategoryOpensItsGroupsAndAGroupItsLink() throws Exception {
        // Row 0 is the Funny category; the intent it started carries that category to
        // GroupListActivity.
        tap(categories(), 0);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Funny", groups.getTitle());
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        // Six Funny groups plus one ad after the fifth make seven rows.
        await(() -> list.getChildCount() == 7);
        assertEquals("Funny 5", text(list.getChildAt(4)));
        // The ad is the first child of its row view.
        assertTrue(((ViewGroup) list.getChildAt(5)).getChildAt(0) instanceof AdView);
        tap(list, 5);
        // A tap on the ad row starts nothing.
        assertNull(shadowOf(groups).getNextStartedActivity());
        tap(list, 6);
        // Row 6 holds the sixth group, shifted down one by the ad.
        assertEquals("https://chat.whatsapp.com/Funny6", shadowOf(groups).getNextStartedActivity().getDataString());
    }

    @Test
    public void addGroupRefusesAnEmptyFieldAndSendsAFilledForm() {
        main.findViewById(R.id.addToGroup).performClick();
        AddGroupActivity form = Robolectric.buildActivity(AddGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.groupName)).setText("Chess");
        ((EditText) form.findViewById(R.id.groupCategory)).setText("Games");
        form.findViewById(R.id.send).performClick();
        // The link is the first blank field in the form's check order, so the toast names it.
        assertEquals("Please enter the invite link", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the form stays open until every field is filled.
        assertNull(shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.groupLink)).setText("https://chat.whatsapp.com/Chess");
        form.findViewById(R.id.send).performClick();
        // createChooser wraps the send intent, so it is read from the chooser's EXTRA_INTENT.
        Intent send = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Group name: Chess\nInvite link: https://chat.whatsapp.com/Chess\nCategory: Games", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(form.isFinishing());
    }

    @Test
    public void drawerItems() {
        settle().openDrawer(START, false);
        select(R.id.nav_home);
        // settle runs the closing slide to its end, so isDrawerOpen sees the final state.
        assertFalse(settle().isDrawerOpen(START));
        assertEquals("market://details?id=com.velvanor.whatsappgroups", select(R.id.nav_rate_us).getDataString());
        // Share also goes through a chooser, so its send intent sits in EXTRA_INTENT.
        Intent share = select(R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", select(R.id.nav_more_apps).getDataString());
        // Without a store app only the web page resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        // From here Robolectric makes startActivity throw for intents that nothing resolves, so of
        // the two store links only the STORE page registered above can start.
        shadowOf(getApplication()).checkActivities(true);
        assertEquals(STORE, select(R.id.nav_rate_us).getDataString());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinTwoSeconds() {
        settle().openDrawer(START, false);
        // With the drawer open, the first press only closes it and shows no toast.
        main.onBackPressed();
        assertFalse(settle().isDrawerOpen(START));
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals("Tap twice to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the earlier press no longer counts, so the next press toasts again
        // instead of exiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A press that follows the previous one at once exits.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

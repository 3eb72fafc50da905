package mas.passcode.secretlock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mas.passcode.secretlock.FragmentAdapter.AbstractListAdapter;
import mas.passcode.secretlock.FragmentAdapter.AllListAdapter;
import mas.passcode.secretlock.FragmentAdapter.HolidayListAdapter;
import mas.passcode.secretlock.FragmentAdapter.LoveListAdapter;
import mas.passcode.secretlock.FragmentAdapter.OtherListAdapter;
import mas.passcode.secretlock.FragmentAdapter.ReligionListAdapter;
import mas.passcode.secretlock.FragmentAdapter.SeasonListAdapter;
import mas.passcode.secretlock.FragmentAdapter.SportsListAdapter;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.GetDataService;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import themeserver.ThemeServer;

/** The theme catalogue from the settings home, against the theme server stand-in serving a test folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeCatalogueTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ThemeServer server;
    private int puts;

    @Before public void start() throws IOException { server = new ThemeServer(dir.getRoot()); }

    @After public void stop() { server.stop(); }

    @Test
    public void syncStoresServedThemesAndAppendsNewOnes() throws Exception {
        put(1, "1/rose.png");
        put(2, "2/teal.png");
        assertEquals(List.of("1/1/0", "2/2/0"), sync(2));
        put(1, "1/blush.png");
        assertEquals(List.of("1/1/0", "2/2/0", "3/1/0"), sync(3));
    }

    @Test
    public void tabShowsItsCategoryCardsWithServedImages() throws Exception {
        put(1, "1/rose.png");
        put(2, "2/teal.png");
        put(2, "7/slate.png");
        sync(3);
        Mas_SetThemeActivity activity = openTab(2);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.list_theme_abstract);
        int[] colours = {Color.rgb(0, 128, 128), Color.rgb(70, 80, 90)};
        await(() -> grid.getChildCount() == 2 && shows(grid, 0, colours[0]) && shows(grid, 1, colours[1]));
        for (int i = 0; i < 2; i++)
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.imgView_select).getVisibility());
    }

    @Test
    public void tapDownloadsCountsAndOpensTheTheme() throws Exception {
        byte[] rose = put(1, "1/rose.png");
        sync(1);
        RecyclerView grid = (RecyclerView) openTab(0).findViewById(R.id.list_theme_all);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertOpens(rose);
        assertFalse(progress.isShowing());
        assertEquals(100, ((CircleProgressBar) progress.findViewById(R.id.progressBar1)).progress, 0);
        assertEquals(List.of("1/1/1"), rows());
        await(() -> counted(1));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imgView_select).getVisibility());

        grid.getChildAt(0).performClick();
        assertOpens(rose);
        assertSame(progress, ShadowDialog.getLatestDialog());
        await(() -> counted(2));
    }

    @Test
    public void aFailedDownloadIsToldAndOpensNoTheme() throws Exception {
        put(1, "1/rose.png");
        sync(1);
        RecyclerView grid = (RecyclerView) openTab(1).findViewById(R.id.list_theme_love);
        await(() -> grid.getChildCount() == 1);
        assertTrue(new File(dir.getRoot(), "1/rose.png").delete());
        grid.getChildAt(0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertEquals("Download failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("1/1/0"), rows());
    }

    @Test
    public void aSecondTapWhileTheDownloadWaitsStartsNoSecondOne() throws Exception {
        put(4, "4/festive.png");
        sync(1);
        RecyclerView grid = (RecyclerView) openTab(4).findViewById(R.id.list_theme_holiday);
        await(() -> grid.getChildCount() == 1);
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        grid.getChildAt(0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        grid.getChildAt(0).performClick();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyGridKeepsItsThemesWhenGivenItsOwnListAgain() throws Exception {
        Class<?>[] grids = {AllListAdapter.class, LoveListAdapter.class, AbstractListAdapter.class, SeasonListAdapter.class,
                HolidayListAdapter.class, ReligionListAdapter.class, SportsListAdapter.class, OtherListAdapter.class};
        for (Class<?> grid : grids) {
            ArrayList<Theme_Detail_Item> themes = new ArrayList<>(List.of(new Theme_Detail_Item()));
            RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) grid.getConstructor(Context.class, ArrayList.class, int[].class).newInstance(app, themes, new int[2]);
            themes.add(new Theme_Detail_Item());
            grid.getMethod(grid == LoveListAdapter.class ? "updateLoveTheme" : "updateAllTheme", ArrayList.class).invoke(adapter, themes);
            assertEquals(grid.getSimpleName(), 2, adapter.getItemCount());
        }
    }

    @Test
    public void offlineShowsTheNoInternetDialogWhichItsButtonCloses() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startSync();
        closeNoInternetDialog();
        openTab(0);
        closeNoInternetDialog();
    }

    private static void closeNoInternetDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_try_again).performClick();
        assertFalse(dialog.isShowing());
        ShadowDialog.reset();
    }

    private byte[] put(int category, String sample) throws IOException {
        File file = new File(dir.getRoot(), category + "/" + new File(sample).getName());
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/themes", sample), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        file.setLastModified(1_700_000_000_000L + 1000L * ++puts);
        return Files.readAllBytes(file.toPath());
    }

    private List<String> sync(int themes) throws Exception {
        startSync();
        await(() -> rows().size() == themes);
        return rows();
    }

    private void startSync() {
        Robolectric.buildActivity(Mas_SettingActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !new Intent(app, GetDataService.class).filterEquals(service))
            service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(GetDataService.class, service).create().startCommand(0, 1);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        DBHelper helper = new DBHelper(app);
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT theme_id, category_id, download_flag FROM rma_table_theme_detail ORDER BY _id", null)) {
            while (c.moveToNext()) rows.add(c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2));
        } finally {
            helper.close();
        }
        return rows;
    }

    private Mas_SetThemeActivity openTab(int tab) {
        return Robolectric.buildActivity(Mas_SetThemeActivity.class, new Intent(app, Mas_SetThemeActivity.class).putExtra("select_tab", tab)).setup().get();
    }

    private static boolean shows(RecyclerView grid, int cell, int colour) {
        Drawable d = ((ImageView) grid.getChildAt(cell).findViewById(R.id.imgcardsall)).getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour;
    }

    private void assertOpens(byte[] image) {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Mas_ChangeThemeActivity.class.getName(), opened.getComponent().getClassName());
        assertArrayEquals(image, opened.getByteArrayExtra("image_url"));
        assertEquals(1, opened.getIntExtra("theme_id", 0));
        assertEquals(0, opened.getIntExtra("select_tab", -1));
    }

    private boolean counted(int taps) {
        return server.count("update_plock_theme_count.php", 1) == taps && server.count("updatesingle_plock_theme_count.php", 1) == taps;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}

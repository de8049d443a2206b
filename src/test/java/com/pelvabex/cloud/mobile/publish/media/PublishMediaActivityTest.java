/*
 * Tests the media picker against pictures and videos served by a ContentProvider registered for
 * the media authority, which keeps them in one in-memory SQLite table that setUp seeds across two
 * folders. Each test opens the picker with a mediaType and a max, then waits for the scan to fill
 * the picture grid and the folder name. It then taps laid-out rows and reads what the picker hands
 * on: an intent that starts the editor, a result with code 33, or a camera or crop request. Picks
 * travel as a JSON array of PicVideoItem in the "mediaList" extra, which sent() decodes with Gson.
 */
package com.pelvabex.cloud.mobile.publish.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.publish.CameraActivity;
import com.pelvabex.cloud.mobile.publish.ClipImageActivity;
import com.pelvabex.cloud.mobile.publish.edit.PublishEditActivity;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.ClickFilter;

/** The media picker (jobs G1-G6) over pictures and videos of its own in the MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PublishMediaActivityTest {
    private Application app;
    /**
     * The activity from the latest open(); every helper reads from it, so calling open() again
     * retargets them all.
     */
    private PublishMediaActivity picker;

    /** The device's MediaStore: one files table that pictures and videos share, queried with the app's own SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, so each provider starts with an empty
            // table.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore column constants, so the app's projections,
            // selections and sort orders run unchanged against this table.
            db.execSQL("create table files (_id integer primary key, _data text, _size integer, bucket_id text,"
                    + " bucket_display_name text, width integer, height integer, mime_type text, date_added integer,"
                    + " duration integer, _display_name text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri is ignored, so image and video queries read the same rows, and only the
            // app's selection tells them apart.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Like the system provider, insert returns the collection Uri with the new row id
            // appended.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a file and adds it to the MediaStore as the system scanner would. */
    private void add(String name, String bucket, long date, long durationMs, long size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file, even one named .mp4, holds a 20 by 20 PNG; only the MIME type and the
            // target Uri mark a video.
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        boolean video = name.endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/png");
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucket);
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        // A size above 0 replaces the real file length, so huge.mp4 can report 200 MiB while its
        // file stays small.
        values.put(MediaStore.MediaColumns.SIZE, size > 0 ? size : file.length());
        values.put(MediaStore.MediaColumns.WIDTH, 20);
        values.put(MediaStore.MediaColumns.HEIGHT, 20);
        // The two collection Uris differ, but this provider stores both in the same table.
        app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered under the media authority, so the MediaStore Uris the app and add() use reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Newest first by date_added, the pictures run sea (30), cake (20), hill (10); videos are
        // clip 30 s, long 90 s and huge at 200 MiB.
        add("sea.png", "旅行", 30, 0, 0);
        add("cake.png", "美食", 20, 0, 0);
        add("hill.png", "旅行", 10, 0, 0);
        add("clip.mp4", "美食", 40, 30_000, 0);
        add("long.mp4", "旅行", 50, 90_000, 0); // over a minute
        add("huge.mp4", "旅行", 60, 20_000, 200L * 1024 * 1024);        TestEnv.grantPermissions();
    }

    @After
    public void tearDown() {
        // Clears the camera file property so a later test's camera does not report a file set
        // here.
        System.clearProperty("stub.camera.file");
    }

    private void open(int mediaType, int max) throws InterruptedException {
        Intent intent = new Intent(app, PublishMediaActivity.class).putExtra("mediaType", mediaType).putExtra("max", max)
                .putExtra("imageType", app.getString(R.string.img_avatar));
        picker = Robolectric.buildActivity(PublishMediaActivity.class, intent).setup().get();
        // The same owner returns the instance the picker already uses, so its LiveData reflects
        // the picker's scan.
        PublishMediaViewModel media = new ViewModelProvider(picker).get(PublishMediaViewModel.class);
        // the scan hands over the pictures, then the videos, then the folder's name
        TestEnv.waitUntil(() -> grid(PictureFragment.class).getAdapter().getItemCount() > 1 && media.getCurrentDirName().getValue() != null);
    }

    /** The laid-out list of the fragment of this kind. */
    private RecyclerView list(Class<? extends Fragment> kind, int id) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(id);
                // An exact 1080 by 1920 measure and layout creates holders for the rows in that
                // area before any tap.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        // Fails the test when no fragment of that kind is attached.
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private RecyclerView grid(Class<? extends Fragment> kind) {
        return list(kind, R.id.mediaRecyclerView);
    }

    private void tap(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        // Runs the work the click posted, so the caller sees its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MediaStore items carry their file in thumbPath (path is the content uri from Android 10 on). */
    private PicVideoItem[] sent(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("mediaList"), PicVideoItem[].class);
    }

    private Intent editor() {
        // Consumes the next started intent, and checks that the picker finishes as it hands on.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishEditActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        return intent;
    }

    private String pictureNumber() {
        return ((TextView) picker.findViewById(R.id.pictureNumber)).getText().toString();
    }

    @Test
    public void selectedPicturesGoOnToTheEditor() throws Exception {
        open(0, 9);
        RecyclerView grid = grid(PictureFragment.class);
        assertEquals(4, grid.getAdapter().getItemCount()); // the camera tile, then the newest first
        // Positions 1, 2 and 3 are sea, cake and hill; tapping 3 and then 1 selects hill and then
        // sea, and the editor gets them in tap order.
        tap(grid, 3, R.id.item_check_location);
        tap(grid, 1, R.id.item_check_location);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.selected_bottom).getVisibility());
        assertEquals(app.getString(R.string.picture_number, "2"), pictureNumber());
        picker.findViewById(R.id.next).performClick();
        PicVideoItem[] items = sent(editor());
        assertEquals(2, items.length);
        assertTrue(items[0].getThumbPath().endsWith("hill.png"));
        assertTrue(items[1].getThumbPath().endsWith("sea.png"));
        // the camera tile's row, recycled for a picture, draws it as the layout does
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
        // Binding position 1 into the holder created for position 0 checks that a recycled tile
        // row takes the picture look.
        grid.getAdapter().bindViewHolder(row, 1);
        ImageView image = row.itemView.findViewById(R.id.item_img);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(ViewOutlineProvider.BACKGROUND, image.getOutlineProvider());
    }

    @Test
    public void switchesTheAlbumFolder() throws Exception {
        open(0, 9);
        // The title opens the folder menu.
        picker.findViewById(R.id.menuTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.menu_container).getVisibility());
        RecyclerView menu = list(MediaMenuFragment.class, R.id.menuRecyclerView);
        // dirKeys holds the folder keys in menu order, so the row is found by name rather than by
        // a fixed position.
        String[] keys = ((MediaMenuAdapter) menu.getAdapter()).dirKeys;
        tap(menu, java.util.Arrays.asList(keys).indexOf("美食"), 0);
        // The folder switch updates the title asynchronously.
        TestEnv.waitUntil(() -> "美食".contentEquals(((TextView) picker.findViewById(R.id.menuTitle)).getText()));
        assertEquals(View.GONE, picker.findViewById(R.id.menu_container).getVisibility());
        assertEquals(2, grid(PictureFragment.class).getAdapter().getItemCount()); // the camera tile and cake.png
        assertEquals(2, grid(VideoFragment.class).getAdapter().getItemCount()); // the camera tile and clip.mp4
    }

    @Test
    public void previewsAPictureOrAVideo() throws Exception {
        open(0, 9);
        // Tapping the image of row 2 (cake.png) previews it instead of selecting it.
        tap(grid(PictureFragment.class), 2, R.id.item_img);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.full_media_container).getVisibility());
        View full = picker.findViewById(R.id.full_media_container);
        // Selecting from the preview counts like a tick in the grid.
        full.findViewById(R.id.selectedState).performClick();
        assertEquals(app.getString(R.string.picture_number, "1"), pictureNumber());
        full.findViewById(R.id.backImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, full.getVisibility());

        ((TabLayout) picker.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Row 1 follows the camera tile and holds clip.mp4; long.mp4 and huge.mp4 are not offered.
        tap(grid(VideoFragment.class), 1, R.id.item_img);
        assertEquals(View.VISIBLE, full.getVisibility());
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            // Next in the full video view hands that single video to the editor.
            if (fragment instanceof FullVideoFragment) fragment.getView().findViewById(R.id.next).performClick();
        }
        PicVideoItem[] items = sent(editor());
        assertEquals(1, items.length);
        assertEquals(2, items[0].getMediaType());
        assertTrue(items[0].getThumbPath().endsWith("clip.mp4"));
    }

    /** Takes a picture through the camera tile and hands the camera's answer back to the picker. */
    private void shoot(String file) throws Exception {
        // The camera tile's image starts CameraActivity for a result with request code 100.
        tap(grid(PictureFragment.class), 0, R.id.item_img);
        TestEnv.waitUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(100, asked.requestCode);
        // The camera activity built below reports the file this property names.
        System.setProperty("stub.camera.file", file);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, asked.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Relays the camera's result code and intent to the picker as the system would.
        shadowOf(picker).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the intents started so far, so later editor() calls see only what follows.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void actsOnTheCameraResult() throws Exception {
        open(0, 9);
        shoot("/nonexistent.png"); // 104: the shot failed
        assertEquals(app.getString(R.string.take_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());

        File photo = new File(app.getFilesDir(), "sea.png");
        Thread.sleep(ClickFilter.INTERVAL); // the page's click filter swallows a second tap
        tap(grid(PictureFragment.class), 0, R.id.item_img);
        TestEnv.waitUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        // sea.png exists, so this shot succeeds.
        System.setProperty("stub.camera.file", photo.getAbsolutePath());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, asked.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 101 is the success code, and the picker then starts the editor with one picture whose
        // path is a real file.
        assertEquals(101, shadowOf(camera).getResultCode());
        shadowOf(picker).receiveResult(asked.intent, 101, shadowOf(camera).getResultIntent());
        PicVideoItem[] items = sent(editor());
        assertEquals(1, items[0].getMediaType());
        assertTrue(new File(items[0].getPath()).isFile());
    }

    @Test
    public void removesAnItemFromTheSelectedStrip() throws Exception {
        open(0, 9);
        RecyclerView grid = grid(PictureFragment.class);
        // Selects sea and cake.
        tap(grid, 1, R.id.item_check_location);
        tap(grid, 2, R.id.item_check_location);
        RecyclerView strip = picker.findViewById(R.id.selectedRecyclerView);
        // The strip is not inside a fragment, so list() cannot reach it, and it is laid out here.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        tap(strip, 0, R.id.item_delete_layout);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.picture_number, "1"), pictureNumber());
        // Removing the last item hides the selected bar and shows the tab bar again.
        tap(strip, 0, R.id.item_delete_layout);
        assertEquals(View.GONE, picker.findViewById(R.id.selected_bottom).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tabBarLayout).getVisibility());
    }

    @Test
    public void picksAPictureForAWebPageWithCrop() throws Exception {
        // mediaType 5 with max 1 picks a picture for a web page.
        open(5, 1);
        // A tap on the image goes straight to cropping, and the picker finishes.
        tap(grid(PictureFragment.class), 1, R.id.item_img);
        Intent clip = shadowOf(app).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("mine", clip.getStringExtra("img_category"));
        assertTrue(picker.isFinishing());
        // the crop page gets a picture it can read
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        // The crop page at once starts a UCrop request, whose input Uri must name a readable file.
        ShadowActivity.IntentForResult asked = shadowOf(crop).getNextStartedActivityForResult();
        String source = asked.intent.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_INPUT_URI).toString();
        assertTrue(source, new File(Uri.parse(source).getPath()).isFile());
    }

    @Test
    public void selectionLimit() throws Exception {
        // At most two items may be selected.
        open(0, 2);
        RecyclerView grid = grid(PictureFragment.class);
        tap(grid, 1, R.id.item_check_location);
        tap(grid, 2, R.id.item_check_location);
        // The third tick is refused, and the toast names the limit of 2.
        tap(grid, 3, R.id.item_check_location);
        assertEquals(app.getString(R.string.selected_media_full, "2"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, picker.<RecyclerView>findViewById(R.id.selectedRecyclerView).getAdapter().getItemCount());
        tap(grid, 1, R.id.item_check_location); // a picked one can always be dropped, then another picked
        tap(grid, 3, R.id.item_check_location);
        assertEquals(app.getString(R.string.picture_number, "2"), pictureNumber());
    }

    @Test
    public void savedVideosAppendedMoreThanOnceAreListed() throws Exception {
        // two recorded videos, each appended to the saved list sixteen times: their add dates alternate
        StringBuilder saved = new StringBuilder("[");
        for (int i = 0; i < 32; i++) {
            // i % 2 alternates the add dates 70, 71, 70, and so on across the 32 entries.
            saved.append(i == 0 ? "" : ",").append("{\"mediaType\":2,\"dirName\":\"相机\",\"addDate\":").append(70 + i % 2).append('}');
        }
        java.nio.file.Files.write(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), "video_list.txt").toPath(),
                saved.append(']').toString().getBytes());
        open(0, 9);
        assertEquals(1 + 32 + 1, grid(VideoFragment.class).getAdapter().getItemCount()); // the camera tile, the saved ones, clip.mp4
    }

    @Test
    public void mediaTypeRules() throws Exception {
        // 2: videos only, one of them, handed back as the result; videos over a minute or 100 MiB are not offered
        open(2, 9);
        assertEquals(View.GONE, picker.findViewById(R.id.tabBarLayout).getVisibility());
        RecyclerView videos = grid(VideoFragment.class);
        assertEquals(1, videos.getAdapter().getItemCount()); // no camera tile, only clip.mp4
        tap(videos, 0, R.id.item_img);
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FullVideoFragment) fragment.getView().findViewById(R.id.next).performClick();
        }
        // In this mode nothing is started; the pick goes back as the picker's result.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(33, shadowOf(picker).getResultCode());
        assertTrue(sent(shadowOf(picker).getResultIntent())[0].getThumbPath().endsWith("clip.mp4"));

        // 1: pictures only, no camera tile, one picture back as the result; a swipe does not turn to the videos
        open(1, 1);
        ViewPager pager = picker.findViewById(R.id.pictureViewPager);
        // A synthetic left swipe from x 300 to x 10 at y 200, 20 ms per step.
        long down = SystemClock.uptimeMillis(), t = down;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 10}}) {
            pager.onTouchEvent(MotionEvent.obtain(down, t += 20, e[0], e[1], 200, 0)); // over a part of the page that takes no touches
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The pager stays on the pictures page.
        assertEquals(0, pager.getCurrentItem());
        RecyclerView pictures = grid(PictureFragment.class);
        // The three pictures and no camera tile.
        assertEquals(3, pictures.getAdapter().getItemCount());
        // The second tap clears sea again.
        tap(pictures, 0, R.id.item_check_location);
        tap(pictures, 0, R.id.item_check_location); // the selection empty again: still no video tab
        assertEquals(View.GONE, picker.findViewById(R.id.tabBarLayout).getVisibility());
        // Sea is picked once more and handed back as the result.
        tap(pictures, 0, R.id.item_check_location);
        picker.findViewById(R.id.next).performClick();
        assertEquals(33, shadowOf(picker).getResultCode());
        assertTrue(sent(shadowOf(picker).getResultIntent())[0].getThumbPath().endsWith("sea.png"));

        // 5: pictures for a page, without check circles
        open(5, 1);
        // In the page-picture mode the check circle is hidden on the tiles.
        View tile = grid(PictureFragment.class).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, tile.findViewById(R.id.item_radio_check).getVisibility());
    }
}

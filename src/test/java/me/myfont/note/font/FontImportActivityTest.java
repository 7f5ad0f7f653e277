/*
 * Drives FontImportActivity with the intents another app would send. Results are checked through
 * the screen title, the latest toast, the next started activity and FontManager's list of local
 * fonts. setUp runs the shared start-up, grants storage write permission, makes sure no user is
 * logged in and reads a real .ttf from the assets. The last test builds a font file byte by byte
 * and checks FontNameReader directly, with no activity involved.
 */
package me.myfont.note.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.api.AppPaths;
import me.myfont.note.api2.FontManager;
import me.myfont.note.ui.main.SplashActivity;
import me.myfont.note.util.FontNameReader;

/**
 * A .ttf handed over by another app ("open with" / "share") through FontImportActivity's
 * intent filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FontImportActivityTest {

    private Application app;
    private byte[] ttf;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // not logged in (the user database outlives a test's application)
        if (NoteApplication.getInstance().getCurrentUser().isLogin()) {
            NoteApplication.getInstance().logout();
        }
        // The bytes are read fresh for each test and later served through a content uri or written
        // to a file, depending on the case.
        ttf = asset("fonts/qiti_e59584368ecbe49df054561456862c38.ttf");
    }

    @Test
    public void anOpenedFontIsPreviewedAndImported() throws Exception {
        Uri uri = Uri.parse("content://com.example.files/download/hand.ttf");
        // The shadow content resolver answers an open of this uri with the asset bytes, so the
        // screen reads them as if another app had shared the file.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(ttf));
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/x-font-ttf");
        // the manifest's intent filter takes the file
        assertEquals(FontImportActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // setup takes the screen through create to resume, and idle then runs whatever work it
        // posted to the main looper.
        FontImportActivity screen = Robolectric.buildActivity(FontImportActivity.class, open).setup().get();
        idle();
        FontNameReader reader = new FontNameReader();
        // The expected name comes from reading the file in the temp folder with the same reader.
        // The first entry that list returns is taken, so any leftover file there could be picked
        // instead.
        reader.loadFromFile(AppPaths.localFontsDir + "/temp/" + new File(AppPaths.localFontsDir, "temp").list()[0]);
        String name = reader.getPreferredName();
        assertNotNull(name);
        assertEquals(name, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // A successful import must give the success toast, start SplashActivity, finish the screen
        // and leave exactly one local font carrying the previewed name.
        screen.findViewById(R.id.tv_import).performClick();
        idle();
        assertEquals("导入成功，快去登录看看吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        List<Font> imported = FontManager.getInstance().getLocalFonts();
        assertEquals(1, imported.size());
        assertEquals(name, imported.get(0).getFontName());
    }

    @Test
    public void whatIsNoFontOrNotAllowedIsRefused() throws Exception {
        // shared without a stream: nothing to preview, and the import fails back to the start
        FontImportActivity empty = Robolectric.buildActivity(FontImportActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        idle();
        // With no stream the import button still responds; pressing it gives the failure toast and
        // the way back to SplashActivity.
        empty.findViewById(R.id.tv_import).performClick();
        idle();
        assertEquals("导入失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // a file inside the app's own data folder
        File own = new File(app.getApplicationInfo().dataDir, "own.ttf");
        write(own, ttf);
        // A file uri inside dataDir is refused during start-up itself. Its failure toast differs
        // from the click case, and the screen finishes without any click.
        FontImportActivity refused = Robolectric.buildActivity(FontImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(own))).setup().get();
        idle();
        assertEquals("导入失败", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // a file link without a path
        FontImportActivity noPath = Robolectric.buildActivity(FontImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:"))).setup().get();
        // The screen is already finishing straight out of setup; no idle runs before this check.
        assertTrue(noPath.isFinishing());

        // a shared file that is no .ttf: no preview, and after the import no font is listed
        File notes = new File(app.getExternalCacheDir(), "notes.txt");
        write(notes, "just text".getBytes("UTF-8"));
        FontImportActivity notAFont = Robolectric.buildActivity(FontImportActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes))).setup().get();
        idle();
        TextView title = notAFont.findViewById(R.id.tv_title);
        // Bytes that are no font leave the title empty instead of failing the screen, and the
        // import then adds nothing to FontManager.
        assertEquals("", title.getText().toString());
        notAFont.findViewById(R.id.tv_import).performClick();
        idle();
        assertTrue(FontManager.getInstance().getLocalFonts().isEmpty());
    }

    @Test
    public void namesAreReadPastALongLicenceAndFromMacRecords() throws Exception {
        byte[] family = "Test".getBytes(StandardCharsets.ISO_8859_1);
        byte[] full = "Test Font".getBytes(StandardCharsets.UTF_16BE);
        // The licence length exceeds what a signed 16-bit value can hold. Its length field and the
        // offset of the string after it read right only as unsigned numbers.
        int licence = 40000;
        // sfnt header and one table record, then the name table: header, three records, strings
        ByteBuffer font = ByteBuffer.allocate(28 + 6 + 3 * 12 + family.length + licence + full.length);
        // The version 0x00010000 marks TrueType outlines and numTables is 1. The int writes
        // entrySelector and rangeShift as zero.
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putInt(0);
        // The table record holds the tag, a zero checksum, offset 28, and a length covering
        // everything after the first 28 bytes.
        font.put("name".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(28).putInt(font.capacity() - 28);
        // The name table header: format 0, three records, and string storage starting 6 + 3 × 12 =
        // 42 bytes into the table.
        font.putShort((short) 0).putShort((short) 3).putShort((short) (6 + 3 * 12));
        // Record one: Macintosh platform, Roman encoding, name ID 1 (family), with four ISO-8859-1
        // bytes at storage offset 0.
        font.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 1)
                .putShort((short) family.length).putShort((short) 0);
        // Record two: Windows Unicode, US English, name ID 13 (licence). (short) 40000 stores
        // -25536, whose bits read unsigned give 40000.
        font.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) 13)
                .putShort((short) licence).putShort((short) family.length);
        // Record three: name ID 4 (full name), 18 UTF-16BE bytes at offset 4 + 40000 = 40004,
        // which is also past the signed range.
        font.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) 4)
                .putShort((short) full.length).putShort((short) (family.length + licence));
        // Moving the position leaves the licence as zero bytes, because allocate zero-fills the
        // buffer; only the licence's size matters.
        font.put(family).position(font.position() + licence);
        font.put(full);
        File file = new File(app.getExternalCacheDir(), "long.ttf");
        write(file, font.array());

        FontNameReader reader = new FontNameReader();
        reader.loadFromFile(file.getPath());
        // The preferred name is the full name stored behind the licence, while ID 1 still comes
        // from the Mac record.
        assertEquals("Test Font", reader.getPreferredName());
        assertEquals("Test", reader.getName(1));
    }

    /**
     * Copies an asset through an 8 KB buffer; the loop stops as soon as read returns -1 or 0.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the parent folders first, since the cache and data paths used above may not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Runs only the tasks already due on the main looper without moving its clock forward, so
     * delayed posts stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests for PScursor. Constructing it with an asset folder name should leave each
 * asset in the app's files directory as a PNG, while cursor and library calls are checked only
 * through the lines they log under the PointshotInterface tag. The empty-folder test assumes each
 * test starts with an empty files directory.
 */
package cn.ixrotro.cursor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PScursorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preparesEveryAssetAsPngOfTheSameName() throws IOException {
        new PScursor(context, "cursors");
        assertCopied("red.png", 32, 32, Color.RED);
        assertCopied("blue.png", 16, 24, Color.BLUE);
    }

    @Test
    public void missingAssetFolderCopiesNothing() {
        new PScursor(context, "none");
        // Any file at all, even one unrelated to cursors, would fail this check.
        assertEquals(0, context.getFilesDir().list().length);
    }

    @Test
    public void changeCursorByPathLogsItsFailureAndReturns() {
        new PScursor(context, "none").ChangeCursorByPath("red.png");
        // The call must log this line and return rather than throw, which the test would otherwise
        // report as an error.
        assertLogged("java Changecursor fail");
    }

    @Test
    public void pointerCallsReturnAndLogTheirOwnLines() {
        PScursor.ChangeCursorToDefaultStyle();
        PScursor.hideCursor();
        PScursor.showCursor();
        PScursor.loadQcommlib();
        assertLogged("ChangeCursorToDefaultStyle ");
        assertLogged("hideCursor ");
        assertLogged("showCursor ");
        assertLogged("java load Qcomm lib");
    }

    private void assertCopied(String name, int width, int height, int color) throws IOException {
        Path copy = context.getFilesDir().toPath().resolve(name);
        // The first four bytes must match the PNG signature, so a file in another decodable format
        // still fails.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(copy), 4));
        Bitmap bitmap = BitmapFactory.decodeFile(copy.toString());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // Integer division picks the centre pixel; for blue.png at 16 by 24 that is (8, 12).
        assertEquals(color, bitmap.getPixel(width / 2, height / 2));
    }

    private static void assertLogged(String message) {
        // Matching is exact, so the trailing spaces in the expected messages count.
        assertTrue(message, ShadowLog.getLogsForTag("PointshotInterface").stream()
                .anyMatch(log -> log.msg.equals(message)));
    }
}

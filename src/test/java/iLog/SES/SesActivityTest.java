/*
 * These tests drive the SesActivity wallpaper service under Robolectric. The service must be found
 * as a wallpaper, and its engine's two bitmaps must be scaled to a 40x80 surface. The engine draws
 * both images on a black fill, and the tests step it by moving the paused main looper's clock
 * forward. The helpers start, run and drawn share the engine field, so start must run before any
 * frame is checked. The fade value counts frames: it steps by 20 per frame.
 */
package iLog.SES;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SesActivityTest {

    /**
     * One frame as ShadowCanvas text: a fill with opaque black, then each bitmap scaled to the
     * 40x80 surface set in start.
     */
    private static final String FRAME = "draw color -16777216\n"
            + "Bitmap for resource:iLog.SES:drawable/ses1 scaled to 40 x 80\n"
            + "Bitmap for resource:iLog.SES:drawable/ses2 scaled to 40 x 80";

    private SesActivity.MyWallpaperEngine engine;

    /** Plays the wallpaper system: creates the engine, lets it draw, gives it a 40x80 surface. */
    private void start() {
        engine = (SesActivity.MyWallpaperEngine) Robolectric.setupService(SesActivity.class)
                .onCreateEngine();
        // The tests at the end of the file show that the loop draws nothing while this field is
        // false, so it is set before the surface callbacks run.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 40, 80);
    }

    private void run(long millis) {
        // Runs every posted task that falls due within the given time, so run(0) runs only the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String drawn() {
        SurfaceHolder holder = engine.getSurfaceHolder();
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        // The canvas text builds up across frames, so after two frames it reads FRAME twice.
        return ShadowCanvas.visualize(canvas);
    }

    @Test
    public void systemFindsWallpaperAndEngineLoadsImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one service must answer the wallpaper intent, and it must be guarded by
        // BIND_WALLPAPER. The WallpaperInfo constructor reads the service's metadata, which is why
        // the method declares Exception.
        assertEquals(1, found.size());
        assertEquals(SesActivity.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        assertEquals(SesActivity.class.getName(), new WallpaperInfo(app, found.get(0)).getServiceName());

        engine = (SesActivity.MyWallpaperEngine) Robolectric.setupService(SesActivity.class)
                .onCreateEngine();
        // Different corner colours show that each bitmap was loaded from its own image.
        assertEquals(0xff2050c0, engine.firstBitmap.getPixel(0, 0));
        assertEquals(0xfff09020, engine.secondBitmap.getPixel(0, 0));
    }

    /** README's start command: the wallpaper shown, frame by frame. */
    @Test
    public void showDrawsBothImagesEvery80ms() {
        start();
        // Once onSurfaceChanged has run, both bitmaps match the surface size.
        assertEquals(40, engine.firstBitmap.getWidth());
        assertEquals(80, engine.firstBitmap.getHeight());
        assertEquals(40, engine.secondBitmap.getWidth());
        assertEquals(80, engine.secondBitmap.getHeight());

        engine.onVisibilityChanged(true);
        run(0);
        assertEquals(FRAME, drawn());
        assertEquals(20, engine.fade);
        // After 79 ms no second frame has been drawn; the next 1 ms reaches 80 ms and draws it.
        run(79);
        assertEquals(20, engine.fade);
        run(1);
        assertEquals(FRAME + FRAME, drawn());
        assertEquals(40, engine.fade);
    }

    @Test
    public void hideAndSurfaceDestroyedStopTheLoopAndShowResumesOne() {
        start();
        engine.onVisibilityChanged(true);
        run(0);
        engine.onVisibilityChanged(false);
        run(1000);
        assertEquals(20, engine.fade);

        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(true);
        run(800); // one frame at once, then one each 80 ms: 11 frames, not 22
        // The earlier 20 plus 11 frames of 20 each gives 240.
        assertEquals(240, engine.fade);

        // Destroying the surface stops the loop even though the wallpaper is still visible.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        run(1000);
        assertEquals(240, engine.fade);

        ReflectionHelpers.setField(engine, "mDrawingAllowed", false); // surface not ready yet
        engine.onVisibilityChanged(true);
        run(80); // no canvas to draw on: the loop waits
        assertEquals(240, engine.fade);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        run(80);
        // One frame is drawn once drawing is allowed again: 240 + 20.
        assertEquals(260, engine.fade);
    }

    @Test
    public void fadePeaksAt620AndTurnsAtMinus200() {
        start();
        int max = 0;
        int min = 0;
        // With steps of 20, fade rises from 0 to 620 in 31 frames, falls to -200 in 41 and climbs
        // back to 0 in 10, so 82 frames end at 0.
        for (int frame = 0; frame < 82; frame++) {
            engine.draw();
            max = Math.max(max, engine.fade);
            min = Math.min(min, engine.fade);
        }
        assertEquals(620, max);
        assertEquals(-200, min);
        assertEquals(0, engine.fade);
    }
}

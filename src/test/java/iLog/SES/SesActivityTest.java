package iLog.SES;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SesActivityTest {

    @Test
    public void systemFindsWallpaperAndEngineLoadsImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(SesActivity.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        assertEquals(SesActivity.class.getName(), new WallpaperInfo(app, found.get(0)).getServiceName());

        SesActivity.MyWallpaperEngine engine = (SesActivity.MyWallpaperEngine) Robolectric.setupService(SesActivity.class).onCreateEngine();
        assertEquals(0xff2050c0, engine.firstBitmap.getPixel(0, 0));
        assertEquals(0xfff09020, engine.secondBitmap.getPixel(0, 0));
    }
}

/*
 * Runs a live wallpaper that cross-fades between two drawable images. The engine decodes both
 * images once and rescales them whenever the surface size changes. It draws a frame every 80 ms
 * through a handler loop that starts when the wallpaper becomes visible and stops when it is
 * hidden or its surface is destroyed. Each frame draws the first image opaque and the second on
 * top, using an alpha taken from a counter that rises and falls between -200 and 620.
 */
package iLog.SES;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class SesActivity extends WallpaperService {

    @Override
    public Engine onCreateEngine() {

        return new MyWallpaperEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class MyWallpaperEngine extends Engine {

        Bitmap firstBitmap;
        Bitmap secondBitmap;
        Bitmap spareBitmap;
        Bitmap[] bitmaps;
        int startx = 0;
        int scrollX = -1;
        /**
         * Unclamped fade level that persists between frames; draw() limits it to 0..220 for alpha,
         * so stretches outside that range hold the top image fully hidden or at its peak.
         */
        int fade = 0;
        int fadeDirection = 0;
        int counter = 0;
        int motionSize = 20;
        int wd = 0;
        int ht = 0;


        public MyWallpaperEngine() {
                BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inDither = true;
            myOptions.inScaled = true;
            myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            myOptions.inDither = false;
            myOptions.inPurgeable = true;
            firstBitmap = BitmapFactory.decodeResource(getApplicationContext()
                    .getResources(), R.drawable.ses1, myOptions);
            secondBitmap = BitmapFactory.decodeResource(getApplicationContext()
                    .getResources(), R.drawable.ses2, myOptions);
            bitmaps = new Bitmap[] {firstBitmap, secondBitmap};

      }
        /**
         * Drives the redraw loop; draw() removes any pending callback before rescheduling itself,
         * so successive frames do not pile up in the queue.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(drawRunner);
        }
        
        

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Showing the wallpaper starts drawing at once, and hiding it cancels the queued
            // frame, so no drawing happens while it is off screen.
            if (visible) {
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            wd = width;
            ht = height;
            // Scaling always starts from the decoded originals held in bitmaps, not from an
            // earlier scaled copy, so repeated size changes do not compound scaling loss.
            firstBitmap = Bitmap.createScaledBitmap(bitmaps[0], wd, ht, false);
            secondBitmap = Bitmap.createScaledBitmap(bitmaps[1], wd, ht, false);
            super.onSurfaceChanged(holder, format, width, height);
        }

        void draw() {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Paint paintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                // The surface is not ready or is being recreated: try again on the next frame.
                handler.removeCallbacks(drawRunner);
                handler.postDelayed(drawRunner, 80);
                return;
            }
            if (startx == 0) {
                scrollX = 1;
            }
            startx = 1;
            canvas.drawColor(Color.BLACK);
            int alpha = fade;
            // With fade at 400, the top image is drawn at alpha 220 of 255, so the bottom image
            // still shows through slightly; at any fade below 0 the top image is invisible.
            if (fade > 220) {
                alpha = 220;
            }
            if (fade < 0) {
                alpha = 0;
            }
            paint.setAlpha(alpha);
            paintBG.setDither(true);
            canvas.drawBitmap(firstBitmap, 0, 0, paintBG);
            canvas.drawBitmap(secondBitmap, 0, 0, paint);

            holder.unlockCanvasAndPost(canvas);
            handler.removeCallbacks(drawRunner);
            handler.postDelayed(drawRunner, 80);

            /*---Speed For Fading----*/
            if (fade <= -200) {
                fadeDirection = 0;
            }
            if (fade > 600) {
                fadeDirection = 1;
            }

            // The direction checks run before the step, so fade overshoots to 620 before turning
            // down and reaches -200 before turning up; 41 steps of 20 each way at 80 ms per frame
            // make one full cycle about 6.6 s.
            if (fadeDirection == 0) {
                fade += 20;
            } else {
                fade -= 20;
            }

            /*---Motion size follows the fade direction----*/
            if (fadeDirection == 0) {
                motionSize += 5;
            } else {
                motionSize -= 5;
            }

            scrollX -= 5;
        }

    }


}

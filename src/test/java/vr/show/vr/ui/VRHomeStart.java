package vr.show.vr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;
import vr.show.R;
import vr.show.data.CataLogData;
import vr.show.data.LayoutTabData;

/**
 * Start of the VR home (not a test): MyApplication and VRMainActivity without a url, frames
 * through the Cardboard stand-in, tiles from the stand-in server. Prints the scene's state and
 * writes target/screens/vr_home.png (GL draws nothing under Robolectric, so the PNG lays out the
 * main tiles from the same resources and the server's tabs).
 * Run: mvn -B test -Dtest=VRHomeStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VRHomeStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        final VrWorld vr = new VrWorld(new Intent(RuntimeEnvironment.getApplication(), VRMainActivity.class));
        VrWorld.waitFor(() -> !((List<?>) vr.field("tabInfos")).isEmpty());
        float[] tile = VrWorld.turned(13, 0, 0, -4);
        vr.frame(tile[0], tile[1], tile[2]);

        List<LayoutTabData> tabs = vr.field("tabInfos");
        boolean[] focus = vr.field("focusFirstView");
        int[] labels = {R.string.beauty, 0, R.string.hot, R.string.pan, R.string.animation, R.string.local_video};
        System.out.println("VR home: screen " + (Integer) vr.field("viewIndex") + " (0 = main), "
                + tabs.size() + " tabs from the server");
        for (LayoutTabData tab : tabs) {
            StringBuilder sb = new StringBuilder("  tab " + tab.getTitle() + ":");
            for (CataLogData c : tab.getCatalog()) {
                sb.append(" ").append(c.getTitle());
            }
            System.out.println(sb);
        }
        for (int i = 0; i < labels.length; i++) {
            System.out.println("  tile " + i + " " + (labels[i] == 0 ? tabs.get(1).getCatalog().get(0).getTitle()
                    : vr.activity.getString(labels[i])) + (focus[i] ? "  <- gaze" : ""));
        }
        write(vr, tabs, labels, focus);
        vr.close();
    }

    private static void write(VrWorld vr, List<LayoutTabData> tabs, int[] labels, boolean[] focus) throws Exception {
        int[] icons = {R.drawable.ic_beauty, R.drawable.ic_thumbnail, R.drawable.ic_hot, R.drawable.ic_pan,
                R.drawable.ic_cartoon, R.drawable.ic_local_video};
        Bitmap bmp = Bitmap.createBitmap(1280, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(40, 44, 60));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        for (int i = 0; i < icons.length; i++) {
            int left = 30 + i * 205;
            Drawable d = vr.activity.getResources().getDrawable(icons[i]);
            d.setBounds(left, focus[i] ? 50 : 70, left + 180, focus[i] ? 310 : 330);
            d.draw(canvas);
            String label = labels[i] == 0 ? tabs.get(1).getCatalog().get(0).getTitle() : vr.activity.getString(labels[i]);
            canvas.drawText(label, left + 10, 370, paint);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "vr_home.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screens/vr_home.png");
    }
}

/*
 * Starts MainActivity under Robolectric with native graphics, prints each tab title and how many
 * icons the shown page holds, then draws the window into a bitmap and writes it as a PNG.
 */
package pager.dmena.etpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric is this app's host: this starts MainActivity as Android would, prints what the first
 * screen shows and writes a picture of it to target/screen.png. Run it with mvn -B -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.appbartabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        LinearLayout grid = (LinearLayout) activity.findViewById(R.id.aquitodo);
        int icons = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                icons += ((LinearLayout) row.getChildAt(j)).getChildCount();
        }
        System.out.println("icons on the shown page: " + icons);
        View decor = activity.getWindow().getDecorView();
        // The decor view was laid out by setup(), so it has a real size; native graphics mode
        // makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory has to exist; the stream is closed even if writing fails. PNG is
        // lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}

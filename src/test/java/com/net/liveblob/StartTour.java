/*
 * Starts Main through AppTest's startMain, waits for the media list view, dumps the visible view
 * tree to standard output, then measures, lays out and draws the decor view into a 480 by 800
 * bitmap saved as PNG. The NATIVE graphics mode makes Robolectric's Canvas draw real pixels, which
 * the saved image depends on.
 */
package com.net.liveblob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.net.liveblob.activity.Main;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Splash with the server stand-in up, the licence accepted, Main's list
 * fetched; prints the view tree and writes the screen to target/start.png. Run with
 * mvn test -Dtest=StartTour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour extends AppTest {

    @Test
    public void start() throws Exception {
        Main main = startMain().get();
        View root = main.getWindow().getDecorView();
        await(() -> root.findViewById(R.id.mediaDragList).isShown());
        print(root, "");
        // EXACTLY specs force the tree to 480 by 800 whatever size Robolectric's window has, and
        // layout must follow at the same bounds because draw uses the positions layout sets.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the compressor ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main shows " + Main.mediaList.size() + " items; screen in target/start.png");
    }

    /**
     * Skips an invisible or gone view together with its whole subtree; a view without an id
     * (View.NO_ID is -1) prints with no #name, and each level indents two more spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

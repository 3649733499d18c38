/*
 * A single test used as a manual tool. It starts StubServer, passes its address to the app in the
 * wbrowser.server system property and registers the served folder's files. It then launches the
 * app, plays the requested taps, prints the view tree and writes a PNG. The only thing it checks
 * is that some screen stayed at the end.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.tormetra.stubserver.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the system's part is played by {@link AppHost}. It starts the launcher activity of the
 * manifest and each activity that the app starts, then prints the view tree of the screen that
 * stays (after five seconds, as a user who waits) and renders it to target/screenshots/, on a tall phone
 * screen so that the home page shows its first news below the header. Run: mvn test -Dtest=LaunchApp
 * A user's taps can be played with -Dtap=idName[,idName...], e.g. -Dtap=agreement_agree.
 * The app's servers are played by {@link StubServer}: with -Dserve=folder, a request is answered with
 * the file whose path under the folder is the request's path; else 404.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w412dp-h1100dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("wbrowser.server", server.url());
        String serve = System.getProperty("serve");
        if (serve != null) {
            Path root = Paths.get(serve);
            // Every regular file under the folder is registered at its path relative to the
            // folder, with the platform separator turned into '/'; on Windows, sub\page.json
            // becomes "/sub/page.json". Directories are skipped, and try-with-resources closes the
            // walk.
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(file ->
                        server.putFile("/" + root.relativize(file).toString().replace(File.separatorChar, '/'), file.toFile()));
            }
        }
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(5000);
        String taps = System.getProperty("tap", "");
        // An empty tap property splits into one empty string, so the loop still waits an extra
        // five seconds without tapping. A blank name between two commas is skipped the same way
        // but still waits.
        for (String id : taps.split(",")) {
            if (!id.trim().isEmpty()) host.tap(id.trim());
            host.waitFor(5000);
        }
        Activity shown = host.top();
        if (shown == null) throw new AssertionError("no screen stayed");
        View decor = shown.getWindow().getDecorView();
        dump(decor, "");
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a later run that ends on
        // the same screen overwrites the earlier picture.
        File png = new File("target/screenshots/" + shown.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing " + shown.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so only visible
        // branches are printed.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view without an id has a getId() of -1 and prints no name; other views print as
        // #entryName.
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        // An id with no resource entry, such as one generated at runtime, makes
        // getResourceEntryName throw. The view then prints without a name instead of ending the
        // dump.
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }
}

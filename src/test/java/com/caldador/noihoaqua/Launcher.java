package com.caldador.noihoaqua;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/** Starts the game as Android would and writes what the screen shows to target/screen.png. */
public class Launcher extends GameCase {
    @Test
    public void run() throws Exception {
        start();
        frames(5);
        // Relative to the working directory; without a target folder the stream throws.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(out.getAbsolutePath());
    }
}

package com.belrotor.gifmaker;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.belrotor.gifmaker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as its users would here: MainActivity under Robolectric (the app's host), with the
 * stub server running, and leaves a picture of the home screen in target/home.png.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView promoted = home.findViewById(R.id.adsAppImageview);
        Drawable builtIn = promoted.getDrawable();
        TestHost.waitFor("the promoted app's icon from the ad server", () -> promoted.getDrawable() != builtIn);
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Home screen: target/home.png; native-lib says " + home.stringFromJNI());
    }
}

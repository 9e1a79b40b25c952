package com.obtabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example under Robolectric, the Android host here: mvn test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
   @Test
   public void run() {
      Robolectric.buildActivity(ExampleActivity.class).setup();
      shadowOf(Looper.getMainLooper()).idle();
   }
}

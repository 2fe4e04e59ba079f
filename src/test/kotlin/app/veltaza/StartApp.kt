package app.veltaza

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (not part of the test run): builds MainActivity as Android does, with the manifest's
 * application, lets the main looper run and writes the screen to target/start.png.
 * Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen(activity).settle(30).png(File("target/start.png"))
    }
}

/*
 * Wraps each test in a server lifecycle. before() starts the server, sets the URL property and
 * gives AsyncTask a fresh executor. after() closes every host made by host(), then stops the
 * server and clears the property. waitFor is the polling loop that AppHost.runUntil and the tests
 * use, and call sends raw requests to prepare server state.
 */
package com.valvalio.toffaha.mobileapp

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import shopserver.ShopServer

/**
 * Starts the stand-in shop server on a free loopback port for one test and points the app's one server
 * setting (the system property AppConstants.SERVER_BASE_URL reads) at it.
 */
class ShopServerRule : ExternalResource() {
    /**
     * Set only in before(); reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var server: ShopServer
    private val hosts = mutableListOf<AppHost>()

    /** Android's part for this test: its activities are closed when the test ends. */
    fun host(): AppHost = AppHost(this).also { hosts.add(it) }

    override fun before() {
        // Port 0 lets the system pick a free port, so tests never collide on one.
        server = ShopServer.start(0)
        System.setProperty("toffaha.server.url", server.baseUrl())
        // AsyncTask's serial queue outlives a test: a platform task stuck there earlier (TextView's spell-checker
        // locale lookup) would hold back the app's own tasks, so this test's tasks get a queue of their own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor())
    }

    override fun after() {
        // Activities are closed while the server still runs, and only then is it stopped.
        hosts.forEach { it.close() }
        server.stop()
        System.clearProperty("toffaha.server.url")
    }

    /** One request to the server as another client would send it (to set up state a test starts from). */
    fun call(request: String, vararg para: Pair<String, String>): JsonObject {
        // The body is {"request": name, "para": {key: value}}; when a key is repeated in para, the
        // last value wins.
        val body = JsonObject().apply {
            addProperty("request", request)
            add("para", JsonObject().apply { para.forEach { (k, v) -> addProperty(k, v) } })
        }
        // The path is appended directly to baseUrl, so baseUrl is expected to end with "/".
        val http = URL(server.baseUrl() + "admin/rest/server/").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        http.outputStream.use { it.write(body.toString().toByteArray()) }
        // An error status makes inputStream throw, which fails the calling test.
        return http.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
    }

    /**
     * Runs the main looper until [done] holds: server answers arrive on OkHttp's and Volley's threads, and
     * the app's delayed steps (splash delay, timers) need the looper's clock to move on.
     */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) = waitFor({ what }, timeoutMs, done)

    /**
     * Each round advances the looper's clock 50 ms and runs what falls due, checks done, then
     * sleeps 20 ms of real time so background threads can post their answers. done is checked
     * before the deadline, so it is always tried at least once, and a condition met in the last
     * round still passes. what() is evaluated only for the failure message.
     */
    fun waitFor(what: () -> String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for ${what()}")
            Thread.sleep(20)
        }
    }
}

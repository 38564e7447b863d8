/*
 * DownloadUtil against a local server: a partial download stops past its minimum under the
 * ".download" name, a file shorter than the minimum is renamed to its final name, a minimum of 0
 * downloads it whole, and an unreachable server or an error status reports a failure.
 */
package com.melberix.interact_video.utils

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Plain JUnit with the JDK's HttpServer, so real sockets and threads are used and no Android
 * runtime is needed.
 */
class DownloadUtilTest {
    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Port 0 lets the system choose a free port, which url reads back from server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val bytes = ByteArray(exchange.requestURI.path.substringAfterLast('/').toInt())
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // HttpServer routes each request to the longest matching context, so paths under
        // "/missing" reach this 404 handler and not the size handler.
        createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, 9)
            exchange.responseBody.use { it.write("not found".toByteArray()) }
        }
        start()
    }

    @After
    fun tearDown() = server.stop(0)

    /** Downloads and returns the file given to onDownloadSuccess, or null after a failure. */
    private fun download(url: String, path: String, min: Long): File? {
        // The listener is called from another thread, so the latch makes the test wait for it, and
        // await makes result safe to read afterwards.
        val done = CountDownLatch(1)
        var result: File? = null
        DownloadUtil.get().downloadFile(url, path, min, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(file: File) { result = file; done.countDown() }
            override fun onDownloading(progress: Int) {}
            override fun onDownloadFailed(e: Exception) { done.countDown() }
        })
        // Fails the test if neither callback arrives within 10 seconds rather than letting it
        // hang.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result
    }

    private fun url(size: Int) = "http://127.0.0.1:${server.address.port}/$size"

    @Test
    fun partialDownloadStopsPastTheMinimumUnderItsDownloadName() {
        val path = File(dir.root, "a.mp4").path
        // With a minimum of 5000 on a 10000-byte file, the download stops at 6144 bytes: past the
        // minimum but short of the whole file.
        assertEquals(6144L, download(url(10000), path, 5000)!!.length())
        assertEquals(6144L, File("$path.download").length())
        // The partial copy stays under its ".download" name and the plain name is never created,
        // so the cache stub never treats it as a whole file.
        assertFalse(File(path).exists())
    }

    @Test
    fun fileShorterThanTheMinimumIsRenamedToItsFinalName() {
        val path = File(dir.root, "b.mp4").path
        // The 3000-byte file ends before the 5000 minimum, so it counts as whole and is moved to
        // its final name.
        assertEquals(File(path), download(url(3000), path, 5000))
        assertEquals(3000L, File(path).length())
        assertFalse(File("$path.download").exists())
    }

    @Test
    fun minimumZeroDownloadsTheWholeFileAndAFailureIsReported() {
        val path = File(dir.root, "c.mp3").path
        assertEquals(10000L, download(url(10000), path, 0)!!.length())
        server.stop(0)
        // With the server stopped the connection is refused, so onDownloadFailed fires and no file
        // is returned.
        assertEquals(null, download(url(10), File(dir.root, "d.mp3").path, 0))
    }

    @Test
    fun errorStatusIsAFailureAndSavesNoFile() {
        val path = File(dir.root, "e.mp3").path
        // The "/missing" path gets a 404, which counts as a failure even though the server sends a
        // body.
        assertEquals(null, download("http://127.0.0.1:${server.address.port}/missing/e.mp3", path, 0))
        assertFalse(File(path).exists())
    }
}

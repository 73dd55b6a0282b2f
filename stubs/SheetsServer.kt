// Stand-in for the Google Sheets API v4 values GET: an HTTPS server on 127.0.0.1:443 that answers
// from the sheet files in a folder (system property "sheets", else stubs/sheets): one file a sheet,
// one line a row, cells split by tabs. The JVM reaches it as sheets.googleapis.com through
// -Djdk.net.hosts.file=stubs/hosts; its key store is the JVM's trust store, made by build.sh.
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

object SheetsServer {

    /** Starts the server, unless this JVM runs it already. */
    @JvmStatic
    fun start() {
        val server = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        } catch (e: BindException) {
            return
        }
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(KeyStore.getInstance(File(System.getProperty("javax.net.ssl.trustStore")), password), password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        // .../values/Sheet!A2:C: the rows of Sheet from row 2 on, cells A through C, trailing empty
        // cells dropped. A sheet that the folder lacks gets status 400.
        server.createContext("/v4/spreadsheets/") { exchange ->
            val (sheet, range) = exchange.requestURI.path.substringAfter("/values/").split("!")
            // Only the path is read; the key and other query parameters are ignored, while the
            // real API refuses requests without a valid key.
            val (first, row, last) = Regex("([A-Z])(\\d+):([A-Z])").find(range)!!.destructured
            val file = File(System.getProperty("sheets", "stubs/sheets"), sheet)
            // The real API's error is an object with code, message and status, not this plain
            // string.
            val body = if (file.isFile) JSONObject().put("values", JSONArray(file.readLines().drop(row.toInt() - 1).map { line ->
                val cells = line.split("\t")
                JSONArray(cells.subList(minOf(first[0] - 'A', cells.size), minOf(last[0] - 'A' + 1, cells.size)).dropLastWhile { it.isEmpty() })
            })) else JSONObject().put("error", "Unable to parse range: $sheet!$range")
            val bytes = body.toString().toByteArray()
            exchange.sendResponseHeaders(if (file.isFile) 200 else 400, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }
}

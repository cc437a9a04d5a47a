// Stand-in for the print-task server: a small HTTP server on loopback. Each file in the task folder is one
// pending print task (its lines); GET /print/tasks hands every pending task out once, as a JSON array of
// {"id": file name without extension, "lines": [...]}, and deletes its file.
// Start: mvn -q exec:exec -Drun.main="PrintTaskServerKt <port> <folder>"
import com.fushi.business.base.net.PrintTask
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

fun main(args: Array<String>) {
    val server = startPrintTaskServer(args[0].toInt(), File(args[1]).apply { mkdirs() })
    println("print-task server on ${server.address}, tasks from ${args[1]}")
}

fun startPrintTaskServer(port: Int, dir: File): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/print/tasks") { exchange ->
        val tasks = synchronized(dir) {
            dir.listFiles { file -> file.isFile }.orEmpty().sortedBy { it.name }
                .map { file -> PrintTask(file.nameWithoutExtension, file.readLines()).also { file.delete() } }
        }
        val body = Gson().toJson(tasks).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

// Stand-in for the app's backend (not reachable here): a small working server on 127.0.0.1 that
// answers GET user, GET Views, GET Views/{id}, POST user/steps and PUT user/device for the auth
// stand-in's ID tokens. The tabs and the wellness URL come from backend-data.json beside it; what
// users upload is kept in memory. Run on its own, its main prints the port.
package standin.host

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.TreeMap

class BackendServer private constructor(private val server: HttpServer) {
    private class Tab(val id: Int = 0, val shortName: String = "", val url: String = "")
    private class Data(val wellnessUrl: String = "", val tabs: List<Tab> = emptyList())
    private class Day(val date: String = "", val steps: Int = 0, val stepGoal: Int = 0)
    private class Upload(val steps: List<Day> = emptyList())

    private inner class Account(val userId: Int) {
        val days = TreeMap<String, Day>()
        val uploads = ArrayList<Int>()
        var device: Map<*, *>? = null
    }

    private val gson = Gson()
    private val data = gson.fromJson(
        BackendServer::class.java.getResource("/backend-data.json")!!.readText(), Data::class.java)
    private val accounts = LinkedHashMap<String, Account>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** How many days each POST user/steps of this user held, in order. */
    fun uploadsOf(subject: String): List<Int> = synchronized(accounts) { accounts[subject]?.uploads?.toList() ?: emptyList() }

    /** The push token this user's device last sent. */
    fun pushTokenOf(subject: String): String? = synchronized(accounts) { accounts[subject]?.device?.get("pushToken") as String? }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val subject = subjectOf(exchange.requestHeaders.getFirst("Authorization"))
        if (subject == null) return reply(exchange, 401, """{"error":"unauthorized"}""")
        val body = exchange.requestBody.readBytes().decodeToString()
        val path = exchange.requestURI.path.trimEnd('/')
        synchronized(accounts) {
            val account = accounts.getOrPut(subject) { Account(accounts.size + 1) }
            when ("${exchange.requestMethod} $path") {
                "GET /user" -> {
                    val reached = account.days.values.count { it.stepGoal > 0 && it.steps >= it.stepGoal }
                    val points = account.days.values.sumOf { it.steps } / 1000
                    val user = mapOf("userId" to account.userId, "wellnessUrl" to data.wellnessUrl,
                        "rewardPoints" to points, "goalPoints" to reached)
                    reply(exchange, 200, gson.toJson(user))
                }
                "POST /user/steps" -> {
                    val upload = gson.fromJson(body, Upload::class.java)
                    upload.steps.forEach { account.days[it.date] = it }
                    account.uploads.add(upload.steps.size)
                    reply(exchange, 200, "{}")
                }
                "PUT /user/device" -> {
                    account.device = gson.fromJson(body, Map::class.java)
                    reply(exchange, 200, "{}")
                }
                "GET /Views" -> reply(exchange, 200, gson.toJson(data.tabs.map { mapOf("id" to it.id, "shortName" to it.shortName) }))
                else -> {
                    val tab = data.tabs.firstOrNull { "GET /Views/${it.id}" == "${exchange.requestMethod} $path" }
                    if (tab == null) reply(exchange, 404, """{"error":"not found"}""")
                    else reply(exchange, 200, gson.toJson(mapOf("url" to tab.url)))
                }
            }
        }
    }

    companion object {
        /** The subject of an unsigned JWT as the auth stand-in writes it, or null for anything else. */
        fun subjectOf(authorization: String?): String? {
            val parts = authorization?.removePrefix("Bearer ")?.split(".") ?: return null
            if (parts.size != 3 || !authorization.startsWith("Bearer ")) return null
            return try {
                val decoder = Base64.getUrlDecoder()
                val header = Gson().fromJson(String(decoder.decode(parts[0])), JsonObject::class.java)
                val payload = Gson().fromJson(String(decoder.decode(parts[1])), JsonObject::class.java)
                if (header.get("alg")?.asString != "none") null else payload.get("sub")?.asString
            } catch (e: Exception) {
                null
            }
        }

        fun reply(exchange: HttpExchange, status: Int, json: String) {
            val bytes = json.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        fun start(port: Int = 0): BackendServer {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val backend = BackendServer(server)
            server.createContext("/") { backend.handle(it) }
            server.start()
            return backend
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 0)
            println("Backend stand-in listening on ${backend.url}")
        }
    }
}

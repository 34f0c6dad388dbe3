// Stand-in for the Fitbit Web API's daily steps endpoint (not reachable here): a small working
// server on 127.0.0.1 that answers GET /1/user/<id>/activities/tracker/steps/date/today/3m.json for
// the access tokens it was given, from the steps fed to it. Fitbit's sign-in is not rebuilt.
package standin.host

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

class FitbitServer private constructor(private val server: HttpServer) {
    private val userOfToken = ConcurrentHashMap<String, String>()
    private val steps = ConcurrentHashMap<String, MutableMap<LocalDate, Int>>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun addUser(accessToken: String, userId: String) {
        userOfToken[accessToken] = userId
    }

    /** Plays the user's tracker: the steps it counted on that day. */
    fun recordSteps(userId: String, date: LocalDate, count: Int) {
        steps.getOrPut(userId) { ConcurrentHashMap() }[date] = count
    }

    fun stop() = server.stop(0)

    companion object {
        private val STEPS_PATH = Regex("/1/user/([^/]+)/activities/tracker/steps/date/today/3m\\.json")

        fun start(port: Int = 0): FitbitServer {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val fitbit = FitbitServer(server)
            server.createContext("/") { exchange ->
                val userId = fitbit.userOfToken[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: ""]
                val asked = STEPS_PATH.matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
                when {
                    userId == null -> BackendServer.reply(exchange, 401, """{"errors":[{"errorType":"invalid_token"}]}""")
                    asked == null || (asked != "-" && asked != userId) -> BackendServer.reply(exchange, 404, "{}")
                    else -> {
                        val today = LocalDate.now()
                        val days = generateSequence(today.minusMonths(3)) { it.plusDays(1) }.takeWhile { !it.isAfter(today) }
                        val counted = fitbit.steps[userId] ?: emptyMap<LocalDate, Int>()
                        val body = mapOf("activities-tracker-steps" to days.map {
                            mapOf("dateTime" to it.toString(), "value" to (counted[it] ?: 0).toString())
                        }.toList())
                        BackendServer.reply(exchange, 200, Gson().toJson(body))
                    }
                }
            }
            server.start()
            return fitbit
        }
    }
}

// Stand-in for the app's backend (ApiService), which can't be had here: a small working server on
// a free loopback port, built on the JDK's HTTP server, with its state in memory. Every reply is
// {code, msg, data}: code 0 with data, or a non-zero code with a msg that the app shows.
// Start it alone with `mvn -q exec:java@backend`; it prints its address.
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves every request from one handler. PUT and GET under /upload/ store and return raw bytes.
 * Every other path has its body read as JSON and is routed by path; any path not handled in route
 * first needs a token from register or log-in in the X-Api-Key header. Upload keys come from the
 * signed-URL route, and each can be put to once. Stored profile images go out as full addresses
 * and come back in as keys. Tests read smsCodes and files directly and call review to act as
 * staff.
 */
class BackendServer {
    class Agent(val phone: String, val password: String, val name: String) {
        var company = JsonObject()
        var legalPerson = JsonObject()
        var manager = JsonObject()
        var bankName = ""
        var bankAccount = ""
        var profileComplete = "N"
        var profileReviewStatus = 0
        var bankReviewStatus = 0
        var region = ""
        var undeliveredCount = 0
    }

    private class Refused(val code: Int, message: String) : Exception(message)

    val smsCodes = ConcurrentHashMap<String, String>()
    val agents = ConcurrentHashMap<String, Agent>()
    val files = ConcurrentHashMap<String, ByteArray>()
    private val tokens = ConcurrentHashMap<String, Agent>()
    private val certifies = ConcurrentHashMap<String, Agent>()
    private val uploadKeys = ConcurrentHashMap.newKeySet<String>()
    private val random = SecureRandom()
    private val gson = Gson()
    private val imageFields = listOf("license_img_url", "organization_img_url", "tax_img_url", "legal_person_idcard_front_url",
        "legal_person_idcard_back_url", "manager_idcard_front_url", "manager_idcard_back_url")
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"
    // Where a file is put to and then served from, followed by its object key.
    private val filesUrl get() = "$url/upload/"

    fun start(): BackendServer {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** What the platform's staff do: review an agent and set its region and pending orders. */
    fun review(phone: String, profileStatus: Int? = null, bankStatus: Int? = null, region: String? = null, undelivered: Int? = null) {
        val agent = agents[phone] ?: throw Refused(404, "代理商不存在")
        profileStatus?.let { agent.profileReviewStatus = it }
        bankStatus?.let { agent.bankReviewStatus = it }
        region?.let { agent.region = it }
        undelivered?.let { agent.undeliveredCount = it }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val bytes = exchange.requestBody.readBytes()
        val reply = JsonObject()
        try {
            if (exchange.requestMethod == "PUT" && path.startsWith("/upload/")) {
                val key = path.removePrefix("/upload/")
                if (!uploadKeys.remove(key)) throw Refused(403, "上传地址无效")
                files[key] = bytes
                exchange.sendResponseHeaders(200, -1)
                return
            }
            // A stored file is served at the address it was put to.
            if (exchange.requestMethod == "GET" && path.startsWith("/upload/")) {
                val file = files[path.removePrefix("/upload/")]
                exchange.sendResponseHeaders(if (file == null) 404 else 200, file?.size?.toLong() ?: -1)
                file?.let { exchange.responseBody.write(it) }
                return
            }
            val body = if (bytes.isEmpty()) JsonObject() else JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            reply.add("data", route(path, body, exchange.requestHeaders.getFirst("X-Api-Key")))
            reply.addProperty("code", 0)
            reply.addProperty("msg", "ok")
        } catch (e: Refused) {
            reply.addProperty("code", e.code)
            reply.addProperty("msg", e.message)
        }
        val out = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, out.size.toLong())
        exchange.responseBody.write(out)
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { k -> get(k)?.let { o.add(k, it) } } }

    /** The profile answers each stored image with the address it is served at. */
    private fun JsonObject.withAddresses() = deepCopy().also { o ->
        imageFields.forEach { k -> o.get(k)?.asString?.takeIf { it.isNotEmpty() }?.let { o.addProperty(k, filesUrl + it) } }
    }

    private fun data(vararg pairs: Pair<String, Any>) = gson.toJsonTree(mapOf(*pairs))

    private fun newToken(agent: Agent) = UUID.randomUUID().toString().also { tokens[it] = agent }

    private fun route(path: String, body: JsonObject, token: String?): JsonElement = when (path) {
        "/login/send-sms" -> {
            val phone = body.text("phone")
            if (phone.isEmpty()) throw Refused(1, "请输入手机号")
            val code = "%06d".format(random.nextInt(1_000_000))
            smsCodes[phone] = code
            println("短信验证码 $phone: $code")
            data("msg" to "验证码已发送")
        }
        "/login/register" -> {
            val phone = body.text("phone")
            val password = body.text("password")
            when {
                phone.isEmpty() || smsCodes[phone] != body.text("code") -> throw Refused(1, "验证码错误")
                agents.containsKey(phone) -> throw Refused(1, "该手机号已注册")
                password.length !in 8..20 -> throw Refused(1, "密码长度必须8~20位")
                password != body.text("password_re") -> throw Refused(1, "前后密码不一致")
            }
            smsCodes.remove(phone)
            val agent = Agent(phone, password, body.text("company_name"))
            agents[phone] = agent
            data("token" to newToken(agent))
        }
        "/login/index" -> {
            val agent = agents[body.text("phone")]
            if (agent == null || agent.password != body.text("code")) throw Refused(1, "手机号或密码错误")
            data("token" to newToken(agent))
        }
        "/admin/review" -> {
            review(body.text("phone"), body.get("profile_review_status")?.asInt, body.get("bank_review_status")?.asInt,
                body.get("region")?.asString, body.get("undelivered_count")?.asInt)
            JsonObject()
        }
        else -> agentRoute(path, body, token?.let { tokens[it] } ?: throw Refused(401, "请先登录"))
    }

    private fun agentRoute(path: String, body: JsonObject, agent: Agent): JsonElement = when (path) {
        "/agent/profile" -> JsonObject().apply {
            add("company", agent.company.withAddresses())
            add("legal_person", agent.legalPerson.withAddresses())
            add("manager", agent.manager.withAddresses())
            add("bank", data("bank_name" to agent.bankName, "bank_account" to agent.bankAccount))
            addProperty("name", agent.name)
            addProperty("profile_complete", agent.profileComplete)
            addProperty("profile_review_status", agent.profileReviewStatus)
            addProperty("bank_review_status", agent.bankReviewStatus)
            addProperty("region", agent.region)
            addProperty("undelivered_count", agent.undeliveredCount)
        }
        "/file/get-signed-url-for-upload" -> {
            val key = "${body.text("type")}/${UUID.randomUUID()}.${body.text("extension")}"
            uploadKeys.add(key)
            data("object_key" to key, "upload_url" to filesUrl + key)
        }
        "/certify/init" -> {
            if (body.text("real_name").isBlank()) throw Refused(1, "请输入姓名")
            if (!body.text("id_card_no").matches(Regex("\\d{17}[\\dXx]"))) throw Refused(1, "身份证号码格式错误")
            val id = UUID.randomUUID().toString()
            certifies[id] = agent
            data("certify_id" to id, "certify_url" to "$url/certify/$id")
        }
        "/certify/query" -> {
            val id = body.text("certify_id")
            if (certifies[id] == null) throw Refused(1, "认证记录不存在")
            data("certify_id" to id, "passed" to true)
        }
        "/agent/save-profile" -> {
            if (certifies[body.text("certify_id")] !== agent) throw Refused(1, "请先完成实名认证")
            // A slot left as it was comes back as its address: the key is kept.
            imageFields.forEach { k -> body.text(k).takeIf { it.isNotEmpty() }?.let { body.addProperty(k, it.removePrefix(filesUrl)) } }
            agent.company = body.pick("three_in_one", "license_img_url", "organization_img_url", "tax_img_url",
                "company_name", "uniform_social_credit_code", "address")
            agent.legalPerson = body.pick("legal_person_idcard_front_url", "legal_person_idcard_back_url",
                "legal_person_name", "legal_person_idcard", "legal_person_phone", "legal_person_idcard_extra")
            agent.manager = body.pick("manager_idcard_front_url", "manager_idcard_back_url", "manager_name",
                "manager_idcard", "manager_idcard_extra")
            agent.profileComplete = "Y"
            agent.profileReviewStatus = 1
            JsonObject()
        }
        "/agent/save-bank" -> {
            agent.bankName = body.text("bank_name")
            agent.bankAccount = body.text("bank_account")
            agent.bankReviewStatus = 1
            JsonObject()
        }
        else -> throw Refused(404, "接口不存在")
    }
}

fun main() {
    val server = BackendServer().start()
    println("backend stand-in at ${server.url}")
}

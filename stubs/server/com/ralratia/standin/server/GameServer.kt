// Stands in for the game server https://game.example/ (its REST API in helper/webService/API.kt), its match
// socket wss://game.example/search?token=<access token> and the friend game's answer socket
// wss://quiz-server.example/ws?token=<game token>. A small state that the requests feed: users with their
// diamonds, reward wallet, league and coupons, and the games, in which the stand-in plays the opponent.
package com.ralratia.standin.server

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import com.ralratia.standin.server.StandIn.json
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

open class GameServer {

    class Country(val id: String, val iso: String, val iso3: String, val name: String, val phonecode: String)
    class Plan(val id: String, val diamonds: Int, val usd: String, val kwd: String)
    class Milestone(val id: String, val name: String, val type: String, val reward: String)
    class WithdrawAmount(val id: String, val usd: Double, val kwd: String)
    /** A question; options[answer] is right, or for a true/false question (no options) [truth]. */
    class Question(val id: Int, val text: String, val options: List<String>, val answer: Int = -1, val truth: Boolean = false) {
        fun optionId(index: Int) = (id * 10 + index + 1).toString()
        val correct get() = if (options.isEmpty()) (if (truth) "True" else "False") else optionId(answer)
    }

    class User(
        val id: Int, var username: String, var password: String, var fullname: String, var email: String,
        var gender: String, var birthDate: String, var country: String, var mobilecodeid: String, var language: String
    ) {
        var diamond = 10
        var wallet = 0.0
        var profilePic = ""
        var quaveria: String? = null // the linked wallet's mobile number
        var leagueJoined = false
        var leagueCurrent = 0 // milestones won in the running league
        var games = 0
        var wins = 0
        val coupons = mutableListOf<String>()
    }

    class Answer(val answer: String, val duration: Double, val correct: Boolean)

    class Game(val id: Int, var userId: Int, var opponentId: Int, val league: Boolean) {
        val answers = mutableMapOf<Int, Answer>() // the player's, by question index
        var started = false
        var finished = false
    }

    val countries = listOf(
        Country("1", "KW", "KWT", "Kuwait", "965"), Country("2", "SA", "SAU", "Saudi Arabia", "966"),
        Country("3", "AE", "ARE", "United Arab Emirates", "971"), Country("4", "EG", "EGY", "Egypt", "20"),
        Country("5", "IN", "IND", "India", "91"), Country("6", "US", "USA", "United States", "1")
    )
    val plans = listOf(Plan("1", 10, "1.00", "0.300"), Plan("2", 55, "5.00", "1.500"), Plan("3", 120, "10.00", "3.000"))
    val leagueFee = 5
    val milestones = listOf(
        Milestone("1", "Phase 1", "2", "5"), Milestone("2", "Phase 2", "1", "QUIZ10"),
        Milestone("3", "Phase 3", "0", "2"), Milestone("4", "Phase 4", "0", "5"), Milestone("5", "Phase 5", "0", "10")
    )
    val withdrawAmounts = listOf(WithdrawAmount("1", 2.0, "0.600"), WithdrawAmount("2", 5.0, "1.500"), WithdrawAmount("3", 10.0, "3.000"))
    val questions = listOf(
        Question(1, "What is the capital of Kuwait?", listOf("Kuwait City", "Riyadh", "Doha", "Manama"), 0),
        Question(2, "The sun is a star.", emptyList(), truth = true),
        Question(3, "How many days has a leap year?", listOf("365", "366", "364", "360"), 1),
        Question(4, "Water boils at 50 degrees Celsius at sea level.", emptyList(), truth = false),
        Question(5, "Which planet is called the red planet?", listOf("Venus", "Jupiter", "Mars", "Saturn"), 2)
    )

    /** The opponent the stand-in plays: right on the 1st, 3rd and 5th question, 4 s each; wrong on the others, 5 s. */
    val bot = User(1, "quizbot", "", "Quiz Bot", "bot@game.example", "1", "2000-01-01", "1", "1", "0")
    val users = mutableListOf(bot)
    val games = mutableMapOf<Int, Game>()
    /** The code the phone check expects (sent by SMS, in life). */
    val otp = "123456"
    var accessSeconds = 3600L
    var refreshSeconds = 30 * 24 * 3600L
    /** How long a socket question waits for the player's answer, and the pause after each round. */
    var answerMillis = 12000L
    var roundPauseMillis = 1000L
    private var nextId = 100

    @Synchronized
    open fun answer(request: StandIn.Request): MockResponse {
        val path = request.path.substringBefore('?').trimStart('/').lowercase()
        val f = request.fields
        if (path == "search") return StandIn.socket(Match(userOf(request.query("token")) ?: return unauthorized()))
        when (path) {
            "api/user/register/" -> {
                if (f["username"].isNullOrEmpty() || users.any { it.username.equals(f["username"], true) }) return fail("This username is already taken")
                val user = User(nextId++, f["username"]!!, f["password"].orEmpty(), f["fullname"].orEmpty(), f["email"].orEmpty(),
                    f["gender"].orEmpty(), f["birth_date"].orEmpty(), f["country"].orEmpty(), f["mobilecodeid"].orEmpty(), f["language"].orEmpty())
                users.add(user)
                return ok(login(user), "Registered successfully")
            }
            "api/user/login/" -> {
                val user = users.firstOrNull { it !== bot && (it.username.equals(f["username"], true) || it.email.equals(f["username"], true)) }
                return if (user == null || user.password != f["password"]) fail("Invalid username or password") else ok(login(user), "Login successful")
            }
            "api/user/refresh/" -> {
                val user = userOf(f["refresh"].orEmpty(), "refresh")
                    ?: return json(mapOf("detail" to "Token is invalid or expired", "code" to "token_not_valid")).setResponseCode(401)
                return json(mapOf("access" to token(user, "access", accessSeconds)))
            }
            "api/user/forget-pass/" ->
                return if (users.any { it !== bot && (it.email.equals(f["email"], true) || it.username.equals(f["username"], true)) })
                    ok(null, "A link to reset your password has been sent to your e-mail") else fail("No account matches")
            "api/country/list/" -> return ok(mapOf("countries" to countries.map {
                mapOf("id" to it.id, "code" to it.iso, "iso" to it.iso, "iso3" to it.iso3, "name" to it.name, "phonecode" to it.phonecode)
            }))
            "api/splash" -> return ok(mapOf("splash" to "http://images.example/media/splash.png"))
            "api/home/terms/" -> return ok(mapOf("content" to "<h3>Terms and conditions</h3><p>Play fair. One account per player.</p>"))
            "api/home/quaveria-terms/" -> return ok(mapOf("content" to "<h3>Wallet terms</h3><p>Rewards are paid to your linked wallet.</p>"))
        }
        val user = userOf(request.headers["Authorization"].orEmpty().removePrefix("Bearer ")) ?: return unauthorized()
        val game = games[f["game_id"]?.toIntOrNull()]
        when (path) {
            "api/home/" -> return ok(profile(request.query("opponent_id").toIntOrNull()?.let { id -> users.firstOrNull { it.id == id } } ?: user))
            "api/user/edit/" -> {
                user.fullname = f["fullname"] ?: user.fullname; user.email = f["email"] ?: user.email
                user.gender = f["gender"] ?: user.gender; user.birthDate = f["birth_date"] ?: user.birthDate
                user.country = f["country"] ?: user.country; user.language = f["language"] ?: user.language
                return ok(null, "Profile updated")
            }
            "api/user/update-profile/" -> { user.profilePic = "media/profile/${user.id}.png"; return ok(null, "Profile picture updated") }
            "api/user/change-password/" -> {
                if (f["old_password"] != user.password) return fail("The old password is wrong")
                user.password = f["password"].orEmpty()
                return ok(login(user), "Password changed")
            }
            "api/user/logout/", "api/advertise/stat/", "api/sponsor_view", "api/user_status", "api/read_notification" -> return ok(null)
            "notification" -> return ok(mapOf("notifications" to emptyList<Any>()))
            "notification/count" -> return ok(mapOf("count" to 0))
            "api/home/contact-us/" -> return ok(null, "Thank you, we will get back to you")
            "api/verifyotp" -> return if (f["otp"] == otp) ok(null, "Your number is verified") else fail("The code is wrong")
            "api/sendotp" -> return ok(null, "A new code has been sent")
            "api/home/rules/" -> return ok(mapOf(
                "leagueId" to "1", "isGameRunning" to "0", "isLeagueActive" to 1,
                "content" to "<p>Answer 5 questions faster and better than your opponent. Each win takes you to the next phase; a loss ends your league.</p>",
                "rules" to mapOf("description" to "Entry fee: $leagueFee diamonds")
            ))
            "api/league/join/" -> {
                if (user.leagueJoined) return ok(null, "You are in the league")
                if (user.diamond < leagueFee) return fail("You do not have enough diamonds")
                user.diamond -= leagueFee; user.leagueJoined = true; user.leagueCurrent = 0
                return ok(null, "You joined the league")
            }
            "api/milestone/" -> return ok(mapOf("current" to user.leagueCurrent, "milestones" to milestones.mapIndexed { i, m ->
                mapOf("id" to m.id, "name" to m.name, "milestone_name" to m.name, "type" to m.type, "reward" to m.reward,
                    "rewardAmount" to m.reward, "price" to m.reward, "isComplete" to if (i < user.leagueCurrent) "1" else "0",
                    "isCoupon" to if (m.type == "1") "1" else "0", "league_player_id" to user.id.toString(), "isSponsorShow" to "0",
                    "coupon" to if (m.type == "1") coupon(m.reward) else null)
            }))
            "api/creategame" -> {
                if (f["status"] != null) { // accepting a friend's invitation: the stand-in plays the inviter
                    if (game == null || game.finished) return fail("This game is no longer available")
                    if (game.userId != user.id) { game.opponentId = game.userId; game.userId = user.id }
                    return ok(mapOf("game_id" to game.id), "Challenge accepted")
                }
                val league = f["is_league"] == "1" || f.containsKey("milestone_id") || f.containsKey("league_player_id")
                if (league && !user.leagueJoined) return fail("Join the league first")
                val created = Game(nextId++, user.id, bot.id, league).also { games[it.id] = it }
                return ok(mapOf("game_id" to created.id.toString(), "createGameJWTToken" to Jwt.sign(mapOf("game_id" to created.id, "user_id" to user.id)),
                    "invitation_url" to "http://game.example/${created.id}/${user.id}"), "Game created")
            }
            "api/checkgamestatus" -> return if (game == null) fail("No such game") else json(mapOf("ok" to true, "status" to true, "is_rejected" to 0,
                "message" to "Accepted", "data" to user(game.opponentId).let { o -> mapOf("id" to o.id.toString(),
                    "username" to o.username, "displayname" to o.fullname, "profile_pic" to o.profilePic, "email" to o.email, "is_friend" to 1) }))
            "api/startgame" -> return if (game == null) fail("No such game") else ok(mapOf("questionList" to questions.map { q ->
                mapOf("question_id" to q.id.toString(), "question" to q.text, "game_id" to game.id.toString(), "question_image" to "",
                    "question_type" to if (q.options.isEmpty()) "boolean" else "text", "answer" to (if (q.options.isEmpty()) "" else q.correct),
                    "boolean_answer" to (if (q.options.isEmpty()) q.correct else ""), "characters" to emptyList<Any>(),
                    "option" to q.options.indices.map { mapOf("question_id" to q.id.toString(), "question_option_id" to q.optionId(it),
                        "question_option" to q.options[it], "created_date" to "2020-01-01 00:00:00") })
            }))
            "api/submitanswer" -> {
                if (game == null) return fail("No such game")
                val index = questions.indexOfFirst { it.id.toString() == f["question_id"] }
                if (index < 0) return fail("No such question")
                val q = questions[index]
                val given = if (q.options.isEmpty()) f["boolean_answer"].orEmpty() else f["questionOptionId"].orEmpty()
                game.answers[index] = Answer(given, f["duration"]?.toDoubleOrNull() ?: 0.0, given.equals(q.correct, true))
                val botAnswer = mapOf("userId" to game.opponentId.toString(), "questionId" to q.id.toString(), "userGivenAnswer" to botAnswer(index))
                answerSockets[game.id]?.send(StandIn.gson.toJson(botAnswer))
                if (game.answers.size == questions.size) finish(game, score(game))
                return ok(mapOf("correct_answer" to q.correct, "boatUserAnswer" to listOf(botAnswer)))
            }
            "api/userquestionanwer" -> {
                val index = questions.indexOfFirst { it.id.toString() == f["question_id"] }
                return if (game == null || index < 0) fail("No such game") else ok(mapOf("user_answer_question" to listOf(mapOf(
                    "answer_id" to index.toString(), "game_id" to game.id.toString(), "question_id" to f["question_id"],
                    "correct_answer" to if (index % 2 == 0) "1" else "0", "questionOptionId" to botAnswer(index), "boolean_answer" to botAnswer(index)))))
            }
            "api/chkgamecompletestatus" -> return if (game != null && game.finished) ok(null, "The game is over") else fail("Waiting for your opponent")
            "api/getgameresult" -> {
                if (game == null || !game.finished) return fail("The game is not over")
                val s = score(game)
                return ok(mapOf("isLeague" to if (game.league) "1" else "0", "rewardId" to "", "isCoupon" to "0", "game_result" to listOf(
                    result(user(game.userId), s[0], s[1], won(s)), result(user(game.opponentId), s[2], s[3], won(doubleArrayOf(s[2], s[3], s[0], s[1])))
                )))
            }
            "api/user_withdraw" -> {
                if (user.leagueCurrent == 0) return fail("There is no reward to withdraw")
                val m = milestones[user.leagueCurrent - 1]
                when (m.type) { "0" -> user.wallet += m.reward.toDouble(); "2" -> user.diamond += m.reward.toInt(); else -> user.coupons.add(m.reward) }
                user.leagueJoined = false; user.leagueCurrent = 0
                return ok(null, "Your reward has been added")
            }
            "api/payment/plans/" -> return ok(mapOf("plans" to plans.map {
                mapOf("id" to it.id, "prize" to it.diamonds.toString(), "plan_description" to "${it.diamonds} diamonds", "price" to it.usd, "usd_price" to it.usd, "kwd_price" to it.kwd)
            }))
            "api/quaveria/purchase/" -> {
                val plan = plans.firstOrNull { it.id == f["plan_id"] } ?: return fail("No such plan")
                val order = StandIn.wallet.order(plan.kwd, f["pay_method"].orEmpty())
                return ok(mapOf("PayUrl" to "https://apps.quaveria.com/pay/$order", "PaymentGateway" to f["pay_method"].orEmpty(), "ErrorMessage" to ""))
            }
            // confirms a purchase by its transaction: none is ever paid here
            "api/diamondpurchase" -> return fail("The payment is not confirmed")
            "api/user/coupons/" -> return ok(mapOf("userRewardList" to user.coupons.map { mapOf("coupon_code" to it,
                "expiry_dt" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)),
                "promocode" to coupon(it)["promocode"]) }))
            "api/sponsorlist" -> return ok(mapOf("sponsorPlatinium" to listOf(sponsor("1", "Platinum sponsor")), "sponsorGold" to listOf(sponsor("2", "Gold sponsor")),
                "sponsorSilver" to listOf(sponsor("3", "Silver sponsor")), "sponsorBronze" to listOf(sponsor("4", "Bronze sponsor")), "sponsorlist" to listOf(sponsor("5", "Sponsor"))))
            "api/withdraw/amounts/" -> return ok(mapOf("withdrawAmountList" to withdrawAmounts.map {
                mapOf("id" to it.id, "withdrawAmount" to it.usd.toString(), "withdrawAmountKD" to it.kwd)
            }))
            "api/withdraw/initiate/", "api/withdraw/paypal/" -> {
                val amount = withdrawAmounts.firstOrNull { it.id == f["amount_id"] } ?: return fail("Select an amount")
                if (user.wallet < amount.usd) return fail("Your reward wallet has less than $${amount.usd}")
                if (path == "api/withdraw/paypal/") { user.wallet -= amount.usd; return ok(null, "Your payout request has been sent") }
                val number = user.quaveria ?: return fail("Link your wallet first")
                val txn = "W${nextId++}"
                pendingWithdraws[txn] = user.id to amount
                return ok(mapOf("initial" to mapOf("txnId" to txn, "mobileNumber" to number, "status" to "PENDING", "txnamt" to amount.kwd,
                    "processingFee" to "0.000", "customerID" to "C$number", "serverTime" to System.currentTimeMillis())))
            }
            "api/withdraw/confirm/" -> {
                val (id, amount) = pendingWithdraws.remove(f["txnId"]) ?: return fail("No such withdrawal")
                val owner = user(id)
                if (owner.wallet < amount.usd) return fail("Your reward wallet has less than $${amount.usd}")
                owner.wallet -= amount.usd
                StandIn.wallet.credit(owner.quaveria.orEmpty(), amount.kwd.toDouble())
                return ok(null, "The money has been sent to your wallet")
            }
            "api/withdraw/cancel/" -> { pendingWithdraws.remove(f["txnId"]); return ok(null) }
            "api/quaveria/connect/", "api/quaveriaregistration", "api/quaverialogin" -> {
                val number = f["number"] ?: f["quaveriaMobileNumber"]
                if (number.isNullOrEmpty()) return fail("Enter the wallet's mobile number")
                user.quaveria = number
                return ok(null, "Your wallet is linked")
            }
            "api/quaveriarewardwithdraw" -> {
                val amount = f["amount"]?.toDoubleOrNull() ?: 0.0
                if (user.wallet < amount) return fail("Your reward wallet has less than $$amount")
                user.wallet -= amount
                return ok(null, "The money has been sent to your wallet")
            }
        }
        return MockResponse().setResponseCode(404)
    }

    /** The answer socket of a friend game: the stand-in pushes the opponent's answers there. */
    @Synchronized
    open fun answerSocket(request: StandIn.Request): MockResponse {
        val gameId = (Jwt.claims(request.query("token")) ?: return unauthorized())["game_id"] as? Number ?: return unauthorized()
        return StandIn.socket(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { synchronized(this@GameServer) { answerSockets[gameId.toInt()] = webSocket } }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
        })
    }

    private val answerSockets = mutableMapOf<Int, WebSocket>()
    private val pendingWithdraws = mutableMapOf<String, Pair<Int, WithdrawAmount>>()

    /** A match over the game socket: pairs the player with the game waiting for them (or a new one) and plays it. */
    inner class Match(val user: User) : WebSocketListener() {
        lateinit var game: Game
        private lateinit var socket: WebSocket
        private var index = -1
        private var round: ScheduledFuture<*>? = null

        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@GameServer) {
            socket = webSocket
            // with no friend game waiting, a user who has joined the league plays its match
            game = games.values.lastOrNull { it.userId == user.id && !it.started && !it.finished }
                ?: Game(nextId++, user.id, bot.id, user.leagueJoined).also { games[it.id] = it }
            game.started = true
            val opponent = user(game.opponentId)
            send("game_found", mapOf("fullname" to opponent.fullname, "profile_pic" to opponent.profilePic, "username" to opponent.username))
            ask(0)
        }

        private fun ask(i: Int) {
            index = i
            val q = questions[i]
            send("question", mapOf("id" to q.id, "text" to q.text, "image" to null, "type" to if (q.options.isEmpty()) "2" else "1",
                "options" to q.options.indices.map { mapOf("question_option" to q.options[it], "question_option_id" to q.optionId(it)) }))
            round = timer.schedule({ synchronized(this@GameServer) { if (index == i && !game.answers.containsKey(i)) close(i) } }, answerMillis, TimeUnit.MILLISECONDS)
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@GameServer) {
            val message = StandIn.map(text)
            val data = message["data"] as? Map<*, *> ?: return
            if (message["type"] != "answer" || index < 0 || game.answers.containsKey(index)) return
            val q = questions[index]
            if (data["question_id"].toString().removeSuffix(".0") != q.id.toString()) return
            val given = when (val a = data["answer"]) { is Boolean -> if (a) "True" else "False"; is Number -> a.toInt().toString(); else -> a.toString() }
            game.answers[index] = Answer(given, (data["duration"] as? Number)?.toDouble() ?: 0.0, given.equals(q.correct, true))
            round?.cancel(false)
            close(index)
        }

        private fun close(i: Int) {
            send("answer_result", mapOf("correct_answer" to questions[i].correct))
            send("opponent_answer", listOf(
                mapOf("username" to user.username, "answer" to game.answers[i]?.answer.orEmpty()),
                mapOf("username" to user(game.opponentId).username, "answer" to botAnswer(i))
            ))
            index = -1
            timer.schedule({
                synchronized(this@GameServer) {
                    if (i + 1 < questions.size) ask(i + 1) else {
                        val s = score(game)
                        finish(game, s)
                        val me = detail(user, s[0], s[1])
                        val other = detail(user(game.opponentId), s[2], s[3])
                        send("game_result", mapOf("id" to game.id, "status" to 1, "details" to listOf(me, other),
                            "winner_user" to when { won(s) -> me["user"]; s[0] == s[2] && s[1] == s[3] -> null; else -> other["user"] }))
                    }
                }
            }, roundPauseMillis, TimeUnit.MILLISECONDS)
        }

        private fun detail(u: User, correct: Double, time: Double) = mapOf("correct_answer" to correct.toInt().toString(), "total_time" to time,
            "user" to mapOf("fullname" to u.fullname, "profile_pic" to u.profilePic, "username" to u.username))

        private fun send(type: String, data: Any) { socket.send(StandIn.gson.toJson(mapOf("type" to type, "data" to data))) }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            round?.cancel(false)
            webSocket.close(code, reason)
        }
    }

    companion object {
        // one thread for the rounds of every stand-in game server in this JVM
        private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "game stand-in").apply { isDaemon = true } }
    }

    private fun botAnswer(i: Int): String {
        val q = questions[i]
        return if (i % 2 == 0) q.correct else if (q.options.isEmpty()) (if (q.truth) "False" else "True") else q.optionId((q.answer + 1) % q.options.size)
    }

    private fun user(id: Int) = users.first { it.id == id }

    /** More right answers win; as many, the shorter time. */
    private fun won(s: DoubleArray) = s[0] > s[2] || (s[0] == s[2] && s[1] < s[3])

    /** [player's right answers, player's time, opponent's right answers, opponent's time]. */
    private fun score(game: Game): DoubleArray {
        val botRight = questions.indices.count { it % 2 == 0 }
        return doubleArrayOf(game.answers.values.count { it.correct }.toDouble(), questions.indices.sumOf { game.answers[it]?.duration ?: 7.0 },
            botRight.toDouble(), botRight * 4.0 + (questions.size - botRight) * 5.0)
    }

    /** Ends a game once: counts it, and moves the league on a win or ends it on a loss. */
    private fun finish(game: Game, s: DoubleArray) {
        if (game.finished) return
        game.finished = true
        val user = user(game.userId)
        user.games++
        if (won(s)) user.wins++
        if (!game.league) return
        if (!won(s)) { user.leagueJoined = false; user.leagueCurrent = 0 } else if (user.leagueCurrent < milestones.size) user.leagueCurrent++
    }

    private fun result(u: User, correct: Double, time: Double, won: Boolean) = mapOf("user_id" to u.id.toString(), "username" to u.username,
        "displayname" to u.fullname, "profile_pic" to u.profilePic, "correct_answer" to correct.toInt().toString(),
        "wrong_answer" to questions.size - correct.toInt(), "total_question" to questions.size, "total_time" to time.toString(), "game_status" to if (won) 1 else 0)

    private fun ad(id: String, content: Map<String, String>? = null) =
        mapOf("id" to id, "image" to "media/ad/$id.png", "url" to "http://app-server.example/ad/$id", "content" to content)

    private fun coupon(code: String) = mapOf("image" to "media/coupon.png", "url" to "",
        "promocode" to mapOf("name" to code, "image" to "media/coupon.png", "description" to "10% off with code $code", "url" to ""))

    private fun sponsor(id: String, name: String) = mapOf("id" to id, "sponsor_name" to name, "sponsor_description" to "$name of the league",
        "sponsor_image_url" to "media/sponsor/$id.png", "sponsor_url" to "http://app-server.example/sponsor/$id", "total_coupons" to "3")

    /** The login answer: the user and fresh tokens. */
    private fun login(user: User) = profileFields(user) + mapOf("isPhoneVerify" to "1",
        "credentials" to mapOf("access" to token(user, "access", accessSeconds), "refresh" to token(user, "refresh", refreshSeconds)))

    private fun profileFields(u: User) = mapOf("user_id" to u.id.toString(), "username" to u.username, "fullname" to u.fullname,
        "displayname" to u.fullname, "email" to u.email, "gender" to u.gender, "birth_date" to u.birthDate, "mobile" to "",
        "mobilecodeid" to u.mobilecodeid, "country_id" to u.country, "country_name" to country(u).name, "country_code" to country(u).phonecode,
        "profile_pic" to u.profilePic, "profile_pic_thumb" to u.profilePic, "coins" to "0", "jwels" to "0", "trophies" to "0", "user_level" to 1)

    private fun profile(u: User): Map<String, Any?> {
        val c = country(u)
        return profileFields(u) + mapOf("language" to u.language, "diamond" to u.diamond.toString(), "total_game" to u.games,
            "total_win" to u.wins, "total_loss" to u.games - u.wins, "on_maintenance" to "0", "force_update" to "0", "isForceLogout" to "0",
            "notificationCount" to 0, "notification" to 0, "isLeagueActive" to "1", "withdrawAmount" to u.wallet.toString(),
            "isQuaveriaRegister" to if (u.quaveria != null) "1" else "0", "quaveriaMobileNumber" to u.quaveria.orEmpty(),
            "manage_wallet_limit" to mapOf("id" to "1", "dayLimit" to "50", "monthLimit" to "500", "transactionLimit" to "20"),
            "league" to mapOf("name" to "League", "fee" to leagueFee.toString(), "joined" to u.leagueJoined, "create_dt" to "2020-01-01"),
            "user" to mapOf("username" to u.username, "fullname" to u.fullname, "email" to u.email, "gender" to u.gender, "mobile" to "",
                "birth_date" to u.birthDate, "diamond" to u.diamond.toString(), "notification" to "0", "profile_pic" to u.profilePic,
                "wallet" to u.wallet.toString(), "language" to u.language, "active" to "true",
                "country" to mapOf("id" to c.id, "iso" to c.iso, "name" to c.name, "iso3" to c.iso3, "phonecode" to c.phonecode, "status" to "1"),
                "quaveria" to u.quaveria?.let { mapOf("number" to it, "status" to "1") }),
            "advertisement" to mapOf("next" to 3600, "home" to ad("1", mapOf("type" to "1", "video" to "media/video/1.mp4", "url" to "http://app-server.example/ad/1")),
                "league" to ad("2"), "milestone" to ad("3"), "post_game" to ad("4")))
    }

    private fun country(u: User) = countries.firstOrNull { it.id == u.country } ?: countries[0]

    private fun token(user: User, type: String, seconds: Long) = Jwt.sign(mapOf("token_type" to type, "user_id" to user.id,
        "username" to user.username, "app_version" to 10, "exp" to System.currentTimeMillis() / 1000 + seconds))

    private fun userOf(token: String, type: String = "access"): User? {
        val claims = Jwt.claims(token) ?: return null
        if (claims["token_type"] != type || (claims["exp"] as Number).toLong() <= System.currentTimeMillis() / 1000) return null
        return users.firstOrNull { it.id == (claims["user_id"] as Number).toInt() }
    }

    // Every answer carries "ok" and "status": the app's response classes read one or the other.
    private fun ok(data: Any?, message: String = "") = json(mapOf("ok" to true, "status" to true, "response" to "success", "message" to message, "data" to data))
    private fun fail(message: String) = json(mapOf("ok" to false, "status" to false, "response" to "error", "message" to message))
    private fun unauthorized() = json(mapOf("ok" to false, "status" to false, "message" to "Authentication credentials were not provided")).setResponseCode(401)
}

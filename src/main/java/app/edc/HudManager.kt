/*
 * Exposes one HudManager through a lazily built singleton, with static helpers for the ongoing HUD
 * notification, session configuration and two JSON POST-style requests to the current server host.
 * getInstance must run before the request helpers for them to use the host it sets. The
 * notification helpers share a cached NotificationManager. createConfig forwards to
 * createSessionConfig, and dispatchToListeners runs collected suspend handlers while keeping the
 * first error.
 */
package app.edc

import F.SizedBuffer
import app.net.HttpRequest
import I1.NotificationHandler
import N.FlowCollector
import N.HudListener
import N.ItemCollector
import O1.SessionConfig
import O1.SessionOptions
import O1.SessionProvider
import X1.SessionContext
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.nortabex.hud2.R
import com.nortabex.hud2.SplashActivity
import f2.HudService
import app.net.request.HttpRequestData
import org.json.JSONObject

/**
 * The start and event callbacks are no-ops, and getTag always reports no tag.
 */
class HudManager : NotificationHandler, SessionProvider, HudListener, HudService {
    override fun onStart() {}

    override fun onEvent(text: String, value: Long) {}

    override fun getTag(): String? {
        return null
    }

    companion object {
        @JvmField
        @Volatile
        var instance: HudManager? = null
        /**
         * Never read or written by the shown code.
         */
        var fallbackInstance: HudManager? = null
        @JvmField
        var notificationManager: NotificationManager? = null
        @JvmField
        var serverHost: String = "staging.example"

        /**
         * Collects the clean-up actions, runs each of them, keeps the first failure
         * (later ones are added as suppressed) and rethrows it at the end.
         */
        suspend fun dispatchToListeners(
            hudManager: HudManager,
            list: MutableList<Any?>?,
            collector: FlowCollector
        ) {
            val handlers = ArrayList<suspend () -> Unit>()
            // Handlers are only run after collect returns, in list order. A failing handler does
            // not stop the ones after it.
            collector.collect<Any?>(ItemCollector(list, handlers, null))
            var error: Throwable? = null
            for (handler in handlers) {
                try {
                    handler()
                } catch (e: Throwable) {
                    val first = error
                    if (first == null) {
                        error = e
                    } else {
                        first.addSuppressed(e)
                    }
                }
            }
            val failure = error
            if (failure != null) {
                throw failure
            }
        }

        @JvmStatic
        fun buildHudNotification(context: Context): Notification {
            val intent = Intent(context, SplashActivity::class.java)
            intent.flags = 872448000
            // The fixed request code and FLAG_UPDATE_CURRENT mean repeated calls reuse one
            // PendingIntent and refresh its intent.
            val pendingIntent = PendingIntent.getActivity(
                context, 100, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val settings = SettingsManager.getInstance()
            val storedData = settings.preferences.getString(
                "INFRATEKHUDDATA", ""
            )
            // The preference defaults to empty, so a missing key and a stored empty value both
            // pick the first message.
            val message: String =
                if (storedData!!.isEmpty()) "HUD 단말과 최초 연결을 우선 진행하세요." else "HUD 단말과 연결을 유지합니다."

            val builder = NotificationCompat.Builder(
                context,
                "HUD_NOTI_CHANNEL"
            )
            builder.setOngoing(true)
            builder.setContentTitle("PlusHUD")
            builder.setContentText(message)
            builder.setShowWhen(false)
            builder.setWhen(0L)
            builder.setContentIntent(pendingIntent)
            // -1 is NotificationCompat.PRIORITY_LOW.
            builder.setPriority(-1)
            builder.setSmallIcon(R.drawable.hud_logo)
            return builder.build()
        }

        fun createSessionConfig(sessionContext: SessionContext): SessionConfig {
            return SessionConfig(
                System.currentTimeMillis() + 3600000L,
                SizedBuffer(8),
                SessionOptions(true, false, false),
                10.0,
                1.2,
                60
            )
        }

        @JvmStatic
        fun findHudNotification(context: Context): Notification? {
            // The manager is fetched once and cached in the companion for later calls.
            if (notificationManager == null) {
                notificationManager = context.getSystemService("notification") as NotificationManager?
            }

            val sbnotis = notificationManager!!.activeNotifications
            Log.e("HUD_NOTIMGR", "-----------------------------------------------------")
            for (sbnoti in sbnotis) {
                Log.e(
                    "HUD_NOTIMGR",
                    "sbnoti[" + sbnoti.id + "] " + sbnoti.packageName + ", " + sbnoti.notification.group
                )
                // Only the first active notification with this id is returned. It is not
                // cancelled.
                if (60901 == sbnoti.id) {
                    Log.e("HUD_NOTIMGR", "It's same channel id, so cancel notification and re-sbnoti. 2")
                    return sbnoti.notification
                }
            }
            Log.e("HUD_NOTIMGR", "----------------------------------------------------- noti not found -----")
            return null
        }

        @JvmStatic
        fun getInstance(): HudManager? {
            if (instance == null) {
                // Double-checked locking: @Volatile on instance makes a fully built object visible
                // to threads that skip the lock.
                synchronized(HudManager::class.java) {
                    if (instance == null) {
                        val hudManager = HudManager()
                        serverHost = "service.example"
                        instance = hudManager
                    }
                }
            }
            return instance
        }

        @JvmStatic
        fun checkUserStatus(userId: Long, callback: EdcHandler?) {
            val request = HttpRequest()
            val requestData = request.data as HttpRequestData
            requestData.callback = callback
            requestData.url =
                "https://" + serverHost + "/api/status/check-user"
            // userId is a non-null Long, so it is written as a bare JSON number, e.g.
            // {"userId":42}.
            val jsonBody = "{\"userId\":" + userId + "}"
            requestData.body = jsonBody
            request.send()
        }

        @JvmStatic
        fun registerSerial(userId: Long?, serialNumber: String?, callback: EdcHandler?) {
            val request = HttpRequest()
            val requestData = request.data as HttpRequestData
            requestData.callback = callback
            requestData.url =
                "https://" + serverHost + "/api/device/register-serial"
            // For userId 7 and serial "A1" the body is {"userId":7, "serialNumber":"A1"}. A null
            // userId writes null, and a null serialNumber becomes the quoted string "null".
            val jsonBody = "{\"userId\":" + userId + ", \"serialNumber\":" + JSONObject.quote(serialNumber.toString()) + "}"
            requestData.body = jsonBody
            request.send()
        }
    }

    override fun createConfig(
        sessionContext: SessionContext?,
        json: JSONObject?
    ): SessionConfig? {
        // The json argument is ignored. A null sessionContext throws NullPointerException here.
        return createSessionConfig(sessionContext!!)
    }
}

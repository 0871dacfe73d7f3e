package com.cyrifen.tmap.tmapsdk.edc

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import androidx.annotation.Keep
import edc.connection.EdcAppStatusListener
import edc.connection.EdcServiceConnection
import edc.connection.InterlockCommand
import edc.connection.InterlockError
import edc.connection.TmapControlCommand
import edc.connection.TmapStatusQuery
import edc.connection.TmapVersionQuery
import java.lang.ref.WeakReference

/**
 * Tmap EDC SDK Wrapper
 * EDC Service 에 접근하여 각 데이터를 수신한다.
 */
class TmapEDCSDK {

    companion object {
        @JvmField
        val TAG = "EDCSDK"
        @Keep
        val isShowLog = BuildConfig.BUILD_TYPE == "debug"
        private val RESULT = "Result"
        private val RESPONSE = "Response"

        private var edcService: EdcServiceConnection? = null
        private var contextRef: WeakReference<Context> = WeakReference(null)
        private val appStatusListener: AppStatusListener = EdcAppStatusListener()

        /**
         * EDC SDK 초기화 유무
         * 1. 초기화 : true
         * 2. 미 초기화 : false
         * Set by initializeWithRunHostOption and finish, and cleared by EdcAppStatusListener when
         * the host app finishes.
         */
        @Keep
        var isInitialized = false

        /**
         * Replaced by initialize and cleared by finish. All responses are delivered to whatever
         * listener is set here at that moment.
         */
        @JvmField
        var edcWorkListener: EDCWorkListener? = null

        /**
         * Edc SDK initialize to start using EDC app functions.
         *
         * @param context application context
         * @param edcAuthData required EDC auth data
         * @param listener to get each functions result
         * @param isTargetTest
         * @see initializeWithRunHostOption
         */
        @Keep
        fun initialize(context: Context, edcAuthData: EDCAuthData, listener: EDCWorkListener?, isTargetTest: Boolean) {
            // The plain initialize always passes runHostOption as true.
            initializeWithRunHostOption(context, edcAuthData, listener, isTargetTest, true)
        }

        /**
         * Edc SDK initialize to start using EDC app functions.
         *
         * @param context application context
         * @param edcAuthData required EDC auth data
         * @param listener to get each functions result
         * @param isTargetTest
         * @param runHostOption
         */
        @Keep
        fun initializeWithRunHostOption(
            context: Context,
            edcAuthData: EDCAuthData,
            listener: EDCWorkListener?,
            isTargetTest: Boolean,
            runHostOption: Boolean
        ) {
            // Only the application context is kept, and only weakly, so the SDK never holds an
            // Activity alive.
            contextRef = WeakReference(context.applicationContext) // application context 를 약참조로 보관
            edcWorkListener = listener

            edcService = EdcServiceConnection(contextRef, edcAuthData, isTargetTest, appStatusListener, runHostOption)

            printLog(TAG, "initializeWithRunHostOption - isTargetTest:$isTargetTest auth:${edcAuthData.packageName} ")

            // isInitialized turns true only after the service binds. A bind failure is reported as
            // COMMAND_INIT with ERROR_BINDSERVICE and leaves the flag unchanged.
            if(edcService?.onConnectEDCService() == true) {
                isInitialized = true
                edcWorkListener?.onInitSuccessEDC()
            } else {
                edcWorkListener?.onFail(InterlockCommand.COMMAND_INIT, InterlockError.ERROR_BINDSERVICE.value,
                    InterlockError.ERROR_BINDSERVICE.toString()
                )
            }
        }

        /**
         * EDC app finish
         */
        @Keep
        fun finish() {
            printLog(TAG, "call finish!")
            // The listener is told before it is cleared below, so it still receives onFinishedEDC.
            edcWorkListener?.onFinishedEDC()
            // Both callbacks are unregistered before the service is disconnected.
            edcService?.let {
                it.unregisterStatusCallback()
                it.unregisterDataCallback()
                it.onDisconnecEDCService()
            }
            isInitialized = false
            // After finish, responses from later calls reach no listener.
            edcWorkListener = null
        }

        /**
         * EDC 주소 요청
         * @param lat
         * @param lng
         */
        @Keep
        fun getAddress(lat: Double, lng: Double) {
            printLog(TAG, "getAddress $lng , $lat")
            val responseMap = edcService?.getAddress(lat, lng)
            responsToApp(InterlockCommand.COMMAND_ADDRESS, responseMap)
        }

        /**
         * EDC 컨디션 확인
         */
        @Keep
        fun getStatus(state: TmapStatusQuery) {
            printLog(TAG, "getStatus $state")
            val responseMap = edcService?.getStatus(state)
            // Each query is reported under its own command, so the listener can tell the answers
            // apart.
            when (state) {
                TmapStatusQuery.IS_TMAP_RUNNING -> {
                    responsToApp(InterlockCommand.COMMAND_IS_RUNNING, responseMap)
                }

                TmapStatusQuery.IS_TMAP_ROUTE -> {
                    responsToApp(InterlockCommand.COMMAND_IS_ROUTE, responseMap)
                }

                TmapStatusQuery.IS_TMAP_USE_BLACKBOX -> {
                    responsToApp(InterlockCommand.COMMAND_USING_BLACKBOX, responseMap)
                }

                TmapStatusQuery.IS_TMAP_DRIVE_MODE -> {
                    responsToApp(InterlockCommand.COMMAND_DRIVEMODE, responseMap)
                }
            }
        }

        /**
         * 주요 기능 제어
         * @param state 커맨드 명령
         */
        @Keep
        fun requestCommand(state: TmapControlCommand) {
            printLog(TAG, "requestCommand $state")
            val responseMap = edcService?.requestCommand(state)
            responsToApp(InterlockCommand.COMMAND_SET_STATUS, responseMap)
        }

        /**
         * Get EDC some version info
         * tmap app version
         * edc service app version
         * @param state
         */
        @Keep
        @Throws(RemoteException::class)
        fun getVersion(state: TmapVersionQuery) {
            printLog(TAG, "getVersion")
            val responseMap = edcService?.getVersion(state)
            // Each version query is reported under its own command.
            when (state) {
                TmapVersionQuery.TMAP_VERSION_NAME -> {
                    responsToApp(InterlockCommand.COMMAND_TMAP_VERSION, responseMap)
                }

                TmapVersionQuery.TMAP_EDC_VERSION_NAME -> {
                    responsToApp(InterlockCommand.COMMAND_EDC_VERSION, responseMap)
                }
            }
        }

        /**
         * Get Tmap info
         */
        @Keep
        @Throws(RemoteException::class)
        fun getTMAPInfo() {
            printLog(TAG, "getTMAPInfo")
            val responseMap = edcService?.getTMAPInfo()
            responsToApp(InterlockCommand.COMMAND_GET_INFO, responseMap)
        }

        /**
         * register Callback function
         * @param dataListener
         */
        @Keep
        fun registerDataCallback(dataListener: TMAPDataListener?) {
            printLog(TAG, "registerDataCallback")
            val responseMap = edcService?.registerDataCallback(dataListener)
            // A null map, as before initialize, reports nothing.
            responseMap?.let {
                responsToApp(InterlockCommand.COMMAND_REG_CALLBACK, it)
            }
        }

        /**
         * unregister Callback function
         */
        @Keep
        fun unregisterDataCallback() {
            printLog(TAG, "unregisterDataCallback")
            val responseMap = edcService?.unregisterDataCallback()
            responseMap?.let {
                responsToApp(InterlockCommand.COMMAND_UNREG_CALLBACK, it)
            }
        }

        /**
         * run Host App
         * @see isHostRunning
         */
        @Keep
        @Throws(RemoteException::class)
        fun runHost() {
            printLog(TAG, "runHost")
            edcService?.runHost()
        }

        /**
         * is host running
         * @return false when the service is not created
         */
        @Keep
        @Throws(RemoteException::class)
        fun isHostRunning(): Boolean {
            printLog(TAG, "isHostRunning")
            // Returns false while no connection has been created.
            return edcService?.isHostRunning() ?: false
        }

        private fun convertErrorCode(errorCode: String?): InterlockError {
            // Names are compared ignoring case. A null or unknown code falls back to DATA_IS_EMPTY
            // instead of failing.
            return InterlockError.values().firstOrNull { it.name.equals(errorCode, true) }
                ?: InterlockError.DATA_IS_EMPTY
        }

        /**
         * Nothing is reported when no listener is set or the map is null, for example before
         * initialize has created the connection.
         */
        private fun responsToApp(command: InterlockCommand, map: HashMap<String, Any>?) {
            edcWorkListener?.let { listener ->
                map?.let {
                    // Only a Boolean true under Result counts as success. A missing key or any
                    // other value takes the failure path.
                    if(it[RESULT] == true) {
                        // A successful map must carry a non-null Response entry, or this throws.
                        listener.onResult(command, it[RESPONSE]!!)
                    } else {
                        // A missing Response becomes the string "null", which matches no error
                        // name and so reports DATA_IS_EMPTY.
                        val error = convertErrorCode(it[RESPONSE].toString())
                        listener.onFail(command, error.value, error.toString())
                    }
                }
            }
        }

        /**
         * internal log
         */
        fun printLog(tag: String, msg: String) {
            // Logging happens only in debug builds.
            if (isShowLog) Log.e(tag, msg)
        }

        /**
         * EDC 에 대한 기능 제공 인터페이스
         */
        @Keep
        interface EDCWorkListener {
            /** EDC 초기화 성공 */
            fun onInitSuccessEDC()

            /** EDC 요청 실패 */
            fun onFail(command: InterlockCommand, errorCode: Int, errorMsg: String)
            /**
             * The result is the Response value as returned by the service. Its type depends on the
             * command.
             */
            fun onResult(command: InterlockCommand, result: Any)

            /** EDC 주행 시작 */
            fun onRouteStarted(bundle: Bundle);

            /** EDC 주행 종료 */
            fun onRouteFinished(bundle: Bundle);

            /** EDC 종료 */
            fun onFinishedEDC();
            fun onHostAppStarted();

        }

        /**
         * EDC 데이터 제공 Listener
         */
        @Keep
        interface TMAPDataListener {
            /**
             * 공통된 Callback 함수
             * @param bundle 수신한 data 를 Bundle 형태로 전달한다.
             */
            fun onReceive(bundle: Bundle)
        }

        /**
         * EDC Required AUTH data
         */
        @Keep
        data class EDCAuthData(
            val clientID: String? = "",
            val apiKey: String? = "",
            val packageName: String? = "",
            val userKey: String? = "",
            val deviceKey: String? = ""
        )

    }

}

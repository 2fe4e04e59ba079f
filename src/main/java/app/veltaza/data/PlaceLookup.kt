package app.veltaza.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** What the app may look up about places over the network. */
object PlaceLookup {
    /** Whether the phone has a network that reaches the internet, so map tiles may be fetched. */
    fun online(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

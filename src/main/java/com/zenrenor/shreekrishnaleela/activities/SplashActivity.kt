/*
 * Runs the splash screen and decides whether to continue into HomeActivity or stop. onCreate
 * stores the launching intent and checks connectivity. With a network, it builds GetData with this
 * activity as the context. Without one, it shows a dialog whose button closes the screen. Of the
 * three SplashInterface callbacks, only handleStartApp leads onward, through startApp. Both the
 * maintenance dialog and the no-network dialog end in finish().
 */
package com.zenrenor.shreekrishnaleela.activities

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.dalvatix.dialogs.SplashDialog
import com.dalvatix.firebaseandadsutils.GetData
import com.zenrenor.shreekrishnaleela.R

/**
 * Waits for GetData callbacks (update, maintenance or start) before leaving the splash screen;
 * getData is only assigned when a network is found.
 */
class SplashActivity : AppCompatActivity(), GetData.SplashInterface {
    lateinit var getData: GetData
    var launchIntent: Intent? = null  // launching intent, its extras are forwarded to the home activity.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // startApp reads this value with !!, so it must be set here before any callback can reach
        // startApp.
        launchIntent = intent
        if (isNetworkConnected()) {
            // if network is connected.
            getData = GetData(this, 4)
            // Parameters for GetData Constructor: context, version code.
        } else {
            // no network
            noNetworkDialog()
        }
    }

    private fun startApp() {
        val intent = Intent(this, HomeActivity::class.java)
        // Both checks are needed because getStringExtra gives null when the extra exists with a
        // non-String type. Only a real string id is copied on.
        if (launchIntent!!.hasExtra("movie_id") && launchIntent!!.getStringExtra("movie_id") != null) {
            // if there is extra passed in this activity, pass it to the next activity.
            intent.putExtra("movie_id", launchIntent!!.getStringExtra("movie_id"))
        }
        startActivity(intent)
        // Finishing the splash keeps it out of the back stack, so pressing back in HomeActivity
        // does not return here.
        finish()
    }

    private fun isNetworkConnected(): Boolean {
        val cm = this@SplashActivity.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) false else {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        )
            }
        } else {
            // On this older path only Wi-Fi and mobile types count, so an Ethernet-only device
            // reports false here.
            if (cm == null) false else {
                val networkInfo = cm.activeNetworkInfo
                networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                        networkInfo.type == ConnectivityManager.TYPE_MOBILE
                        )
            }
        }
    }

    private fun noNetworkDialog() {
        val dialog = SplashDialog(this)
        dialog.setDialogTitle(getString(R.string.no_network_title))
        dialog.setDialogMessage(getString(R.string.no_network_text))
        dialog.setDialogButtonText("Okay")
        dialog.setBtnClick(object : SplashDialog.OnDialogButtonClickListener{
            override fun onClick(v: View) {
                // The button closes the activity, so the user has no retry from here and must
                // relaunch to check the network again.
                finish()
            }
        })
        dialog.show()
    }

    override fun handleShowUpdateDialog(pkgName: String) {
        val dialog = SplashDialog(this)
        dialog.setDialogTitle(getString(R.string.update_title))
        dialog.setDialogMessage(getString(R.string.update_text))
        dialog.setDialogButtonText("Update")
        dialog.setBtnClick(object : SplashDialog.OnDialogButtonClickListener{
            override fun onClick(v: View) {
                // pkgName is inserted into the store page URL and opened with a VIEW intent. The
                // splash activity itself stays open.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")))
            }
        })
        dialog.show()
    }

    override fun handleShowMaintenanceDialog() {
        val dialog = SplashDialog(this)
        dialog.setDialogTitle(getString(R.string.maintenance_title))
        dialog.setDialogMessage(getString(R.string.maintenance_text))
        dialog.setDialogButtonText("Okay")
        dialog.setBtnClick(object : SplashDialog.OnDialogButtonClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        dialog.show()
    }

    override fun handleStartApp() {
        // This is the only route from the splash screen into HomeActivity.
        startApp()
    }
}

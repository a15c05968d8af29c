/*
 * Gives fragments a shared base where each subclass supplies a layout resource and a log tag. The
 * base inflates that layout in onCreateView and logs create-view, pause, resume and destroy under
 * the tag. It also offers two navigation helpers: one restarts the app at LauncherActivity in a
 * fresh task, and the other opens a URL in a Custom Tab with a tinted toolbar.
 */
package com.pelbevel.seagatechampions.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.activity.LauncherActivity

abstract class BaseFragment : Fragment(){
    
    /**
     * Layout resource id that the default onCreateView inflates without attaching it to the
     * container.
     */
    protected abstract val layout: Int

   protected  abstract fun getLogTag() : String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(getLogTag(), "[ ON CREATE VIEW ]")
        return inflater.inflate(layout, container, false)
    }

    override fun onPause() {
        super.onPause()
        Log.v(getLogTag(), "[ ON PAUSE ]");
    }

    override fun onResume() {
        super.onResume()
        Log.v(getLogTag(), "[ ON RESUME ]");

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(getLogTag(), "[ ON DESTROY ]");
    }

    fun launchLauncher(){
        val intent = Intent(activity, LauncherActivity::class.java)
        // CLEAR_TASK only takes effect together with NEW_TASK, and together they clear the
        // existing task so the launcher is left as its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
    fun launchCustomTab(context: Context, url: String){
        // The toolbar color is read through requireActivity(), so this throws when the fragment is
        // detached, even though the tab itself launches with the passed context.
        val colorScheme = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            .build()
        val customTabsIntent = CustomTabsIntent.Builder().setDefaultColorSchemeParams(colorScheme).build()
        // Restricts the intent to the named package instead of letting the system choose a
        // browser.
        customTabsIntent.intent.setPackage("com.android.chrome")
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customTabsIntent.launchUrl(context,Uri.parse(url))
    }
}

/*
 * Hosts a PublicFragment under a toolbar with an up arrow and passes it a uri chosen from the
 * launching intent. Up navigation returns to the declared parent activity and builds a new task
 * for it when needed.
 */
package com.pelbevel.seagatechampions.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.databinding.ActivityPublicBinding
import com.pelbevel.seagatechampions.fragment.PublicFragment

class PublicActivity : BaseActivity() {

    private val tag = "PublicActivity"
    private lateinit var binding: ActivityPublicBinding

    companion object {
        /**
         * Key of the extra that supplies the uri when the launching intent has no action.
         */
        const val EXTRA_URI = "EXTRA_URI"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPublicBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.includeLayout.toolbar)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        title = getString(R.string.app_name)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        val params = intent
        var uri: String? = null

        // An ACTION_VIEW intent passes its data as text, and any other action passes an empty
        // string. With no action the EXTRA_URI extra is used, and uri stays null if the intent has
        // no extras.
        params.action?.let {
            if (it == Intent.ACTION_VIEW) {
                uri = "${params.data}"
            } else {
                uri = ""
            }
        } ?: run {
            params.extras?.apply {
                uri = getString(EXTRA_URI)
            }
        }

        val publicFragment = PublicFragment()
        val bundle = Bundle()
        // The address reaches the fragment in its arguments under the key uri.
        bundle.putString("uri", uri)
        publicFragment.arguments = bundle

        // A recreated activity keeps the fragment that it restores.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, publicFragment)
                .commit()
        }

    }

    override fun getTag(): String {
        return tag
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val upIntent = NavUtils.getParentActivityIntent(this)
            if (upIntent != null) {
                // When up would leave this task, a new task is started with the parent's back
                // stack; otherwise the stack unwinds to the parent in place.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities()
                } else {
                    NavUtils.navigateUpTo(this, upIntent)
                }
            }
            // The home item counts as handled even when no parent activity is declared.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}

package com.renralin.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a link with Android's view action, in the app that the phone has for it.
 */
class LinkOpener(private val context: Context) {
	
	fun open(link: String) {
		context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
	}
	
}

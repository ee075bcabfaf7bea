/*
 * Builds a dialog showing a scrollable message and one button that opens the content's link and
 * then dismisses the dialog. Assign content before createDialog, because the message is copied
 * into the view at creation.
 */
package com.renralin.popup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.renralin.R
import com.renralin.popup.model.MarketPopupContent
import com.renralin.util.LinkOpener

class MarketPopup(private val context: Context) {
	
	/**
	 * The message is read once in createDialog, but link is read at tap time, so later changes to
	 * link still apply.
	 */
	var content = MarketPopupContent("","","")
	
	private var dialog: Dialog? = null
	
	fun createDialog(): Dialog? {
		
		dialog = Dialog(context, R.style.DialogNoTitle)
		
		val layout =
		LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
		layout.findViewById<TextView>(R.id.market_popup_message_view).text =
		content.message
		layout.findViewById<TextView>(R.id.market_popup_message_view)
				.movementMethod = ScrollingMovementMethod()
		
		layout.findViewById<Button>(R.id.market_popup_button).setOnClickListener {
			
			LinkOpener(context).open(content.link)
			
			// Goes through the field, so it closes the dialog most recently created by this
			// instance.
			dialog?.dismiss()
			
		}
		
		// A transparent window background, so only the layout's own background is drawn.
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// Window features must be requested before setContentView adds content.
		dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog?.setContentView(layout)
		
		return dialog
	}
	
}

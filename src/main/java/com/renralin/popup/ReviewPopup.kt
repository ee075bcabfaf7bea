/*
 * Builds the same message dialog as the market popup from the shared layout, and also reveals its
 * review section. The review text is shown there, and tapping it copies the review to the
 * clipboard and shows a toast. The button opens the content's link and dismisses the dialog. Set
 * content before createDialog.
 */
package com.renralin.popup

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.renralin.R
import com.renralin.popup.model.PopupContent
import com.renralin.util.LinkOpener

class ReviewPopup(private val context: Context) {
	
	/**
	 * Message and review are copied into views at creation, while the clipboard text and link are
	 * read from content when tapped.
	 */
	var content = PopupContent("","","","")
	
	private var dialog: Dialog? = null
	
	fun createDialog(): Dialog? {
		
		dialog = Dialog(context, R.style.DialogNoTitle)
		
		val layout =
		LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
		layout.findViewById<TextView>(R.id.market_popup_message_view).text =
		content.message
		layout.findViewById<TextView>(R.id.market_popup_message_view)
				.movementMethod = ScrollingMovementMethod()
		
		// The market popup uses this layout without making this section visible.
		layout.findViewById<ConstraintLayout>(R.id.popup_review_layout).visibility = View.VISIBLE
		layout.findViewById<TextView>(R.id.review_text_view).text =
		content.review
		// Tapping the review copies it to the clipboard
		layout.findViewById<TextView>(R.id.review_text_view).setOnClickListener {
			
			val clipBoard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
			val clipData = ClipData.newPlainText("review", content.review)
			// Setting the primary clip replaces whatever the clipboard held before.
			clipBoard.primaryClip = clipData
			
			Toast.makeText(context, R.string.review_copied_to_bufer, Toast.LENGTH_SHORT).show()
			
		}
		
		layout.findViewById<Button>(R.id.market_popup_button).setOnClickListener {
			
			LinkOpener(context).open(content.link)
			
			// Dismisses the dialog most recently created by this instance, since it reads the
			// field.
			dialog?.dismiss()
			
		}
		
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// Requested before setContentView, as Android requires for window features.
		dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog?.setContentView(layout)
		
		return dialog
	}
	
}

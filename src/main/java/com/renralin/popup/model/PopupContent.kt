package com.renralin.popup.model

/**
 * What ReviewPopup shows: a message, a review that a tap copies, and the link that its button opens.
 */
data class PopupContent(val title: String, val message: String, val review: String, val link: String)

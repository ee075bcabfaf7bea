package com.renralin.popup.model

/**
 * What MarketPopup shows: a message, and the link that its button opens.
 */
data class MarketPopupContent(val title: String, val message: String, val link: String)

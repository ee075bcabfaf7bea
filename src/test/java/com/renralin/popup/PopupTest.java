/*
 * Shows MarketPopup and ReviewPopup in a Robolectric activity and checks their message text,
 * whether the review area is visible, the copy of the review to the clipboard with its toast, and
 * that the button starts a view intent for the link and then closes the dialog. The shared helper
 * asserts the button's part for both popups.
 */
package com.renralin.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.renralin.R;
import com.renralin.popup.model.MarketPopupContent;
import com.renralin.popup.model.PopupContent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * Every content below carries this link, and the button's intent must carry it back unchanged.
     */
    private static final String LINK = "https://example.com/app";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity and its
     * own record of started activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the button, which opens the link and closes the dialog. */
    private void assertButtonOpensLink(Dialog dialog) {
        dialog.findViewById(R.id.market_popup_button).performClick();
        // Robolectric records activities started from this activity instead of launching them;
        // this takes the oldest one not yet read.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void marketPopupShowsMessageAndOpensLink() {
        MarketPopup popup = new MarketPopup(activity);
        popup.setContent(new MarketPopupContent("Title", "Rate the game", LINK));
        Dialog dialog = popup.createDialog();
        // Shown first, so the later isShowing check proves that the button closed it.
        dialog.show();

        assertEquals("Rate the game", text(dialog, R.id.market_popup_message_view));
        // The market content has no review, so the review area must stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.popup_review_layout).getVisibility());
        assertButtonOpensLink(dialog);
    }

    @Test
    public void reviewPopupCopiesReviewAndOpensLink() {
        ReviewPopup popup = new ReviewPopup(activity);
        popup.setContent(new PopupContent("Title", "Leave a review", "Great game!", LINK));
        Dialog dialog = popup.createDialog();
        dialog.show();

        assertEquals("Leave a review", text(dialog, R.id.market_popup_message_view));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.popup_review_layout).getVisibility());
        // A tap on the review text copies it to the clipboard, and a toast with the app's string
        // confirms the copy.
        dialog.findViewById(R.id.review_text_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Great game!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.review_copied_to_bufer), ShadowToast.getTextOfLatestToast());
        assertButtonOpensLink(dialog);
    }
}

/*
 * Checks what the main screen does when it starts: a notice that lists a missing
 * WRITE_EXTERNAL_STORAGE permission and a request for it, no notice and no request once the
 * permission is granted, and an ad consent question. The consent answer is stored in the default
 * preferences and handed to the StartAppSDK preferences file on every later start without asking
 * again. Dialogs are found through ShadowDialog, which records every dialog shown during a test.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {

	/**
	 * Walks the view tree depth first and adds the text of each TextView, followed by a newline,
	 * so a multi-line notice can be matched as one substring.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static Dialog permissionNotice() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The consent question is an AlertDialog, so the first dialog of any other type is
			// taken as the notice; with no such dialog the result is null.
			if (!(dialog instanceof AlertDialog)) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void aMissingPermissionIsListedAndRequested() {
		PlayListerActivity activity = Songs.start();

		Dialog notice = permissionNotice();
		assertTrue(notice.isShowing());
		assertTrue(texts(notice.getWindow().getDecorView()).contains(
				"PlayLister needs these permissions to work:\n\n - Write external storage"));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(si.garnodor.playlister.constants.Const.GET_PERMISSIONS_REQUEST, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
	}


	@Test
	public void aGrantedPermissionIsNotAskedFor() {
		shadowOf(Songs.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PlayListerActivity activity = Songs.start();

		assertNull(permissionNotice());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	/** Answers the consent question of the first start, then starts again. */
	private static void answerConsent(int button, boolean answer) {
		// On a first start no consent is stored, so the question is shown.
		Songs.start();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("May our ad partner use your data to show you ads that fit your interests?",
				shadowOf(question).getMessage().toString());
		question.getButton(button).performClick();
		Songs.idle();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Songs.app());
		// GDPR_CONSENT records that an answer was given; every default is the opposite of the
		// expected value, so a missing key fails the check.
		assertTrue(prefs.getBoolean("GDPR_CONSENT", false));
		assertEquals(answer, prefs.getBoolean("GDPR_ANSWER", !answer));
		SharedPreferences sdk = Songs.app().getSharedPreferences("StartAppSDK", 0);
		assertEquals(answer, sdk.getBoolean("pas", !answer));

		// Clearing the SDK's file means the second start has to hand the answer on from the stored
		// preferences.
		sdk.edit().clear().commit();
		Songs.start();
		// Asked once: the second start hands the stored answer on without asking.
		int questions = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is left out of the count of
			// consent questions.
			if ((dialog instanceof AlertDialog) && !(dialog instanceof ProgressDialog)) {
				questions++;
			}
		}
		assertEquals(1, questions);
		assertEquals(answer, sdk.getBoolean("pas", !answer));
		// The timestamp handed on must equal the GDPR_DATE saved with the answer; the defaults 0
		// and -1 differ, so a missing value fails.
		assertEquals(prefs.getLong("GDPR_DATE", 0), sdk.getLong("pas_timestamp", -1));
	}

	@Test
	public void consentYesIsStoredAndHandedOnAtLaterStarts() {
		answerConsent(DialogInterface.BUTTON_POSITIVE, true);
	}

	@Test
	public void consentNoIsStoredAndHandedOnAtLaterStarts() {
		answerConsent(DialogInterface.BUTTON_NEGATIVE, false);
	}
}

/*
 * Drives the newsletter screens of NavigationActivity under Robolectric and checks three things:
 * what the user sees, which screen and navigation position follow, and what the local content
 * server recorded. The screens are reached through drawer row 6. Each test starts its own activity
 * with Ui.start. The server is started once for the whole class. The private helpers fill the form
 * as a user would. Spinner selections and the date picker run the main looper afterwards, so the
 * form's listeners apply a choice before the next assertion reads the screen.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The newsletter panel: subscribe, terms, unsubscribe, and the checks the forms make before they
 * post to the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {

	/**
	 * Drawer row of the newsletter section. It is also the navigation position the activity
	 * reports while the form is shown, as the test that returns from the terms asserts.
	 */
	private static final int NEWSLETTER = 6;

	/**
	 * Runs once before any test of the class, so every test talks to the same server.
	 */
	@BeforeClass
	public static void startServer() {
		Ui.server("start");
	}

	@Test
	public void subscribesKeepingTheDraftWhenLeavingTheForm() {
		NavigationActivity activity = Ui.start();
		// The action bar title shows that the form came up before any field is filled.
		Ui.drawerRow(activity, NEWSLETTER);
		assertEquals("Newsletter", text(activity, R.id.application_section));

		// Spinner positions index the spinners' own lists. Title position 2 reads back as "Mrs"
		// and country position 105 as "Switzerland" further down.
		select(activity, R.id.newsletterTitleSpinner, 2);
		type(activity, R.id.newsletterFirstNameEditText, "Paul");
		type(activity, R.id.newsletterFamilyNameEditText, "Meier");
		type(activity, R.id.newsletterEmailEditText, "paul.meier@mail.example");
		// The confirmation is typed with capitals, yet after the round trip it reads back
		// lowercase, and it is posted lowercase too.
		type(activity, R.id.newsletterEmailConfirmationEditText, "Paul.Meier@mail.example");
		select(activity, R.id.newsletterCountrySpinner, 105);
		// The picker counts months from 0, so month 2 is March: the button shows "05 Mar 2001" and
		// the posted birthdate_month is 3.
		pickBirthDate(activity, 2001, 2, 5);
		assertEquals("05 Mar 2001", text(activity, R.id.newsletterBirthButtonTextView));

		// Leaving through drawer row 0 and coming back rebuilds the form, so every field below
		// must be restored from the kept draft.
		Ui.drawerRow(activity, 0);
		Ui.drawerRow(activity, NEWSLETTER);
		assertEquals("Mrs", text(activity, R.id.newsletterTitleSpinnerTextview));
		assertEquals("Paul", text(activity, R.id.newsletterFirstNameEditText));
		assertEquals("Meier", text(activity, R.id.newsletterFamilyNameEditText));
		assertEquals("paul.meier@mail.example", text(activity, R.id.newsletterEmailEditText));
		assertEquals("paul.meier@mail.example", text(activity, R.id.newsletterEmailConfirmationEditText));
		assertEquals("Switzerland", text(activity, R.id.newsletterCountrySpinnerTextview));
		assertEquals("05 Mar 2001", text(activity, R.id.newsletterBirthButtonTextView));

		// Terms are the last check the form makes, so with the box ticked the submit passes every
		// check and posts.
		activity.findViewById(R.id.newsletterTermsCheckBox).performClick();
		activity.findViewById(R.id.newsletterSubmitButton).performClick();
		// The post runs in the background. The test polls until the validation screen replaces the
		// form, then idles so its views are laid out.
		Ui.waitFor("the validation screen", () -> Ui.shown(activity) instanceof NewsletterValidationFragment);
		Ui.idle();

		assertTrue(activity.findViewById(R.id.validationTextview).isShown());
		assertEquals(activity.getString(R.string.newsletter_validation_text), text(activity, R.id.validationTextview));
		// Each screen under the newsletter appends a digit to 6: validation 63, terms 61,
		// unsubscribe 62, and the unsubscribe confirmation 621.
		assertEquals(63, activity.navigationPosition);
		// Once the subscription went through, the activity no longer holds the draft the form was
		// restored from.
		assertNull(activity.newsletter);
		Map<?, ?> posted = (Map<?, ?>) Ui.server("lastSubscription");
		// A single string pins every posted field name and value together, including terms=1 and
		// lang=en, in the map's own order.
		assertEquals("{gender=Mrs, first_name=Paul, last_name=Meier, email=paul.meier@mail.example, email_confirm=paul.meier@mail.example, "
				+ "country=Switzerland, birthdate_day=5, birthdate_month=3, birthdate_year=2001, terms=1, lang=en}", posted.toString());
		assertTrue((Boolean) Ui.server("isSubscribed", "paul.meier@mail.example"));
	}

	@Test
	public void termsLinkShowsTheTermsAndBackReturnsToTheForm() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, NEWSLETTER);

		// The terms link opens a screen of its own, with its own title and position, rather than a
		// dialog.
		activity.findViewById(R.id.newsletterTermsTextView).performClick();
		Ui.idle();
		assertTrue(Ui.shown(activity) instanceof TermsConditionsFragment);
		assertEquals(61, activity.navigationPosition);
		assertEquals("Terms & Conditions", text(activity, R.id.application_section));
		assertTrue(activity.findViewById(R.id.termsAndConditionsTextview).isShown());
		assertEquals(activity.getString(R.string.terms_and_conditions_text), text(activity, R.id.termsAndConditionsTextview));

		// Back pops to the form and restores position 6.
		activity.onBackPressed();
		Ui.idle();
		assertTrue(Ui.shown(activity) instanceof NewsletterFragment);
		assertEquals(NEWSLETTER, activity.navigationPosition);
		assertTrue(activity.findViewById(R.id.newsletterSubmitButton).isShown());
	}

	@Test
	public void unsubscribesAnAddressTheServerKnows() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, NEWSLETTER);
		// The unsubscribe link leads from the newsletter form to the unsubscribe form at position
		// 62.
		activity.findViewById(R.id.newsletterUnsubscribeRedTextView).performClick();
		Ui.idle();
		assertTrue(Ui.shown(activity) instanceof UnsubscribeFragment);
		assertEquals(62, activity.navigationPosition);

		int red = activity.getResources().getColor(R.color.red_omega);
		TextView label = (TextView) activity.findViewById(R.id.unsubscribeEmailLabel);
		View progress = activity.findViewById(R.id.progressUnsubscribeSubmit);
		// Each pair is the typed input and its expected toast. Empty input gets the fill-in
		// message. "reader@mail" has no dot after the at sign and the last entry has no at sign,
		// so both fail the format check.
		String[][] refused = { { "", "Please fill in Email field." }, { "reader@mail", "Please fill in Email field with right format." },
				{ "known.reader.mail.example", "Please fill in Email field with right format." } };
		// For every refused input the label turns red and the progress view stays gone, showing
		// that no request started.
		for (String[] entry : refused) {
			type(activity, R.id.unsubscribeEmailEditText, entry[0]);
			activity.findViewById(R.id.unsubscribeSubmitButton).performClick();
			assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
			assertEquals(red, label.getCurrentTextColor());
			assertEquals(View.GONE, progress.getVisibility());
		}

		// The server already knows this address before the test, which makes the final assertFalse
		// prove the unsubscribe took effect.
		assertTrue((Boolean) Ui.server("isSubscribed", "known.reader@mail.example"));
		type(activity, R.id.unsubscribeEmailEditText, "known.reader@mail.example");
		activity.findViewById(R.id.unsubscribeSubmitButton).performClick();
		// A valid address resets the label to the default colour at once, before the server
		// answers.
		assertEquals(activity.getResources().getColor(R.color.default_omega), label.getCurrentTextColor());
		Ui.waitFor("the unsubscribe confirmation", () -> Ui.shown(activity) instanceof UnsubscribeValidationFragment);
		Ui.idle();

		// 621 is the unsubscribe position 62 with a digit appended for its confirmation.
		assertEquals(621, activity.navigationPosition);
		assertTrue(activity.findViewById(R.id.unsubscribeValidationTextview).isShown());
		assertEquals(activity.getString(R.string.unsubscribe_validation_text), text(activity, R.id.unsubscribeValidationTextview));
		assertFalse((Boolean) Ui.server("isSubscribed", "known.reader@mail.example"));
	}

	@Test
	public void unknownAddressStaysOnTheUnsubscribeForm() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, NEWSLETTER);
		activity.findViewById(R.id.newsletterUnsubscribeRedTextView).performClick();
		Ui.idle();

		// The server does not know this address, so it refuses the request.
		type(activity, R.id.unsubscribeEmailEditText, "nobody@mail.example");
		activity.findViewById(R.id.unsubscribeSubmitButton).performClick();
		View progress = activity.findViewById(R.id.progressUnsubscribeSubmit);
		// The progress view shows as soon as the submit is clicked, while the request is under
		// way.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The refusal is seen only as the progress view returning to GONE; the screen stays the
		// unsubscribe form at 62.
		Ui.waitFor("the refused request", () -> progress.getVisibility() == View.GONE);
		Ui.idle();

		assertTrue(Ui.shown(activity) instanceof UnsubscribeFragment);
		assertEquals(62, activity.navigationPosition);
	}

	/**
	 * The user leaves each form while its request is held back: the answers change no screen, and
	 * the server gets names outside Latin-1 as typed.
	 */
	@Test
	public void leavingTheFormsWhileTheyPostKeepsTheScreenTheUserWentTo() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, NEWSLETTER);
		select(activity, R.id.newsletterTitleSpinner, 1);
		// The names are given as escapes, and the posted values are compared with the same escapes
		// character for character.
		type(activity, R.id.newsletterFirstNameEditText, "\u041f\u0451\u0442\u0440");
		type(activity, R.id.newsletterFamilyNameEditText, "\u674e");
		type(activity, R.id.newsletterEmailEditText, "petr@mail.example");
		type(activity, R.id.newsletterEmailConfirmationEditText, "petr@mail.example");
		select(activity, R.id.newsletterCountrySpinner, 38);
		pickBirthDate(activity, 1990, 11, 24);
		activity.findViewById(R.id.newsletterTermsCheckBox).performClick();
		// The latch from Ui.hold is released only after the drawer has left the form, so the
		// answer reaches a form no longer shown.
		CountDownLatch held = Ui.hold();
		activity.findViewById(R.id.newsletterSubmitButton).performClick();
		Ui.drawerRow(activity, 0);
		held.countDown();
		// Ui.settle lets the held work end before the dashboard is asserted to still be on screen.
		Ui.settle();
		assertTrue(Ui.shown(activity) instanceof DashboardFragment);
		Map<?, ?> posted = (Map<?, ?>) Ui.server("lastSubscription");
		assertEquals("\u041f\u0451\u0442\u0440", posted.get("first_name"));
		assertEquals("\u674e", posted.get("last_name"));

		// The same sequence is repeated for unsubscribe, on the address the first half subscribed.
		Ui.drawerRow(activity, NEWSLETTER);
		activity.findViewById(R.id.newsletterUnsubscribeRedTextView).performClick();
		Ui.idle();
		type(activity, R.id.unsubscribeEmailEditText, "petr@mail.example");
		held = Ui.hold();
		activity.findViewById(R.id.unsubscribeSubmitButton).performClick();
		Ui.drawerRow(activity, 0);
		held.countDown();
		Ui.settle();
		assertTrue(Ui.shown(activity) instanceof DashboardFragment);
		// The unsubscribe still reached the server although its answer changed no screen.
		assertFalse((Boolean) Ui.server("isSubscribed", "petr@mail.example"));
	}

	/**
	 * Fills the form one field at a time: each submit stops at the first failing check, in the
	 * code's order, with its toast and red labels, and posts nothing.
	 */
	@Test
	public void formChecksRunInOrderAndPostNothing() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, NEWSLETTER);
		// Robolectric's toast count keeps growing across submits. Starting from the current count,
		// each check expects exactly one more toast.
		int toasts = ShadowToast.shownToastCount();

		// With nothing filled, the title check fails first. Each following step fills the field
		// just refused, so the next check in order fails.
		check(activity, ++toasts, "Please fill in Title field.", R.id.newsletterTitleLabel);
		select(activity, R.id.newsletterTitleSpinner, 1);
		check(activity, ++toasts, "Please fill in First Name field.", R.id.newsletterFirstNameLabel);
		type(activity, R.id.newsletterFirstNameEditText, "Lea");
		check(activity, ++toasts, "Please fill in Family Name field.", R.id.newsletterFamilyNameLabel);
		type(activity, R.id.newsletterFamilyNameEditText, "Roth");
		check(activity, ++toasts, "Please fill in Email field.", R.id.newsletterEmailLabel);
		// Without a dot after the at sign this passes the empty check but fails the format check.
		type(activity, R.id.newsletterEmailEditText, "learoth@mail");
		check(activity, ++toasts, "Please fill in Email field with right format.", R.id.newsletterEmailLabel);
		type(activity, R.id.newsletterEmailEditText, "lea.roth@mail.example");
		check(activity, ++toasts, "Please fill in Email Confirmation field.", R.id.newsletterEmailConfirmationLabel);
		// The confirmation has no at sign, so it fails the confirmation's format check.
		type(activity, R.id.newsletterEmailConfirmationEditText, "lea.roth.mail.example");
		check(activity, ++toasts, "Please fill in Email Confirmation field with right format.", R.id.newsletterEmailConfirmationLabel);
		// "lea.rot" differs from "lea.roth", so the mismatch check turns both email labels red.
		type(activity, R.id.newsletterEmailConfirmationEditText, "lea.rot@mail.example");
		check(activity, ++toasts, "The Email Confirmation must match your Email address.", R.id.newsletterEmailLabel, R.id.newsletterEmailConfirmationLabel);
		// The uppercase variant passes the match check, which shows that the comparison ignores
		// case, so the country check comes next.
		type(activity, R.id.newsletterEmailConfirmationEditText, "LEA.ROTH@mail.example");
		check(activity, ++toasts, "Please fill in Country field.", R.id.newsletterCountryLabel);
		select(activity, R.id.newsletterCountrySpinner, 38);
		check(activity, ++toasts, "Please fill in Date of Birth field.", R.id.newsletterBirthLabel);
		pickBirthDate(activity, 1990, 11, 24);
		// The terms toast is given with no red labels, so every label must be back to the default
		// colour.
		check(activity, ++toasts, "Please accept Terms and Conditions.");
		// None of the refused submits reached the server.
		assertFalse((Boolean) Ui.server("isSubscribed", "lea.roth@mail.example"));
	}

	/** Submits and checks the toast, which labels are red, and that no request started. */
	private static void check(NavigationActivity activity, int toasts, String message, int... redLabels) {
		activity.findViewById(R.id.newsletterSubmitButton).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// All seven labels are checked on each submit, so a label left red by an earlier check
		// fails the test.
		int[] labels = { R.id.newsletterTitleLabel, R.id.newsletterFirstNameLabel, R.id.newsletterFamilyNameLabel, R.id.newsletterEmailLabel,
				R.id.newsletterEmailConfirmationLabel, R.id.newsletterCountryLabel, R.id.newsletterBirthLabel };
		for (int label : labels) {
			// A label is expected red only if it appears among the varargs; the |= loop is a
			// membership test.
			boolean red = false;
			for (int redLabel : redLabels) {
				red |= redLabel == label;
			}
			int colour = activity.getResources().getColor(red ? R.color.red_omega : R.color.default_omega);
			// The message and the label's resource entry name in the assertion text tell which
			// check and which label broke.
			assertEquals(message + ": " + activity.getResources().getResourceEntryName(label), colour, ((TextView) activity.findViewById(label)).getCurrentTextColor());
		}
		// The progress view staying GONE and the form staying shown mean no request started.
		assertEquals(View.GONE, activity.findViewById(R.id.progressNewsletterSubmit).getVisibility());
		assertTrue(Ui.shown(activity) instanceof NewsletterFragment);
	}

	/** Picks a choice as the spinner's popup does. */
	private static void select(NavigationActivity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		// Spinner delivers its selection callback through the looper, so the looper is idled
		// before the test reads the screen.
		Ui.idle();
	}

	/**
	 * setText runs no looper work, so the typed text is in place as soon as this returns.
	 */
	private static void type(NavigationActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the date picker from the birth date button and confirms the date (month 0-based, as the picker's). */
	private static void pickBirthDate(NavigationActivity activity, int year, int month, int day) {
		activity.findViewById(R.id.newsletterBirthButton).performClick();
		Ui.idle();
		// The picker is found by its "datePicker" tag once the button's click has been processed.
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		dialog.updateDate(year, month, day);
		// Setting the date and then pressing the positive button takes the same confirm path as a
		// user.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
	}

	private static String text(NavigationActivity activity, int id) {
		// Works for EditText too, since it is a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

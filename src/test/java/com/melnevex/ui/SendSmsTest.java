/*
 * Builds ObSendSMSMainView twice: without intent extras a send only shows a toast, while with an
 * address and body two sends leave two more receivers registered, not four, and destroying the
 * activity removes them again.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

	private static int receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
	}

	@Test
	public void withoutExtrasSendAsksForThemAndRepeatedSendsKeepOneReceiverPair() {
		ActivityController<ObSendSMSMainView> screen = Robolectric.buildActivity(ObSendSMSMainView.class).setup();
		screen.get().findViewById(R.id.btnSend).performClick();
		assertEquals("Please enter both phone number and message.", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent().putExtra("address", "4239101").putExtra("sms_body", "MG01");
		screen = Robolectric.buildActivity(ObSendSMSMainView.class, intent).setup();
		// Counted after setup, so receivers left by the first screen, which is never destroyed,
		// drop out of the difference.
		int before = receivers();
		screen.get().findViewById(R.id.btnSend).performClick();
		screen.get().findViewById(R.id.btnSend).performClick();
		assertEquals(before + 2, receivers());
		screen.destroy();
		assertEquals(before, receivers());
	}
}

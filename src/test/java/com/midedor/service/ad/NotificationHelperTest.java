/*
 * Builds an AdData and has NotificationHelper post it, then reads the notification field that
 * keeps the last one built. It checks which content view each contenttpl value selects and that
 * the sound and light flags combine.
 */
package com.midedor.service.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lee.wavelockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad notification's content templates: 0 the platform one, 1 and 2 the midedor_ad layout. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void contentTemplates() {
		AdData ad = new AdData();
		ad.setSid("n");
		ad.setJobid("1");
		ad.setContenttitle("Title");
		ad.setContenttext("Text");
		// The expected text is the app name, then "为您推荐", then contenttext.
		String text = app.getString(R.string.app_name) + "为您推荐Text";
		NotificationHelper nh = new NotificationHelper(app);
		// With contenttpl unset, the platform template is used rather than midedor_ad.
		nh.showAdNotification(ad, 0, false);
		Notification n = nh.notification;
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotEquals(R.layout.midedor_ad, n.contentView.getLayoutId());

		ad.setContenttpl("1");
		nh.showAdNotification(ad, 0, false);
		assertEquals(R.layout.midedor_ad, nh.notification.contentView.getLayoutId());
		// Inflating the remote views into a FrameLayout lets the text views be read back.
		View v = nh.notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("Title", ((TextView) v.findViewById(R.id.midedor_ad_contenttitle)).getText().toString());
		assertEquals(text, ((TextView) v.findViewById(R.id.midedor_ad_contenttext)).getText().toString());

		ad.setContenttpl("2");
		// An empty image with template "2" still yields the midedor_ad layout and keeps the title.
		ad.setImage("");
		nh.showAdNotification(ad, 0, false);
		assertEquals(R.layout.midedor_ad, nh.notification.contentView.getLayoutId());
		assertEquals("Title", nh.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void soundAndLightAreBothKept() {
		AdData ad = new AdData();
		ad.setSid("n");
		ad.setJobid("1");
		ad.setSound("1");
		ad.setLight("1");
		NotificationHelper nh = new NotificationHelper(app);
		nh.showAdNotification(ad, 0, false);
		// Both flags set must yield DEFAULT_SOUND and DEFAULT_LIGHTS ORed together, neither
		// replacing the other.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, nh.notification.defaults);
	}
}

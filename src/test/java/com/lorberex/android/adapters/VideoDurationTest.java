/*
 * Robolectric test that builds one ListViewVideosAdapter over seven videos and checks the duration
 * text each row shows.
 */
package com.lorberex.android.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.VideoJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How ListViewVideosAdapter writes a video's duration in seconds: HH:MM:SS, MM:SS or 00:SS, each
 * part on two digits.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDurationTest {

	@Test
	public void durationsShowHoursOnlyWhenThereAreAndPadEachPartToTwoDigits() {
		// Boundary values: 36000 is exactly ten hours and 3601 is one hour and one second. 3599 is
		// one second short of an hour, so it has no hours part. 61 is one minute and one second,
		// and 5 gets a zero minutes part.
		String[] seconds = { "36000", "3601", "3599", "600", "61", "59", "5" };
		String[] shown = { "10:00:00", "01:00:01", "59:59", "10:00", "01:01", "00:59", "00:05" };
		List<VideoJsonObject> videos = new ArrayList<VideoJsonObject>();
		for (String duration : seconds) {
			VideoJsonObject video = new VideoJsonObject();
			video.setTitle("Video");
			video.setDuration(duration);
			// Not served: the thumbnail stays a placeholder.
			video.setThumb("http://127.0.0.1:9/thumb.png");
			videos.add(video);
		}
		// The two arrays line up by index, so video i must show shown[i].
		ListViewVideosAdapter adapter = new ListViewVideosAdapter(RuntimeEnvironment.getApplication(), () -> { }, videos);
		for (int i = 0; i < seconds.length; i++) {
			// Each row is built fresh with no convertView and no parent. The seconds value goes
			// into the failure message, so a mismatch names its input.
			assertEquals(seconds[i] + " s", shown[i], ((TextView) adapter.getView(i, null, null).findViewById(R.id.description)).getText().toString());
		}
	}
}

/*
 * Shared test helpers plus a walk through the app's list. open points the app at a cloud served
 * from a folder and waits for the first rows. waitFor pumps the main looper while background
 * threads work, row finds the laid-out view for a position, and arrived tells whether that row's
 * picture shows.
 */
package com.example.quanzhilongbiaoqingbao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bmob.cloud.BmobCloud;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The app's start: serves stubs/data as the Bmob cloud, opens MainActivity, scrolls through the
 * list and prints each row's file name and whether its picture arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity activity = open(new File("stubs/data"));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 1; i < list.getCount() - list.getFooterViewsCount(); i++) {
			final int position = i;
			list.setSelection(position);
			waitFor(() -> row(list, position) != null && arrived(row(list, position)));
			Quanzhilong item = (Quanzhilong) list.getItemAtPosition(position);
			System.out.println(position + ". " + item.getTupian().getFilename() + ": "
					+ (arrived(row(list, position)) ? "picture shown" : "no picture"));
		}
	}

	static MainActivity open(File data) throws Exception {
		BmobCloud.start(data);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The count passes headers plus footers only once the first query's rows are in the
		// adapter; on timeout the activity is returned anyway.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return activity;
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds: each sleeps 20 ms of real time so HTTP threads progress, then runs
		// 100 ms of main-looper time so their posted callbacks execute; false means the condition
		// never held within about 2 s.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return done.getAsBoolean();
	}

	static View row(ListView list, int position) {
		// Children exist only for visible positions, so this is null for a row scrolled off
		// screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static boolean arrived(View row) {
		// A GIF row counts when its background is a GifDrawable, any other row when its ImageView
		// has a drawable; a row that is not an ImageView throws ClassCastException.
		return row instanceof GifImageView ? row.getBackground() instanceof GifDrawable
				: ((ImageView) row).getDrawable() != null;
	}
}

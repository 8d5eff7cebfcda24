/*
 * Binds Quanzhilong records to list rows, picking one of two layouts per item. Items whose image
 * filename ends in "gif" get a GifImageView filled from bytes fetched with AsyncHttpClient. All
 * other items get a NetworkImageView loaded through the shared Volley ImageLoader. The view-type
 * test and the layout choice use the same condition, so a recycled row always has the widgets its
 * item needs.
 */
package com.example.quanzhilongbiaoqingbao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.chen.mullistdemo.tool.VolleyTool;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoveAdapter extends BaseListAdapter<Quanzhilong> {
	private AsyncHttpClient asyncHttpClient;
	/**
	 * View type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	private final int imageType = 0;
	private final int gifType = 1;

	public LoveAdapter(Context context, List<Quanzhilong> list) {
		super(context, list);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A missing image counts as a still image; "cat.gif" gives gifType, while "cat.png" or
	 * "cat.GIF" gives imageType, since endsWith is case-sensitive.
	 */
	@Override
	public int getItemViewType(int position) {
		Quanzhilong quanzhilong = list.get(position);
		if (quanzhilong.getTupian() == null || !quanzhilong.getTupian().getFilename().endsWith("gif")) {
			return imageType;
		} else {
			return gifType;
		}
	}

	/**
	 * Mirrors getItemViewType exactly; if the two tests drifted apart, a recycled row could lack
	 * the GifImageView or NetworkImageView that bindView uses.
	 */
	private View createViewByType(Quanzhilong quanzhilong, int position) {
		if (quanzhilong.getTupian() == null || !quanzhilong.getTupian().getFilename().endsWith("gif")) {
			return mInflater.inflate(R.layout.adapter_wangxingren, null);
		} else {
			return mInflater.inflate(R.layout.adapter_wangxingren1, null);
		}
	}

	public static class ViewHolder {
		GifImageView gif;
		NetworkImageView tupian;
		/** The url of the GIF this row shows now. */
		String gifUrl;
	}

	/**
	 * Creates and tags a ViewHolder only for a fresh row; a recycled convertView reuses the holder
	 * stored in its tag.
	 */
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Quanzhilong quanzhilong = list.get(position);
		if (convertView == null) {
			convertView = createViewByType(quanzhilong, position);
			holder = new ViewHolder();
			holder.gif = (GifImageView) convertView.findViewById(R.id.gif);
			holder.tupian = (NetworkImageView) convertView
					.findViewById(R.id.tupian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (quanzhilong.getTupian() != null && quanzhilong.getTupian().getFilename().endsWith("gif")) {
			// 异步加载图片 gif异步加载
			if (quanzhilong.getTupian() != null) {
				holder.gif.setVisibility(View.VISIBLE);
				// A new client per bind; a response is dropped once the row has been reused for
				// another GIF.
				final String url = quanzhilong.getTupian().getFileUrl(mContext);
				// Recording the url on the holder before the request lets the callback compare it
				// with whatever this row shows when the bytes arrive.
				holder.gifUrl = url;
				asyncHttpClient = new AsyncHttpClient();
				asyncHttpClient.get(url,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {

								GifDrawable gifFromBytes = null;
								try {
									gifFromBytes = new GifDrawable(responseBody);
								} catch (IOException e) {
									e.printStackTrace();
								}
								// If the row was rebound to another GIF in the meantime,
								// holder.gifUrl has changed and this stale response is ignored.
								if (url.equals(holder.gifUrl)) {
									holder.gif.setBackgroundDrawable(gifFromBytes);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {

								Toast.makeText(mContext, "加载网络图片出错", Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				holder.gif.setVisibility(View.GONE);
			}
		} else {

			// Still images go through the shared ImageLoader from VolleyTool rather than a per-row
			// client.
			if (quanzhilong.getTupian() != null) {
				holder.tupian.setVisibility(View.VISIBLE);
				holder.tupian.setImageUrl(
						quanzhilong.getTupian().getFileUrl(mContext), VolleyTool
								.getInstance(mContext).getImageLoader());
			} else {
				holder.tupian.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}

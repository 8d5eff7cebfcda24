/*
 * Shows a pull-to-refresh list of Bmob Quanzhilong records and lets the user save an item's image
 * to external storage. onCreate initializes Bmob and the ad and crash SDKs, wires pull-down and
 * pull-up to fetchData, and loads once. fetchData reads mRefreshType, set by the pull callbacks,
 * to decide whether to clear the list before adding 30 random records. Tapping a row opens a
 * one-item dialog whose choice runs startDownload on a worker thread, which reports back through
 * handler on the UI thread. guanggao() queries a Bmob flag object and shows a pop-up ad when the
 * flag is set.
 */
package com.example.quanzhilongbiaoqingbao;

import Litong.AppConnect;
import Litong.AppListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ArrayList<Quanzhilong> mListItems;
	private LoveAdapter mAdapter;
	/**
	 * Resolved once at class load from external storage; downloads land here as <millis>.png
	 * files.
	 */
	private static final String DOWNLOAD_DIRECTORY = Environment
			.getExternalStorageDirectory() + "/litong";
	/**
	 * Message.what codes sent from the download thread to handler.
	 */
	private static final int UPDATE_PROGRESS = 0;
	private static final int DOWNLOAD_FINISH = 1;
	private static final int DOWNLOAD_FAILED = 2;
	/**
	 * Matches the -1 that InputStream.read returns at end of stream.
	 */
	private static final int READ_NOTHING = -1;
	public static enum RefreshType {
		REFRESH, LOAD_MORE;
	}

	/**
	 * Starts as LOAD_MORE so the first fetchData in onCreate appends to the empty list rather than
	 * clearing it.
	 */
	private RefreshType mRefreshType = RefreshType.LOAD_MORE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaocheng);
		// Bmob is initialized before guanggao() and fetchData() issue their first queries below.
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		AppConnect.getInstance("YOUR_APPCONNECT_APP_ID", "litong",this);
		AppConnect.getInstance(this).initPopAd(this);
		AppConnect.getInstance(this).setPopAdBack(true);
		AppConnect.getInstance(this).initUninstallAd(this);

		guanggao();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jiaocheng);
		// BOTH enables pull-down and pull-up; each handler sets mRefreshType before calling
		// fetchData, so the asynchronous callback sees the right mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mRefreshType = RefreshType.REFRESH;
						fetchData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mRefreshType = RefreshType.LOAD_MORE;
						fetchData();

					}

				});

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(MainActivity.this);
		mListItems = new ArrayList<Quanzhilong>();
		mAdapter = new LoveAdapter(this, mListItems);
		mListView.setAdapter(mAdapter);
		fetchData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh ListView puts a header row at position 0, so the list position is
		// shifted down by one to index the adapter.
		final Quanzhilong quanzhilong = (Quanzhilong) mAdapter
				.getItem(position - 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		final String[] item = { "下载" };
		builder.setTitle("权志龙");
		builder.setItems(item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (quanzhilong.getTupian() != null) {
					startDownload(quanzhilong.getTupian().getFileUrl(
							MainActivity.this));
				}
				// The ad check reruns after every dialog choice, whether or not a download
				// started.
				guanggao();
			}
		});
		builder.show();

	}
	private void guanggao(){
		BmobQuery<Guanggao> query = new BmobQuery<Guanggao>();
		// Fetches a single Guanggao object by its fixed object id; a failed lookup is ignored and
		// shows no ad.
		query.getObject(this, "Fkr5BBBC", new GetListener<Guanggao>() {
		   @Override
		   public void onSuccess(Guanggao object) {
			         if(object.getYes()){
			        	 
			 			AppConnect.getInstance(MainActivity.this).setPopAdNoDataListener(new AppListener()
				 		{	
			 			 @Override
				 	        public void onPopNoData()
				 	        { 
				 	           Log.i("debug","插屏广告暂无可用数据");
				 	        }
					 });   
			 			AppConnect.getInstance(MainActivity.this).showPopAd(MainActivity.this); 
			         }
		   }

		   @Override
		   public void onFailure(int code, String msg) {
			   
		   }

		});
	}
	/**
	 * Queries the Quanzhilong records up to the 100000 limit, then adds 30 picked at random with
	 * replacement, so duplicates are possible; with 5 records the list still grows by 30. A
	 * refresh clears the list first, and a load-more appends. Errors and empty results only end
	 * the refresh spinner.
	 */
	private void fetchData(){
		BmobQuery<Quanzhilong> query=new BmobQuery<Quanzhilong>();
		query.setLimit(100000);
		query.findObjects(this, new FindListener<Quanzhilong>() {

			@Override
			public void onError(int code, String msg) {
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(List<Quanzhilong> list) {
				if(list.size()>0){
					if(mRefreshType==RefreshType.REFRESH){
						mListItems.clear();
					}
					Random r= new Random();
					for(int i=0;i<30;i++){
						mAdapter.add(list.get(r.nextInt(list.size())));
					}
					mPullToRefreshListView.onRefreshComplete();
				}
				else{
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The ad SDK is closed before the activity is torn down by super.onDestroy().
		AppConnect.getInstance(this).close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_settings does anything, starting the Baidu update check; every item returns
		// true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_settings:
			BDAutoUpdateSDK
					.uiUpdateAction(MainActivity.this, new MyUICheckUpdateCallback());
			break;

		default:
			
			break;
		}
		return true;
	}
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			 Toast.makeText(getApplicationContext(), "无更新", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Built during field initialization on the main thread, so handleMessage runs on the UI thread
	 * even though startDownload's worker thread posts to it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress messages are accepted but not shown anywhere.
			case UPDATE_PROGRESS:
				break;
			case DOWNLOAD_FINISH:
				// 下载完成的操作
				Toast.makeText(MainActivity.this, "下载完成", Toast.LENGTH_LONG)
						.show();
				
		// msg.obj is the saved File; its path is handed to the media scanner so other apps can
		// index the new image.
		MediaScannerConnection.scanFile(
						MainActivity.this,
						new String[] { msg.obj.toString() }, null,
						null);
				break;
			case DOWNLOAD_FAILED:
				Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Streams url into a new timestamped .png file on a background thread, whatever the source
	 * format. The directory is made with mkdir, so only its last level is created. Progress goes
	 * to handler at most every 500 ms, followed by DOWNLOAD_FINISH; any exception deletes the file
	 * and sends DOWNLOAD_FAILED.
	 */
	private void startDownload(final String url) {
		new Thread(new Runnable() {// new 出来一个线程的匿名内部类

					@Override
					public void run() {
						HttpURLConnection conn = null;
						InputStream is = null;
						OutputStream os = null;
						File downloadDirectory = new File(DOWNLOAD_DIRECTORY);
						if (!downloadDirectory.exists())
							downloadDirectory.mkdir();
						 
						// Each download keeps its own file, which DOWNLOAD_FINISH hands to
						// handleMessage to scan.
						final File downloadFile = new File(DOWNLOAD_DIRECTORY + "/"
							 + System.currentTimeMillis()+".png");
						int fileLength = 0;
						try {
							Log.i("trace", "open connection");
							URL file = new URL(url);
							conn = (HttpURLConnection) file.openConnection();
							// Only connecting has a 3 second timeout; reads can block without a
							// limit.
							conn.setConnectTimeout(3000);
							conn.setRequestMethod("GET");
							// fileLength stays 0 unless the server answers 200.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
								fileLength = conn.getContentLength();
							Log.i("trace", "download file");
							is = conn.getInputStream();
							os = new FileOutputStream(downloadFile);
							byte[] buffer = new byte[3 * 1024];// 3k
							int len = 0;
							int totalOffset = 0;
							long lastNotifyTime = System.currentTimeMillis();
							while ((len = is.read(buffer)) != READ_NOTHING) {
								os.write(buffer, 0, len);
								totalOffset += len;
								if (System.currentTimeMillis() - lastNotifyTime >= 500) {
									// 每隔0.5s通知进度条更新一次
									Message msg = new Message();
									lastNotifyTime = System.currentTimeMillis();
									msg.what = UPDATE_PROGRESS;
									// Percent of bytes received so far; for example, 30000 of
									// 60000 bytes gives 50.
									msg.arg1 = totalOffset * 100 / fileLength;
									handler.sendMessage(msg);
								}
							}
							// 同时发送消息通知进度条更新与下载完成
							Message msg = new Message();
							msg.what = UPDATE_PROGRESS;
							msg.arg1 = 100;
							handler.sendMessage(msg);
							msg = new Message();
							msg.what = DOWNLOAD_FINISH;
							msg.obj = downloadFile;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed download leaves no partial file behind.
							downloadFile.delete();
							handler.sendEmptyMessage(DOWNLOAD_FAILED);
						} finally {
							// Closes the input, the output and the connection in that order.
							try {
								if (is != null)
									is.close();
								if (os != null)
									os.close();
								if (conn != null)
									conn.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
	}
}
